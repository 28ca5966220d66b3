package com.telnetro.readingsystem.listener

import com.telnetro.readingsystem.base.RendererScrollEngineEventData

/**
 * Receive notifications when scrolling starts, ends, or is canceled.
 */
interface OnRendererScrollEventListener {
    /**
     * Called when renderer scrolling has started.
     */
    fun onRendererScrollStarted()

    /**
     * Called when renderer scrolling was canceled.
     */
    fun onRendererScrollCanceled()

    /**
     * Called when renderer scrolling has ended.
     *
     * @param event The scroll ended event data.
     */
    fun onRendererScrollEnded(event: RendererScrollEngineEventData)
}
