/*
 * Models the notifications the annotation layer sends in, one subclass per "type" string, and
 * converts them to and from JSON. The companion parse reads "type" and hands the whole node to the
 * matching subclass parse. Each subclass serialize writes "type" through the base class first,
 * then its own fields, into an object the caller opens and closes. The two mouse-event subclasses
 * nest a MouseEngineEventData value, while the in-view subclass carries only integers and a
 * boolean.
 */
package com.telnetro.nativebridge.message.annotationlayer

import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.readingsystem.base.MouseEngineEventData
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import serialization.NumberFieldWriter
import java.io.IOException

sealed class AnnotationLayerIncomingNotification(type: String) : NativeBridgeMessage(type) {

    @Throws(IOException::class)
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
    }

    /**
     * Its type string is fixed by this constructor call, not read from JSON, so a parsed instance
     * reports this type whatever the node held.
     */
    class ViewAnnotationClickEvent(val layerId: Int, val viewAnnotationId: Int, val clickEvent: MouseEngineEventData) : AnnotationLayerIncomingNotification("IAnnotationLayerViewAnnotationClickEventNotification") {

        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("layerId")
            generator.writeNumber(this.layerId)
            generator.writeFieldName("viewAnnotationId")
            // Unlike layerId, the id's value goes through NumberFieldWriter.write, which is also
            // given the next field name, "clickEvent", whose contents clickEvent.serialize then
            // writes.
            NumberFieldWriter.write(generator, this.viewAnnotationId, "clickEvent")
            this.clickEvent.serialize(generator)
            // Closes the "clickEvent" object that NumberFieldWriter.write opened; the order of the
            // preceding writes must stay as it is.
            generator.writeEndObject()
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): ViewAnnotationClickEvent {
                // A missing key throws, but a present key holding non-numeric text or a JSON null
                // yields asInt's default of 0 rather than an error.
                val layerIdProp = node.get("layerId")?.asInt() ?: throw IOException("JsonParser: Property missing when parsing ViewAnnotationClickEvent: 'layerId'")
                val viewAnnotationIdProp = node.get("viewAnnotationId")?.asInt() ?: throw IOException("JsonParser: Property missing when parsing ViewAnnotationClickEvent: 'viewAnnotationId'")
                // The nested event must be a JSON object because MouseEngineEventData.parse takes
                // an ObjectNode; an array or number here throws before that call.
                val clickEventNode = node.get("clickEvent") ?: throw IOException("JsonParser: Property missing when parsing ViewAnnotationClickEvent: 'clickEvent'")
                if (clickEventNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing MouseEngineEventData. Actual: $clickEventNode")
                }
                val clickEventProp = MouseEngineEventData.parse(clickEventNode)
                return ViewAnnotationClickEvent(layerIdProp, viewAnnotationIdProp, clickEventProp)
            }
        }
    }
    /**
     * Same shape as the click event, with the mouse data stored under "contextMenuEvent" instead
     * of "clickEvent".
     */
    class ViewAnnotationContextMenuEvent(val layerId: Int, val viewAnnotationId: Int, val contextMenuEvent: MouseEngineEventData) : AnnotationLayerIncomingNotification("IAnnotationLayerViewAnnotationContextMenuEventNotification") {

        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("layerId")
            generator.writeNumber(this.layerId)
            generator.writeFieldName("viewAnnotationId")
            // Here the nested field name passed is "contextMenuEvent", which has to match the key
            // parse reads below for a written message to parse back.
            NumberFieldWriter.write(generator, this.viewAnnotationId, "contextMenuEvent")
            this.contextMenuEvent.serialize(generator)
            // As with the click event, this closes the object NumberFieldWriter.write opened.
            generator.writeEndObject()
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): ViewAnnotationContextMenuEvent {
                // Parsed exactly as in ViewAnnotationClickEvent, so the same defaults apply: a
                // non-numeric id becomes 0.
                val layerIdProp = node.get("layerId")?.asInt() ?: throw IOException("JsonParser: Property missing when parsing ViewAnnotationContextMenuEvent: 'layerId'")
                val viewAnnotationIdProp = node.get("viewAnnotationId")?.asInt() ?: throw IOException("JsonParser: Property missing when parsing ViewAnnotationContextMenuEvent: 'viewAnnotationId'")
                val contextMenuEventNode = node.get("contextMenuEvent") ?: throw IOException("JsonParser: Property missing when parsing ViewAnnotationContextMenuEvent: 'contextMenuEvent'")
                if (contextMenuEventNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing MouseEngineEventData. Actual: $contextMenuEventNode")
                }
                val contextMenuEventProp = MouseEngineEventData.parse(contextMenuEventNode)
                return ViewAnnotationContextMenuEvent(layerIdProp, viewAnnotationIdProp, contextMenuEventProp)
            }
        }
    }
    /**
     * The one subclass without nested data, so serialize writes plain fields and needs no closing
     * call.
     */
    class ViewAnnotationInView(val layerId: Int, val viewAnnotationId: Int, val inView: Boolean) : AnnotationLayerIncomingNotification("IAnnotationLayerViewAnnotationInViewNotification") {

        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("layerId")
            generator.writeNumber(this.layerId)
            generator.writeFieldName("viewAnnotationId")
            generator.writeNumber(this.viewAnnotationId)
            generator.writeFieldName("inView")
            generator.writeBoolean(this.inView)
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): ViewAnnotationInView {
                val layerIdProp = node.get("layerId")?.asInt() ?: throw IOException("JsonParser: Property missing when parsing ViewAnnotationInView: 'layerId'")
                val viewAnnotationIdProp = node.get("viewAnnotationId")?.asInt() ?: throw IOException("JsonParser: Property missing when parsing ViewAnnotationInView: 'viewAnnotationId'")
                // asBoolean gives false for a JSON null or text other than "true" instead of
                // throwing, so only a missing inView is an error.
                val inViewProp = node.get("inView")?.asBoolean() ?: throw IOException("JsonParser: Property missing when parsing ViewAnnotationInView: 'inView'")
                return ViewAnnotationInView(layerIdProp, viewAnnotationIdProp, inViewProp)
            }
        }
    }

    companion object {
        /**
         * Parses a message of any subclass, chosen by its "type" string.
         */
        @Throws(IOException::class)
        fun parse(node: ObjectNode): AnnotationLayerIncomingNotification {
            // The whole node, "type" included, is passed on unchanged. A missing "type" gives null
            // and falls to else, so the error reads 'null'. A misspelt type string likewise
            // throws.
            return when (val type = node.get("type")?.asText()) {
                "IAnnotationLayerViewAnnotationClickEventNotification" -> ViewAnnotationClickEvent.parse(node)
                "IAnnotationLayerViewAnnotationContextMenuEventNotification" -> ViewAnnotationContextMenuEvent.parse(node)
                "IAnnotationLayerViewAnnotationInViewNotification" -> ViewAnnotationInView.parse(node)
                else -> throw IOException("JsonParser: Unexpected type when parsing AnnotationLayerIncomingNotification: '$type'")
            }
        }
    }
}
