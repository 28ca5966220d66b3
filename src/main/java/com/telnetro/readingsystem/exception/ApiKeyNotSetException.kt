/*
 * Signals a missing license API key, with a fixed message naming setLicenseOptions.
 */
package com.telnetro.readingsystem.exception

class ApiKeyNotSetException : Exception("Telnetro License API key needs to set using TelnetroReaderFramework.setLicenseOptions()!")
