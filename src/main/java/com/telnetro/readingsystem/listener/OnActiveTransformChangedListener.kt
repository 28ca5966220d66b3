package com.telnetro.readingsystem.listener

import com.telnetro.readingsystem.base.TransformData

/**
 * Receive notifications when the active display transform changes.
 */
fun interface OnActiveTransformChangedListener {
    /**
     * Called when the reader's active transform changes.
     *
     * @param transform The currently active transform.
     */
    fun onActiveTransformChanged(transform: TransformData)
}
