package fragment.errors

import androidx.fragment.app.Fragment

/**
 * Thrown when a fragment operation fails.
 */
abstract class FragmentException
/**
 * Constructs a new exception with the specified fragment and detail message.
 * @param fragment The fragment that caused the exception.
 * @param message The detail message of the exception.
 */
    (val fragment: Fragment, message: String) : RuntimeException(message)
