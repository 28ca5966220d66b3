/*
 * Open base exception adding an errorType code, default UNDEFINED, plus optional namespace and
 * stack text.
 */
package com.telnetro.readingsystem.exception

open class TelnetroException(
    message: String?,
    val errorType: String = ErrorType.UNDEFINED,
    val namespace: String? = null,
    val stack: String? = null,
    cause: Throwable? = null,
) : Exception(message, cause)
