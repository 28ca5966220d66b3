/*
 * Base class whose decorate attaches an exception to a cause's suppressed list through
 * Throwable.addSuppressed, found by reflection once, and whose createReporter defaults to a
 * NoopReporter.
 */
package throwable

import java.lang.reflect.Method
import reporting.NoopReporter
import reporting.Reporter

abstract class ThrowableSuppressor {

  open fun decorate(cause: Throwable, exception: Throwable) {
    // When no matching method was found, the ?. skips the call, so decorate does nothing.
    ThrowableMethods.addSuppressedMethod?.invoke(cause, exception)
  }

  open fun createReporter(): Reporter = NoopReporter()

  // Throwable's suppression methods, looked up by reflection.
  private object ThrowableMethods {
    val addSuppressedMethod: Method?
    val getSuppressedMethod: Method?

    init {
      val methods = Throwable::class.java.methods

      addSuppressedMethod = methods.find {
        it.name == "addSuppressed" && it.parameterTypes.last() == Throwable::class.java
      }

      getSuppressedMethod = methods.find {
        it.name == "getSuppressed"
      }
    }
  }
}
