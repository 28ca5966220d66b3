package app.coroutines

import com.telnetro.core.io.TelnetroResult
import com.telnetro.readingsystem.exception.TelnetroException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Runs [block] in this scope and hands a Success's data to [onSuccess], an Error's exception to
 * [onError]: the callback form of a suspend call that returns a [TelnetroResult].
 */
internal fun <T> CoroutineScope.callback(
    block: suspend () -> TelnetroResult<T>,
    onSuccess: (T) -> Unit,
    onError: (TelnetroException) -> Unit,
) {
    launch {
        when (val result = block()) {
            is TelnetroResult.Success -> onSuccess(result.data)
            is TelnetroResult.Error -> onError(result.exception)
        }
    }
}
