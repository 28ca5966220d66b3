package app.coroutines

import com.telnetro.core.io.TelnetroResult
import com.telnetro.readingsystem.exception.TelnetroException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Runs the suspend form of a call for its callback form: [block] is launched in [scope], and its
 * result goes to [onSuccess] (a Success's data) or [onError] (an Error's exception), in the
 * scope's context.
 */
fun <T> launchWithCallbacks(
    scope: CoroutineScope,
    block: suspend () -> TelnetroResult<T>,
    onSuccess: (T) -> Unit,
    onError: (TelnetroException) -> Unit,
) {
    // This returns at once, and both callbacks run in the scope's context, e.g. the main thread
    // for a main scope. An exception thrown by block, not returned as an Error, goes to the scope
    // and never reaches onError.
    scope.launch {
        when (val result = block()) {
            is TelnetroResult.Success -> onSuccess(result.data)
            is TelnetroResult.Error -> onError(result.exception)
        }
    }
}

/**
 * The same call under the names some callers use.
 */
object CoroutineBridge {
    /**
     * Forwards to the top-level launchWithCallbacks unchanged.
     */
    fun <T> launchWithCallbacks(
        scope: CoroutineScope,
        block: suspend () -> TelnetroResult<T>,
        onSuccess: (T) -> Unit,
        onError: (TelnetroException) -> Unit,
    ): Unit = app.coroutines.launchWithCallbacks(scope, block, onSuccess, onError)
}

fun <T> runCoroutine(
    scope: CoroutineScope,
    block: suspend () -> TelnetroResult<T>,
    onSuccess: (T) -> Unit,
    onError: (TelnetroException) -> Unit,
): Unit = launchWithCallbacks(scope, block, onSuccess, onError)

fun <T> CoroutineScope.callback(
    block: suspend () -> TelnetroResult<T>,
    onSuccess: (T) -> Unit,
    onError: (TelnetroException) -> Unit,
): Unit = launchWithCallbacks(this, block, onSuccess, onError)
