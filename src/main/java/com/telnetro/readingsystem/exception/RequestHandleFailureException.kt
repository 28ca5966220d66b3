/*
 * Internal plain Exception, not a TelnetroException, with a fixed request-handling failure
 * message.
 */
package com.telnetro.readingsystem.exception

internal class RequestHandleFailureException : Exception("failed to handle request")
