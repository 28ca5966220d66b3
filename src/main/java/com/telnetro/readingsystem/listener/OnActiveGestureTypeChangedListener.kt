package com.telnetro.readingsystem.listener

import com.telnetro.readingsystem.base.ActiveGestureTypeChangedEngineEventData

/**
 * Receive notifications when the reading system's active gesture type changes.
 */
fun interface OnActiveGestureTypeChangedListener {
    /**
     * Called when the reading system's active gesture type changes.
     *
     * @param data The updated gesture-type data.
     */
    fun onActiveGestureTypeChanged(data: ActiveGestureTypeChangedEngineEventData)
}
