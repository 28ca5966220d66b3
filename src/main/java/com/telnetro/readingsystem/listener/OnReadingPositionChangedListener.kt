package com.telnetro.readingsystem.listener

import app.locator.SimpleLocatorData

/**
 * Receive notifications when the current reading position changes.
 */
fun interface OnReadingPositionChangedListener {
    /**
     * Called when the current reading position changes.
     *
     * @param position The new reading position.
     */
    fun onReadingPositionChanged(position: SimpleLocatorData)
}
