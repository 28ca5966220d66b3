/*
 * Exception subclass that keeps a message and the wrapped parent as its cause.
 */
package exception

class WrappedException(msg: String, parent: Exception) : Exception(msg, parent)
