package com.telnetro.readingsystem.listener

import com.telnetro.readingsystem.base.VisiblePageData
import app.locator.SimpleLocatorData

/**
 * Receive notifications when the visible content of the reader updates.
 */
interface OnVisibleContentChangedListener {
    /**
     * Called when the reader's visible range changes.
     *
     * @param visibleRange The range that is currently visible.
     */
    fun onVisibleRangeChanged(visibleRange: SimpleLocatorData)

    /**
     * Called when the visible pages change.
     *
     * @param visiblePages The list of currently visible pages.
     */
    fun onVisiblePagesChanged(visiblePages: List<VisiblePageData>)
}
