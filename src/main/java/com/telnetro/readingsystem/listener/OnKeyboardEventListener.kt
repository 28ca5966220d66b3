package com.telnetro.readingsystem.listener

import com.telnetro.readingsystem.base.KeyboardEngineEventData

/**
 * Receive notifications for keyboard interaction in the reader engine.
 */
interface OnKeyboardEventListener {
    /**
     * Called when a key is pressed.
     *
     * @param event The keyboard event data for the key press.
     */
    fun onKeyDown(event: KeyboardEngineEventData)

    /**
     * Called when a key is released.
     *
     * @param event The keyboard event data for the key release.
     */
    fun onKeyUp(event: KeyboardEngineEventData)
}
