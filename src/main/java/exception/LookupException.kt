/*
 * Exception subclass holding just a message string and no cause.
 */
package exception

class LookupException(msg: String) : Exception(msg)
