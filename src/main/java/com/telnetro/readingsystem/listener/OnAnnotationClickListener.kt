package com.telnetro.readingsystem.listener

import com.telnetro.readingsystem.base.MouseEngineEventData
import com.telnetro.readingsystem.base.ReaderViewAnnotation

/**
 * Receive notifications when a reader view annotation receives a click.
 */
fun interface OnAnnotationClickListener {
    /**
     * Called when the annotation receives a click.
     *
     * @param annotation The annotation that received the click.
     * @param event The mouse event data associated with the click.
     */
    fun onAnnotationClick(annotation: ReaderViewAnnotation, event: MouseEngineEventData)
}
