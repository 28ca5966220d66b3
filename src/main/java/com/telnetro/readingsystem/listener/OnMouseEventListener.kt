package com.telnetro.readingsystem.listener

import com.telnetro.readingsystem.base.MouseEngineEventData

/**
 * Receive mouse/click notifications from content.
 */
fun interface OnMouseEventListener {
    /**
     * Called when a content click occurs.
     *
     * @param event The mouse event data associated with the click.
     */
    fun onClick(event: MouseEngineEventData)
}
