package com.telnetro.readingsystem.exception

/**
 * String codes stored in TelnetroException.errorType to classify errors.
 */
object ErrorType {
    const val UNDEFINED = "undefined"
    const val VISIBLE_PAGE_OUTDATED = "VISIBLE_PAGE_OUTDATED"
}
