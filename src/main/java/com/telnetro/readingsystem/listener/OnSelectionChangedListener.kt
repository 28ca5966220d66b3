package com.telnetro.readingsystem.listener

import com.telnetro.readingsystem.base.SelectionChangedEngineEventData

/**
 * Receive notifications when the current selection changes.
 */
fun interface OnSelectionChangedListener {
    /**
     * Called when the current selection changes.
     *
     * @param event The updated selection event data.
     */
    fun onSelectionChanged(event: SelectionChangedEngineEventData)
}
