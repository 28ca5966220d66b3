/*
 * Checks that a Logger at INFO passes only INFO and higher messages to write, and that logLazy
 * builds a message only for an enabled level.
 */
package app.logging

import org.junit.Assert.assertEquals
import org.junit.Test

class LoggerTest {
    @Test
    fun writesAtAndAboveItsLevelOnly() {
        val out = mutableListOf<String>()
        val logger = object : Logger(Level.INFO) {
            override fun write(lvl: Level, msg: String) {
                out += "$lvl $msg"
            }
        }
        logger.debug("d")
        logger.info("i")
        logger.error("e")
        // The lambda throws if it runs, so the test fails if DEBUG ever builds its message.
        logger.logLazy(Level.DEBUG) { error("built for a suppressed level") }
        logger.logLazy(Level.ERROR) { "lazy" }

        assertEquals(listOf("INFO i", "ERROR e", "ERROR lazy"), out)
    }
}
