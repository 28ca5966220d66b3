package app.channel

import app.reader.ReaderViewAnnotationLayerImpl
import com.telnetro.nativebridge.message.NativeBridgeChannelId
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.nativebridge.message.annotationlayer.AnnotationLayerIncomingNotification

/**
 * Handler of the ANNOTATION_LAYER channel: holds the reader view's annotation layers by index, and
 * hands the engine's click, context-menu and in-view notifications to the layer they name.
 */
class HighlightHandler : OutgoingChannel() {
    override val channelId: NativeBridgeChannelId = NativeBridgeChannelId.ANNOTATION_LAYER

    /**
     * A LinkedHashMap keeps the layers in creation order.
     */
    private val layerMap = LinkedHashMap<Int, ReaderViewAnnotationLayerImpl>()
    /**
     * Indexes only grow, so a destroyed layer's index is never reused, and a late notification for
     * it finds nothing.
     */
    private var nextLayerIndex = 0

    /** The layers created and not destroyed, in creation order. */
    internal val layers: List<ReaderViewAnnotationLayerImpl> get() = layerMap.values.toList()

    /**
     * A new layer; the caller has the engine create it (ViewOutgoingNotification.CreateAnnotationLayer).
     */
    internal fun createLayer(): ReaderViewAnnotationLayerImpl =
        ReaderViewAnnotationLayerImpl(nextLayerIndex++, this).also { layerMap[it.layerIndex] = it }

    /**
     * Destroys a layer of this handler; false when it is not one (or was destroyed already).
     */
    internal fun destroyLayer(layer: ReaderViewAnnotationLayerImpl): Boolean {
        // Identity check: a layer of another handler with the same index must not remove this
        // handler's layer.
        if (layerMap[layer.layerIndex] !== layer) return false
        layerMap.remove(layer.layerIndex)
        layer.destroy()
        return true
    }

    override fun handleNotification(notification: NativeBridgeMessage) {
        // Notifications for an unknown or destroyed layer are dropped, and other notification
        // types are ignored.
        when (notification) {
            is AnnotationLayerIncomingNotification.ViewAnnotationClickEvent ->
                layerMap[notification.layerId]?.onClick(notification.viewAnnotationId, notification.clickEvent)
            is AnnotationLayerIncomingNotification.ViewAnnotationContextMenuEvent ->
                layerMap[notification.layerId]?.onContextMenu(notification.viewAnnotationId, notification.contextMenuEvent)
            is AnnotationLayerIncomingNotification.ViewAnnotationInView ->
                layerMap[notification.layerId]?.onInView(notification.viewAnnotationId, notification.inView)
        }
    }

    override fun onDestroy() {
        // Layers are only dropped from the map here; none has destroy called.
        layerMap.clear()
    }
}
