package com.telnetro.readingsystem.listener

import com.telnetro.readingsystem.base.MouseEngineEventData
import com.telnetro.readingsystem.base.ReaderViewAnnotation

/**
 * Receive notifications when an annotation's context menu is shown.
 */
fun interface OnAnnotationContextMenuListener {
    /**
     * Called when an annotation context menu is shown.
     *
     * @param annotation The annotation whose context menu was shown.
     * @param event The mouse event data associated with the context menu request.
     */
    fun onContextMenuShown(annotation: ReaderViewAnnotation, event: MouseEngineEventData)
}
