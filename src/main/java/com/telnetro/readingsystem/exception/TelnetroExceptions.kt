@file:JvmName("TelnetroExceptionKt")

package com.telnetro.readingsystem.exception

import com.telnetro.nativebridge.message.NativeBridgeErrorResponse

/**
 * Existing TelnetroExceptions pass through unchanged; anything else is wrapped, keeping the
 * original as cause.
 */
internal fun Throwable.toTelnetroException(): TelnetroException {
    return if (this is TelnetroException) this else TelnetroException(message, cause = this)
}

/**
 * Maps a bridge error response field by field; no local cause exists to attach.
 */
internal fun NativeBridgeErrorResponse.toTelnetroException(): TelnetroException {
    return TelnetroException(message = message, errorType = errorType, namespace = namespace, stack = stack)
}
