package com.telnetro.readingsystem.listener

/**
 * Receive notifications when visible content and off-screen rendering state changes.
 */
interface OnRenderingStateChangedListener {
    /**
     * Called when the visible content begins rendering.
     */
    fun onVisibleContentRendering()

    /**
     * Called when the visible content has finished rendering.
     */
    fun onVisibleContentRendered()

    /**
     * Called when off-screen content begins rendering.
     */
    fun onOffscreenContentRendering()

    /**
     * Called when off-screen content has finished rendering.
     */
    fun onOffscreenContentRendered()
}
