package com.telnetro.readingsystem.base

import com.telnetro.readingsystem.exception.ViewAnnotationLayerDestroyedException
import com.telnetro.readingsystem.listener.OnAnnotationClickListener
import com.telnetro.readingsystem.listener.OnAnnotationContextMenuListener
import com.telnetro.readingsystem.listener.OnAnnotationIntersectsVisibleRangeChangedListener
import app.locator.SimpleLocatorData

/**
 * An instance of this class represents an annotation layer that can be added to a specific reader view. If your use case requires
 * displaying many different annotation decorations for the same reader view, it might be a good idea to create a
 * custom annotation layer to avoid the overhead of an [ReaderViewAnnotation].
 */
interface ReaderViewAnnotationLayer {
    /**
     * If true, the annotation layer is destroyed.
     */
    val destroyed: Boolean

    /**
     * Destroy an annotation created in [ReaderViewAnnotationLayer]
     *
     * @see [ReaderViewAnnotation.destroy]
     */
    fun destroyAnnotation(annotation: ReaderViewAnnotation)

    /**
     * Destroy all annotations currently created in the [ReaderViewAnnotationLayer].
     */
    fun destroyAllAnnotations()

    /**
     * Adds an [OnAnnotationClickListener] to the [ReaderViewAnnotationLayer]
     *
     * @param listener The [OnAnnotationClickListener] to be added
     *
     * @see [ReaderViewAnnotation.addOnAnnotationClickListener]
     */
    fun addOnAnnotationClickListener(listener: OnAnnotationClickListener)

    /**
     * Removes an [OnAnnotationClickListener] from the [ReaderViewAnnotationLayer].
     *
     * @param listener The [OnAnnotationClickListener] to be removed.
     */
    fun removeOnAnnotationClickListener(listener: OnAnnotationClickListener)

    /**
     * Adds an [OnAnnotationContextMenuListener] this [ReaderViewAnnotationLayer]
     *
     * @param listener The [OnAnnotationContextMenuListener] to be added
     *          
     * @see [ReaderViewAnnotation.addOnAnnotationContextMenuListener]
     */
    fun addOnAnnotationContextMenuListener(listener: OnAnnotationContextMenuListener)

    /**
     * Removes an [OnAnnotationContextMenuListener] from the [ReaderViewAnnotationLayer].
     *
     * @param listener The [OnAnnotationContextMenuListener] to be removed.
     */
    fun removeOnAnnotationContextMenuListener(listener: OnAnnotationContextMenuListener)

    /**
     * Adds an [OnAnnotationIntersectsVisibleRangeChangedListener] to the [ReaderViewAnnotationLayer].
     *
     * @param listener The [OnAnnotationIntersectsVisibleRangeChangedListener] to be added.
     *
     * @see [ReaderViewAnnotation.addOnAnnotationIntersectsVisibleRangeChangedListener]
     */
    fun addOnAnnotationIntersectsVisibleRangeChangedListener(listener: OnAnnotationIntersectsVisibleRangeChangedListener)

    /**
     * Removes an [OnAnnotationIntersectsVisibleRangeChangedListener] from the [ReaderViewAnnotationLayer].
     *
     * @param listener The [OnAnnotationIntersectsVisibleRangeChangedListener] to be removed.
     * @see [ReaderViewAnnotation.removeOnAnnotationIntersectsVisibleRangeChangedListener]
     */
    fun removeOnAnnotationIntersectsVisibleRangeChangedListener(listener: OnAnnotationIntersectsVisibleRangeChangedListener)

    /**
     * Visibility of the annotation layer. If set to false, all annotations currently added to the layer will be visually
     * hidden.
     */
    var visible: Boolean

    /**
     * Get current annotations created in this [ReaderViewAnnotationLayer].
     */
    fun getAnnotations(): List<ReaderViewAnnotation>

    /**
     * Options that are applied on the annotation layer where all [ReaderViewAnnotation] are added.
     */
    var options: ReaderViewAnnotationLayerOptions

    /**
     * The default options applied to all created [ReaderViewAnnotation] in this [ReaderViewAnnotationLayer].
     *
     * @see [ReaderViewAnnotationOptions]
     */
    var defaultAnnotationOptions: ReaderViewAnnotationOptions

    /**
     * Creates a [ReaderViewAnnotation] with certain options ([ReaderViewAnnotationOptions]) applied to it.
     *
     * @param locator The locator that defines the annotation range
     * @param customData The custom data for the annotation that can be used to identify it and later accessed through
     * [ReaderViewAnnotation.customData]
     *
     * @return The created [ReaderViewAnnotation]
     */
    fun createAnnotation(locator: SimpleLocatorData, customData: Any? = null): ReaderViewAnnotation

    /**
     * Creates a list of [ReaderViewAnnotation] with certain options ([ReaderViewAnnotationOptions]) applied to them.
     *
     * @param locators The annotations to be created. See [ReaderViewAnnotationLayer.createAnnotation]
     *
     * @return The list of created [ReaderViewAnnotation]
     */
    @Throws(ViewAnnotationLayerDestroyedException::class)
    fun createAnnotations(locators: List<SimpleLocatorData>): List<ReaderViewAnnotation>
}
