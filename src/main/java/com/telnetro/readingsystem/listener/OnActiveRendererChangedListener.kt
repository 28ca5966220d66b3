package com.telnetro.readingsystem.listener

import com.telnetro.readingsystem.base.Renderer

/**
 * Receive notifications when the active reader renderer changes.
 */
fun interface OnActiveRendererChangedListener {
    /**
     * Called when the reader's active renderer changes.
     *
     * @param previousRenderer The previously active renderer mode, null if there was none.
     * @param activeRenderer The currently active renderer mode, null if there is none.
     */
    fun onActiveRendererChanged(previousRenderer: Renderer?, activeRenderer: Renderer?)
}
