package com.telnetro.readingsystem.base

import app.locator.SimpleLocatorData

/**
 * An annotation tied to a location in the content, with options and customData that can be changed
 * by callers.
 */
interface ReaderViewAnnotation {
    /**
     * Once this is true, the annotation should not be used any further.
     */
    val destroyed: Boolean

    /**
     * Null when the annotation has no locator.
     */
    val locator: SimpleLocatorData?

    /**
     * The annotation's own options; while null, the layer's defaultAnnotationOptions apply.
     */
    var options: ReaderViewAnnotationOptions?

    val intersectsVisibleRange: Boolean

    /**
     * Any additional data that is set
     */
    var customData: Any?
}
