package app.logging

/**
 * Log levels in ascending severity. NONE comes last, so a logger set to it writes nothing.
 */
enum class Level {
    DEBUG,
    INFO,
    ERROR,
    /**
     * Keep NONE last: level order is declaration order, and a level declared after it would still
     * be written.
     */
    NONE,
}
