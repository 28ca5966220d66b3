/*
 * Internal TelnetroException with a fixed message about a reader document from another publication
 * instance.
 */
package com.telnetro.readingsystem.exception

internal class InvalidReaderPublicationException : TelnetroException("reader document must belong to this instance of reader publication")
