// Engine stand-in (test classpath only): the ANNOTATION_LAYER channel. It keeps the layers' view
// annotations and settings as the native side sends them; the VIEW channel creates and destroys the
// layers. It reports a click, a context menu or an
// annotation entering or leaving the visible range only when a test calls click, contextMenu or
// setInView.
package standin

import app.locator.SimpleLocatorData
import com.fasterxml.jackson.databind.node.ObjectNode
import com.telnetro.nativebridge.message.NativeBridgeChannelId
import com.telnetro.nativebridge.message.annotationlayer.AnnotationLayerIncomingNotification
import com.telnetro.nativebridge.message.annotationlayer.AnnotationLayerOutgoingNotification
import com.telnetro.readingsystem.base.EngineEventDataType
import com.telnetro.readingsystem.base.MouseEngineEventData
import com.telnetro.readingsystem.base.ReaderDocumentEventState
import com.telnetro.readingsystem.base.ReaderViewAnnotationLayerOptions
import com.telnetro.readingsystem.base.ReaderViewAnnotationOptions

class StandInAnnotation(val locator: SimpleLocatorData, var options: ReaderViewAnnotationOptions? = null)

class StandInLayer {
    var visible = true
    var options = ReaderViewAnnotationLayerOptions()
    var defaultAnnotationOptions = ReaderViewAnnotationOptions()
    val annotations = LinkedHashMap<Int, StandInAnnotation>()

    /** The options an annotation is drawn with: its own, else the layer's default. */
    fun style(annotationId: Int) = annotations.getValue(annotationId).options ?: defaultAnnotationOptions
}

class AnnotationLayerChannel(private val engine: StandInEngine) : StandInChannel {
    override val channelId = NativeBridgeChannelId.ANNOTATION_LAYER

    /** Layers by id, as the VIEW channel's create and destroy messages leave them. */
    val layers = HashMap<Int, StandInLayer>()

    private fun layer(layerId: Int) = checkNotNull(layers[layerId]) { "No annotation layer $layerId" }

    override fun notification(message: ObjectNode) {
        when (message.get("type").asText()) {
            "IAnnotationLayerCreateViewAnnotationNotification" -> AnnotationLayerOutgoingNotification.CreateViewAnnotation.parse(message).let {
                layer(it.layerId).annotations[it.viewAnnotationId] = StandInAnnotation(it.locator)
            }
            "IAnnotationLayerDestroyViewAnnotationNotification" -> AnnotationLayerOutgoingNotification.DestroyViewAnnotation.parse(message).let {
                layer(it.layerId).annotations.remove(it.viewAnnotationId)
            }
            "IAnnotationLayerSetViewAnnotationOptionsNotification" -> AnnotationLayerOutgoingNotification.SetViewAnnotationOptions.parse(message).let {
                layer(it.layerId).annotations[it.viewAnnotationId]?.options = it.options
            }
            "IAnnotationLayerSetDefaultViewAnnotationOptionsNotification" -> AnnotationLayerOutgoingNotification.SetDefaultViewAnnotationOptions.parse(message).let {
                layer(it.layerId).defaultAnnotationOptions = it.options
            }
            "IAnnotationLayerSetLayerOptionsNotification" -> AnnotationLayerOutgoingNotification.SetLayerOptions.parse(message).let {
                layer(it.layerId).options = it.options
            }
            "IAnnotationLayerSetLayerVisibleNotification" -> AnnotationLayerOutgoingNotification.SetLayerVisible.parse(message).let {
                layer(it.layerId).visible = it.visible
            }
        }
    }

    /** (layer id, annotation id) of the annotation drawn over a locator. */
    fun find(locator: SimpleLocatorData): Pair<Int, Int> = layers.entries.firstNotNullOf { (layerId, layer) ->
        layer.annotations.entries.firstOrNull { it.value.locator == locator }?.let { layerId to it.key }
    }

    /** A mouse event at ([x], [y]) in every coordinate space. */
    private fun mouseEvent(type: EngineEventDataType, x: Double, y: Double) = MouseEngineEventData(
        type = type, button = if (type == EngineEventDataType.ANNOTATION_CONTEXT_MENU) 2 else 0, buttons = 0,
        clientX = x, clientY = y, ctrlKey = false, mediaResource = null, metaKey = false, pageX = x, pageY = y,
        readerDocumentEventState = ReaderDocumentEventState.NOT_PROCESSED, relativeClientX = x, relativeClientY = y,
        relativeScreenX = x, relativeScreenY = y, screenX = x, screenY = y, target = null, userGenerated = true,
    )

    private fun check(layerId: Int, annotationId: Int) = check(layers[layerId]?.annotations?.containsKey(annotationId) == true) {
        "No view annotation $annotationId in layer $layerId"
    }

    fun click(layerId: Int, annotationId: Int, x: Double, y: Double) = check(layerId, annotationId).also {
        engine.notify(channelId, AnnotationLayerIncomingNotification.ViewAnnotationClickEvent(layerId, annotationId, mouseEvent(EngineEventDataType.ANNOTATION_CLICK, x, y)))
    }

    fun contextMenu(layerId: Int, annotationId: Int, x: Double, y: Double) = check(layerId, annotationId).also {
        engine.notify(channelId, AnnotationLayerIncomingNotification.ViewAnnotationContextMenuEvent(layerId, annotationId, mouseEvent(EngineEventDataType.ANNOTATION_CONTEXT_MENU, x, y)))
    }

    fun setInView(layerId: Int, annotationId: Int, inView: Boolean) = check(layerId, annotationId).also {
        engine.notify(channelId, AnnotationLayerIncomingNotification.ViewAnnotationInView(layerId, annotationId, inView))
    }
}
