/*
 * Internal TelnetroException for a publication without sync media; its errorType stays at the
 * undefined default.
 */
package com.telnetro.readingsystem.exception

internal class ReaderPublicationHasNoSyncMediaException : TelnetroException("Reader publication has no sync media")
