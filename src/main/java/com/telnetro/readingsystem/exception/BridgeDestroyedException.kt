/*
 * Exception with a fixed message saying the bridge was destroyed.
 */
package com.telnetro.readingsystem.exception

class BridgeDestroyedException : Exception("Bridge was destroyed, create new instance of TelnetroReadingSystemView in order to use the reader!")
