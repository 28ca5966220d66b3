/*
 * Checks that the three fragment exceptions build their messages from the fragment's and
 * container's toString and from the previous ID.
 */
package fragment.errors

import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FragmentErrorsTest {
    class NotesFragment : Fragment()

    @Test
    fun messagesNameFragmentAndContainerOrPreviousId() {
        val fragment = NotesFragment()
        /**
         * The id is set so that the container's toString includes it in hex.
         */
        val container = FrameLayout(RuntimeEnvironment.getApplication()).apply { id = 0x7f0a0042 }
        /**
         * These checks pin the toString forms that the messages below embed.
         */
        assertTrue("$fragment".startsWith("NotesFragment{"))
        assertTrue("$container".contains("#7f0a0042"))

        /**
         * The container message joins the fragment and the container.
         */
        assertEquals("Attempting to use <fragment> tag to add fragment $fragment to container $container",
            FragmentContainerException(fragment, container).message)
        /**
         * The reuse message ends with the previous ID as given.
         */
        assertEquals("Attempting to reuse fragment $fragment with previous ID notes-1",
            FragmentReuseException(fragment, "notes-1").message)
        assertEquals("Attempting to get target fragment from fragment $fragment", TargetFragmentException(fragment).message)
    }
}
