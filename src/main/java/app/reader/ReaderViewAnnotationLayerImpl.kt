/*
 * Keeps a layer's annotations by id and mirrors each change to the engine as a notification
 * carrying layerIndex. Mutating calls first check that the layer is not destroyed, then update
 * local state before sending. The engine's click, context-menu and in-view callbacks look the
 * annotation up by id and fan out to the registered listeners. destroy() only marks the layer and
 * its annotations dead locally and sends no message to the engine.
 */
package app.reader

import app.channel.HighlightHandler
import app.locator.SimpleLocatorData
import com.telnetro.nativebridge.message.annotationlayer.AnnotationLayerOutgoingNotification
import com.telnetro.readingsystem.base.MouseEngineEventData
import com.telnetro.readingsystem.base.ReaderViewAnnotation
import com.telnetro.readingsystem.base.ReaderViewAnnotationLayer
import com.telnetro.readingsystem.base.ReaderViewAnnotationLayerOptions
import com.telnetro.readingsystem.base.ReaderViewAnnotationOptions
import com.telnetro.readingsystem.exception.ViewAnnotationLayerDestroyedException
import com.telnetro.readingsystem.listener.OnAnnotationClickListener
import com.telnetro.readingsystem.listener.OnAnnotationContextMenuListener
import com.telnetro.readingsystem.listener.OnAnnotationIntersectsVisibleRangeChangedListener

/**
 * An annotation layer of the reader view, known to the engine by [layerIndex]. Its annotations and
 * settings reach the engine over ANNOTATION_LAYER; the engine's click, context-menu and in-view
 * notifications come back through [HighlightHandler].
 */
