/*
 * Internal TelnetroException that tags its caller-supplied message with the VISIBLE_PAGE_OUTDATED
 * error type.
 */
package com.telnetro.readingsystem.exception

internal class VisiblePagesOutdatedException(message: String) : TelnetroException(message, ErrorType.VISIBLE_PAGE_OUTDATED)
