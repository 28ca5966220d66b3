package fragment.errors

import androidx.fragment.app.Fragment

/**
 * A [FragmentException] with a custom message.
 */
abstract class FragmentMessageException
/**
 * Constructs a new exception with the specified fragment and message.
 * @param fragment the fragment that caused the exception.
 * @param message the detail message of the exception.
 */
    (fragment: Fragment, message: String) : FragmentException(fragment, message)
