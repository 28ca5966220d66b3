/*
 * Exception subclass that carries a message but never a cause.
 */
package exception

class ValidationException(msg: String) : Exception(msg)
