package exception

/**
 * Thrown when a definition would replace an existing one; carries no cause.
 */
class b_2(msg: String) : Exception(msg)
