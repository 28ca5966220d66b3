/*
 * Holds the bridge-destroyed text as a compile-time constant, identical to
 * BridgeDestroyedException's message.
 */
package com.telnetro.readingsystem.exception

object ExceptionMessage {
    const val BRIDGE_DESTROYED =
        "Bridge was destroyed, create new instance of TelnetroReadingSystemView in order to use the reader!"
}
