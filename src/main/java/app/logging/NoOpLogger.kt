package app.logging

/**
 * Преобразует logging operations в бездействие.
 */
class NoOpLogger : Logger(level = Level.NONE) {

    /**
     * Constructed with Level.NONE, so nothing is expected to pass the level check; any write is
     * discarded anyway.
     */
    override fun write(level: Level, msg: String) {}
}
