/*
 * Carries annotation layer changes as messages. Each subclass holds a layer id, often a view
 * annotation id, and a payload; it writes them with Jackson after the base message's own output,
 * and its companion parse() rebuilds it from an ObjectNode. Nested payloads (locator, annotation
 * options, layer options) are written by wrapping the nested type's serialize() in an explicit
 * object start and end, and parse() requires the matching node to be an ObjectNode before handing
 * it on. Every parse() throws IOException naming the class and key when a key is absent; it checks
 * only presence, not the JSON type of scalar values, and never reads a type key, so the caller
 * must already have picked the subclass.
 */
package com.telnetro.nativebridge.message.annotationlayer

import app.locator.SimpleLocatorData
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.readingsystem.base.ReaderViewAnnotationLayerOptions
import com.telnetro.readingsystem.base.ReaderViewAnnotationOptions
import java.io.IOException

/**
 * Notifications about an annotation layer and its view annotations, sent on ANNOTATION_LAYER once
 * the layer was created (ViewOutgoingNotification.CreateAnnotationLayer). serialize() writes only
 * fields, into an object the caller has opened; each parse() reads them back.
 */
sealed class AnnotationLayerOutgoingNotification(type: String) : NativeBridgeMessage(type) {

    /**
     * Only delegates to NativeBridgeMessage. Every subclass calls super first, so whatever the
     * base writes comes before the subclass's own fields, and a field added here would appear in
     * every notification.
     */
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
    }

    /**
     * A view annotation over the locator's range. It has no options of its own yet, so the
     * layer's default annotation options apply.
     */
    class CreateViewAnnotation(
        val layerId: Int,
        val viewAnnotationId: Int,
        val locator: SimpleLocatorData
    ) : AnnotationLayerOutgoingNotification("IAnnotationLayerCreateViewAnnotationNotification") {

        /**
         * Fields are written in the order layerId, viewAnnotationId, locator. The explicit start
         * and end object around the locator are needed because SimpleLocatorData's serialize
         * writes bare fields; without them its fields would sit beside layerId and parse() would
         * find no locator object.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("layerId")
            generator.writeNumber(layerId)
            generator.writeFieldName("viewAnnotationId")
            generator.writeNumber(viewAnnotationId)
            generator.writeFieldName("locator")
            generator.writeStartObject()
            locator.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            /**
             * Each key must be present, else an IOException names it. node.get() returns a
             * NullNode for a JSON null, so a null id passes this check and asInt() reads it as 0;
             * a text id such as "7" reads as 7.
             */
            fun parse(node: ObjectNode): CreateViewAnnotation {
                val layerIdNode = node.get("layerId") ?: throw IOException("JsonParser: Property missing when parsing CreateViewAnnotation: 'layerId'")
                val viewAnnotationIdNode = node.get("viewAnnotationId") ?: throw IOException("JsonParser: Property missing when parsing CreateViewAnnotation: 'viewAnnotationId'")
                val locatorNode = node.get("locator") ?: throw IOException("JsonParser: Property missing when parsing CreateViewAnnotation: 'locator'")
                // SimpleLocatorData.parse takes an ObjectNode, so a JSON null, array or scalar
                // locator is rejected here, with its actual value in the message.
                if (locatorNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: $locatorNode")
                }
                return CreateViewAnnotation(
                    layerId = layerIdNode.asInt(),
                    viewAnnotationId = viewAnnotationIdNode.asInt(),
                    locator = SimpleLocatorData.parse(locatorNode)
                )
            }
        }
    }

    /**
     * Names the view annotation to remove by its layer id and view annotation id, and carries no
     * payload.
     */
    class DestroyViewAnnotation(
        val layerId: Int,
        val viewAnnotationId: Int
    ) : AnnotationLayerOutgoingNotification("IAnnotationLayerDestroyViewAnnotationNotification") {

        /**
         * Writes only the two ids, as numbers, in the same order CreateViewAnnotation starts with.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("layerId")
            generator.writeNumber(layerId)
            generator.writeFieldName("viewAnnotationId")
            generator.writeNumber(viewAnnotationId)
        }

        companion object {
            /**
             * Both ids are required keys; as in CreateViewAnnotation, only their presence is
             * checked, and asInt() turns a non-numeric value into 0.
             */
            fun parse(node: ObjectNode): DestroyViewAnnotation {
                val layerIdNode = node.get("layerId") ?: throw IOException("JsonParser: Property missing when parsing DestroyViewAnnotation: 'layerId'")
                val viewAnnotationIdNode = node.get("viewAnnotationId") ?: throw IOException("JsonParser: Property missing when parsing DestroyViewAnnotation: 'viewAnnotationId'")
                return DestroyViewAnnotation(
                    layerId = layerIdNode.asInt(),
                    viewAnnotationId = viewAnnotationIdNode.asInt()
                )
            }
        }
    }

    /**
     * A view annotation's own options; null (written as JSON null) gives it the layer's default
     * annotation options again.
     */
    class SetViewAnnotationOptions(
        val layerId: Int,
        val viewAnnotationId: Int,
        val options: ReaderViewAnnotationOptions?
    ) : AnnotationLayerOutgoingNotification("IAnnotationLayerSetViewAnnotationOptionsNotification") {

        /**
         * A non-null options value is wrapped in an object like the locator above. The else branch
         * keeps the key present so that parse() can tell a reset apart from a malformed message.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("layerId")
            generator.writeNumber(layerId)
            generator.writeFieldName("viewAnnotationId")
            generator.writeNumber(viewAnnotationId)
            if (options != null) {
                generator.writeFieldName("options")
                generator.writeStartObject()
                options.serialize(generator)
                generator.writeEndObject()
            } else {
                generator.writeNullField("options")
            }
        }

        companion object {
            fun parse(node: ObjectNode): SetViewAnnotationOptions {
                val layerIdNode = node.get("layerId") ?: throw IOException("JsonParser: Property missing when parsing SetViewAnnotationOptions: 'layerId'")
                val viewAnnotationIdNode = node.get("viewAnnotationId") ?: throw IOException("JsonParser: Property missing when parsing SetViewAnnotationOptions: 'viewAnnotationId'")
                // The options key is required even for a reset. An absent key means a malformed
                // message, while a JSON null arrives as a NullNode, passes this elvis, and means
                // back to the layer defaults.
                val optionsNode = node.get("options") ?: throw IOException("JsonParser: Property missing when parsing SetViewAnnotationOptions: 'options'")
                // isNull is tested before the ObjectNode case; any other value, such as a number
                // or a string, is an error rather than a reset.
                val optionsTmp = when {
                    optionsNode.isNull -> null
                    optionsNode is ObjectNode -> ReaderViewAnnotationOptions.parse(optionsNode)
                    else -> throw IOException("JsonParser: Expected an object when parsing ReaderViewAnnotationOptions. Actual: $optionsNode")
                }
                return SetViewAnnotationOptions(
                    layerId = layerIdNode.asInt(),
                    viewAnnotationId = viewAnnotationIdNode.asInt(),
                    options = optionsTmp
                )
            }
        }
    }

    /**
     * The options every view annotation of the layer has until it is given its own.
     */
    class SetDefaultViewAnnotationOptions(
        val layerId: Int,
        val options: ReaderViewAnnotationOptions
    ) : AnnotationLayerOutgoingNotification("IAnnotationLayerSetDefaultViewAnnotationOptionsNotification") {

        /**
         * options is not nullable here, so unlike SetViewAnnotationOptions there is no null branch
         * and the object is always written.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("layerId")
            generator.writeNumber(layerId)
            generator.writeFieldName("options")
            generator.writeStartObject()
            options.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            /**
             * A JSON null options value fails the ObjectNode check below, so this message can
             * replace the layer default but cannot clear it.
             */
            fun parse(node: ObjectNode): SetDefaultViewAnnotationOptions {
                val layerIdNode = node.get("layerId") ?: throw IOException("JsonParser: Property missing when parsing SetDefaultViewAnnotationOptions: 'layerId'")
                val optionsNode = node.get("options") ?: throw IOException("JsonParser: Property missing when parsing SetDefaultViewAnnotationOptions: 'options'")
                if (optionsNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing ReaderViewAnnotationOptions. Actual: $optionsNode")
                }
                return SetDefaultViewAnnotationOptions(
                    layerId = layerIdNode.asInt(),
                    options = ReaderViewAnnotationOptions.parse(optionsNode)
                )
            }
        }
    }

    /**
     * Sets options of the layer itself, typed ReaderViewAnnotationLayerOptions, as distinct from
     * the per-annotation ReaderViewAnnotationOptions of the messages above.
     */
    class SetLayerOptions(
        val layerId: Int,
        val options: ReaderViewAnnotationLayerOptions
    ) : AnnotationLayerOutgoingNotification("IAnnotationLayerSetLayerOptionsNotification") {

        /**
         * Same shape as SetDefaultViewAnnotationOptions: layerId, then the options as a nested
         * object.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("layerId")
            generator.writeNumber(layerId)
            generator.writeFieldName("options")
            generator.writeStartObject()
            options.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            /**
             * Both keys are required, and options must be an object, so a JSON null is rejected
             * rather than treated as a reset.
             */
            fun parse(node: ObjectNode): SetLayerOptions {
                val layerIdNode = node.get("layerId") ?: throw IOException("JsonParser: Property missing when parsing SetLayerOptions: 'layerId'")
                val optionsNode = node.get("options") ?: throw IOException("JsonParser: Property missing when parsing SetLayerOptions: 'options'")
                if (optionsNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing ReaderViewAnnotationLayerOptions. Actual: $optionsNode")
                }
                return SetLayerOptions(
                    layerId = layerIdNode.asInt(),
                    options = ReaderViewAnnotationLayerOptions.parse(optionsNode)
                )
            }
        }
    }

    /**
     * Shows (true) or hides (false) every view annotation of the layer.
     */
    class SetLayerVisible(
        val layerId: Int,
        val visible: Boolean
    ) : AnnotationLayerOutgoingNotification("IAnnotationLayerSetLayerVisibleNotification") {

        /**
         * visible is written as a JSON boolean, never as a number or string.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("layerId")
            generator.writeNumber(layerId)
            generator.writeFieldName("visible")
            generator.writeBoolean(visible)
        }

        companion object {
            /**
             * asBoolean() does not check the node type. A JSON null, or a string other than
             * "true", reads as false, so such a message hides the layer instead of failing.
             */
            fun parse(node: ObjectNode): SetLayerVisible {
                val layerIdNode = node.get("layerId") ?: throw IOException("JsonParser: Property missing when parsing SetLayerVisible: 'layerId'")
                val visibleNode = node.get("visible") ?: throw IOException("JsonParser: Property missing when parsing SetLayerVisible: 'visible'")
                return SetLayerVisible(
                    layerId = layerIdNode.asInt(),
                    visible = visibleNode.asBoolean()
                )
            }
        }
    }
}
