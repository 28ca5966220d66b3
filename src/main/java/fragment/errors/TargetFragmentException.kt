package fragment.errors

import androidx.fragment.app.Fragment

/**
 * Thrown when trying to get the target fragment from a fragment.
 */
class TargetFragmentException
/**
 * Constructs a new exception with the specified fragment.
 * @param fragment The fragment that caused the exception.
 */
    (fragment: Fragment) : FragmentMessageException(fragment, "Attempting to get target fragment from fragment $fragment")
