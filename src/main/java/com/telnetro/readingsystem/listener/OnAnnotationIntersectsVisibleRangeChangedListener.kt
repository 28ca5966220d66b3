package com.telnetro.readingsystem.listener

import com.telnetro.readingsystem.base.ReaderViewAnnotation

/**
 * Receive notifications when whether an annotation intersects the visible reader range changes.
 */
fun interface OnAnnotationIntersectsVisibleRangeChangedListener {
    /**
     * Called when whether an annotation intersects the visible reader range changes.
     *
     * @param annotation The annotation whose visibility state changed.
     */
    fun onAnnotationIntersectsVisibleRangeChanged(annotation: ReaderViewAnnotation)
}
