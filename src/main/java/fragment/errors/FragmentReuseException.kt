package fragment.errors

import androidx.fragment.app.Fragment

/**
 * Thrown when a fragment is being reused.
 */
class FragmentReuseException
/**
 * Constructs a new exception with the specified fragment and previous fragment ID.
 * @param fragment The fragment that caused the exception.
 * @param previousFragmentId The previous fragment ID that caused the exception.
 */
    (fragment: Fragment, private val previousFragmentId: String) : FragmentException(fragment, "Attempting to reuse fragment $fragment with previous ID $previousFragmentId")
