/*
 * Exception subclass constructed only from a message, without any cause.
 */
package exception

class StateException(msg: String) : Exception(msg)
