/*
 * Checks that decorate on an anonymous ThrowableSuppressor subclass leaves the second throwable as
 * the first's only suppressed exception.
 */
package throwable

import org.junit.Assert.assertArrayEquals
import org.junit.Test

class ThrowableSuppressorTest {
    @Test
    fun decorateAddsSuppressedException() {
        val cause = IllegalStateException("closing")
        val other = RuntimeException("flush")
        object : ThrowableSuppressor() {}.decorate(cause, other)
        assertArrayEquals(arrayOf<Throwable>(other), cause.suppressed)
    }
}