internal class ReaderViewAnnotationLayerImpl(
    val layerIndex: Int,
    private val channel: HighlightHandler
) : ReaderViewAnnotationLayer {
    /**
     * Insertion-ordered, so getAnnotations lists annotations in creation order.
     */
    private val annotations = LinkedHashMap<Int, ReaderViewAnnotationImpl>()
    /**
     * Listener lists are copied before each dispatch, so a listener may add or remove listeners
     * while it is being called.
     */
    private val clickListeners = ArrayList<OnAnnotationClickListener>()
    private val contextMenuListeners = ArrayList<OnAnnotationContextMenuListener>()
    private val inViewListeners = ArrayList<OnAnnotationIntersectsVisibleRangeChangedListener>()

    /**
     * Set only by destroy(); nothing sets it back to false.
     */
    override var destroyed: Boolean = false
        private set

    /**
     * Guards the setters, creation and destruction; reads, listener registration and engine
     * callbacks skip it.
     */
    private fun checkNotDestroyed() {
        if (destroyed) throw ViewAnnotationLayerDestroyedException()
    }

    override var visible: Boolean = true
        set(value) {
            // The check comes before the assignment, so on a destroyed layer the old value stays
            // and nothing is sent.
            checkNotDestroyed()
            field = value
            channel.send(AnnotationLayerOutgoingNotification.SetLayerVisible(layerIndex, value))
        }

    override var options: ReaderViewAnnotationLayerOptions = ReaderViewAnnotationLayerOptions()
        set(value) {
            checkNotDestroyed()
            field = value
            channel.send(AnnotationLayerOutgoingNotification.SetLayerOptions(layerIndex, value))
        }

    override var defaultAnnotationOptions: ReaderViewAnnotationOptions = ReaderViewAnnotationOptions()
        set(value) {
            checkNotDestroyed()
            field = value
            channel.send(AnnotationLayerOutgoingNotification.SetDefaultViewAnnotationOptions(layerIndex, value))
        }

    override fun getAnnotations(): List<ReaderViewAnnotation> = annotations.values.toList()

    override fun createAnnotation(locator: SimpleLocatorData, customData: Any?): ReaderViewAnnotation {
        checkNotDestroyed()
        // The block sends later option changes of this annotation to the engine, under this layer
        // and the annotation's id.
        val annotation = ReaderViewAnnotationImpl(locator, layerIndex) { options, annotationId ->
            channel.send(AnnotationLayerOutgoingNotification.SetViewAnnotationOptions(layerIndex, annotationId, options))
        }
        annotation.customData = customData
        annotations[annotation.annotationId] = annotation
        channel.send(AnnotationLayerOutgoingNotification.CreateViewAnnotation(layerIndex, annotation.annotationId, locator))
        return annotation
    }

    override fun createAnnotations(locators: List<SimpleLocatorData>): List<ReaderViewAnnotation> {
        // Checked once up front: on a destroyed layer even an empty list throws; otherwise an
        // empty list returns empty and sends nothing.
        checkNotDestroyed()
        return locators.map { createAnnotation(it) }
    }

    /**
     * An annotation of another layer, or one destroyed already, is left as it is.
     */
    override fun destroyAnnotation(annotation: ReaderViewAnnotation) {
        checkNotDestroyed()
        // Any other ReaderViewAnnotation implementation casts to null, and remove(null) finds
        // nothing, so the method returns without sending.
        val impl = annotations.remove((annotation as? ReaderViewAnnotationImpl)?.annotationId) ?: return
        channel.send(AnnotationLayerOutgoingNotification.DestroyViewAnnotation(layerIndex, impl.annotationId))
        // The block given to the annotation's destroy reports it to the in-view listeners; the
        // layer's own destroy() passes an empty block instead.
        impl.destroy { inViewListeners.toList().forEach { it.onAnnotationIntersectsVisibleRangeChanged(impl) } }
    }

    override fun destroyAllAnnotations() {
        checkNotDestroyed()
        // Iterates over a copy because destroyAnnotation removes from the map.
        annotations.values.toList().forEach { destroyAnnotation(it) }
    }

    /**
     * The layer and its annotations are gone with the engine's layer (DestroyAnnotationLayer).
     */
    fun destroy() {
        // With the empty block, no in-view listener hears of these annotations. Nothing is sent
        // because the engine's layer is already gone, and the listeners stay registered.
        annotations.values.forEach { it.destroy {} }
        annotations.clear()
        destroyed = true
    }

    fun onClick(viewAnnotationId: Int, event: MouseEngineEventData) {
        // Ids not in this layer, including those of destroyed annotations, are ignored.
        val annotation = annotations[viewAnnotationId] ?: return
        clickListeners.toList().forEach { it.onAnnotationClick(annotation, event) }
    }

    fun onContextMenu(viewAnnotationId: Int, event: MouseEngineEventData) {
        val annotation = annotations[viewAnnotationId] ?: return
        contextMenuListeners.toList().forEach { it.onContextMenuShown(annotation, event) }
    }

    fun onInView(viewAnnotationId: Int, inView: Boolean) {
        val annotation = annotations[viewAnnotationId] ?: return
        // A repeated report of the same state changes nothing and calls no listener; a real change
        // flips the flag before the listeners read it.
        if (annotation.intersectsVisibleRange == inView) return
        annotation.intersectsVisibleRange = inView
        inViewListeners.toList().forEach { it.onAnnotationIntersectsVisibleRangeChanged(annotation) }
    }

    override fun addOnAnnotationClickListener(listener: OnAnnotationClickListener) {
        clickListeners.add(listener)
    }

    override fun removeOnAnnotationClickListener(listener: OnAnnotationClickListener) {
        clickListeners.remove(listener)
    }

    override fun addOnAnnotationContextMenuListener(listener: OnAnnotationContextMenuListener) {
        contextMenuListeners.add(listener)
    }

    override fun removeOnAnnotationContextMenuListener(listener: OnAnnotationContextMenuListener) {
        contextMenuListeners.remove(listener)
    }

    override fun addOnAnnotationIntersectsVisibleRangeChangedListener(listener: OnAnnotationIntersectsVisibleRangeChangedListener) {
        inViewListeners.add(listener)
    }

    override fun removeOnAnnotationIntersectsVisibleRangeChangedListener(listener: OnAnnotationIntersectsVisibleRangeChangedListener) {
        inViewListeners.remove(listener)
    }
}
