/*
 * Exception subclass built from a message alone, with no cause attached.
 */
package exception

class ConfigException(msg: String) : Exception(msg)
