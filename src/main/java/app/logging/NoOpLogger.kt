package app.logging

/**
 * Turns logging operations into no-ops.
 */
class NoOpLogger : Logger(level = Level.NONE) {

    /**
     * Constructed with Level.NONE, so nothing is expected to pass the level check; any write is
     * discarded anyway.
     */
    override fun write(lvl: Level, msg: String) {}
}
