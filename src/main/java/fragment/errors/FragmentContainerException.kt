package fragment.errors

import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * Thrown when a `<fragment>` tag is used to add a fragment to a container.
 */
class FragmentContainerException
/**
 * Constructs a new exception with the specified fragment and container.
 * @param fragment The fragment that caused the exception.
 * @param container The container the fragment is added to, or null.
 */
    (fragment: Fragment, private val container: ViewGroup?) : FragmentException(fragment, "Attempting to use <fragment> tag to add fragment $fragment to container $container")
