/*
 * Filters messages by level: a message reaches the subclass's write only when the logger's level
 * compares at or below the message's level.
 */
package app.logging

abstract class Logger(private var level: Level) {
    fun debug(msg: String) = logIfEnabled(Level.DEBUG, msg)

    fun error(msg: String) = logIfEnabled(Level.ERROR, msg)

    fun info(msg: String) = logIfEnabled(Level.INFO, msg)

    fun isEnabled(lvl: Level): Boolean = level <= lvl

    /**
     * The lambda runs only after the check passes, so a disabled level never builds the text.
     */
    fun logLazy(lvl: Level, msg: () -> String) {
        if (isEnabled(lvl)) logIfEnabled(lvl = lvl, msg = msg())
    }

    abstract fun write(lvl: Level, msg: String)

    private fun isLoggable(lvl: Level): Boolean = level <= lvl

    private fun logIfEnabled(lvl: Level, msg: String) {
        if (isLoggable(lvl)) write(lvl = lvl, msg = msg)
    }
}
