/*
 * Turns a pointer event between JSON and a typed object, and writes it back out. The class extends
 * the mouse event data with three pointer-only fields. serialize lets the parent write its fields
 * first and then appends the three pointer fields. The companion parse reads every property from a
 * Jackson ObjectNode and throws IOException when a required key is absent. It builds the optional
 * media resource and target through their own parse methods, and picks the target class from that
 * node's nested objectType.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * The first twenty parameters are passed straight to MouseEngineEventData in the same order. Only
 * isPrimary, pointerId and pointerType are stored here. objectType defaults to
 * POINTER_ENGINE_EVENT, so callers usually leave it out.
 */
public class PointerEngineEventData(
    objectType: EngineEventDataObjectType = EngineEventDataObjectType.POINTER_ENGINE_EVENT,
    type: EngineEventDataType,
    button: Int,
    buttons: Int,
    clientX: Double,
    clientY: Double,
    ctrlKey: Boolean,
    mediaResource: EngineEventMediaResourceData?,
    metaKey: Boolean,
    pageX: Double,
    pageY: Double,
    readerDocumentEventState: ReaderDocumentEventState,
    relativeClientX: Double,
    relativeClientY: Double,
    relativeScreenX: Double,
    relativeScreenY: Double,
    screenX: Double,
    screenY: Double,
    target: EngineEventTargetData?,
    userGenerated: Boolean,
    public val isPrimary: Boolean,
    public val pointerId: Int,
    public val pointerType: String,
) : MouseEngineEventData(
    objectType,
    type,
    button,
    buttons,
    clientX,
    clientY,
    ctrlKey,
    mediaResource,
    metaKey,
    pageX,
    pageY,
    readerDocumentEventState,
    relativeClientX,
    relativeClientY,
    relativeScreenX,
    relativeScreenY,
    screenX,
    screenY,
    target,
    userGenerated,
) {
    /**
     * Writes only field names and values, never a start or end object. The caller must already
     * have opened the enclosing JSON object and must close it afterwards.
     */
    override fun serialize(generator: JsonGenerator) {
        // The parent's fields come first, so the three pointer fields always follow the mouse
        // fields in the output.
        super.serialize(generator)
        generator.writeFieldName("isPrimary")
        generator.writeBoolean(this.isPrimary)
        generator.writeFieldName("pointerId")
        generator.writeNumber(this.pointerId)
        generator.writeFieldName("pointerType")
        generator.writeString(this.pointerType)
    }

    public companion object {
        /**
         * Declares IOException for Java callers. Every missing key, unknown target subtype, or
         * non-object media resource or target ends here.
         */
        @Throws(IOException::class)
        public fun parse(node: ObjectNode): PointerEngineEventData {
            // objectType is the only optional property. An absent key falls back to
            // POINTER_ENGINE_EVENT, and a present one is handed to
            // EngineEventDataObjectType.parse.
            val objectTypeNode = node.get("objectType")
            val objectType = if (objectTypeNode == null) {
                EngineEventDataObjectType.POINTER_ENGINE_EVENT
            } else {
                EngineEventDataObjectType.parse(objectTypeNode)
            }

            // The elvis operator only catches an absent key. A key that is present with JSON null
            // yields a null node rather than Kotlin null, so it gets past this check.
            val typeNode = node.get("type")
                ?: throw IOException("JsonParser: Property missing when parsing PointerEngineEventData: 'type'")

            val type = EngineEventDataType.parse(typeNode)

            val buttonNode = node.get("button")
                ?: throw IOException("JsonParser: Property missing when parsing PointerEngineEventData: 'button'")

            // asInt coerces rather than validating. A JSON null or a non-numeric text gives 0, and
            // a numeric text such as "2" gives 2. The asDouble and asBoolean reads below coerce
            // the same way.
            val button = buttonNode.asInt()

            val buttonsNode = node.get("buttons")
                ?: throw IOException("JsonParser: Property missing when parsing PointerEngineEventData: 'buttons'")

            val buttons = buttonsNode.asInt()

            val clientXNode = node.get("clientX")
                ?: throw IOException("JsonParser: Property missing when parsing PointerEngineEventData: 'clientX'")

            val clientX = clientXNode.asDouble()

            val clientYNode = node.get("clientY")
                ?: throw IOException("JsonParser: Property missing when parsing PointerEngineEventData: 'clientY'")

            val clientY = clientYNode.asDouble()

            val ctrlKeyNode = node.get("ctrlKey")
                ?: throw IOException("JsonParser: Property missing when parsing PointerEngineEventData: 'ctrlKey'")

            val ctrlKey = ctrlKeyNode.asBoolean()

            // The key must exist even when there is no media resource. Only an explicit JSON null
            // maps to a null mediaResource.
            val mediaResourceNode = node.get("mediaResource")
                ?: throw IOException("JsonParser: Property missing when parsing PointerEngineEventData: 'mediaResource'")

            // Any non-null value that is not an object, such as a string or an array, throws
            // instead of being ignored.
            val mediaResource = if (mediaResourceNode.isNull) {
                null
            } else if (mediaResourceNode is ObjectNode) {
                EngineEventMediaResourceData.parse(mediaResourceNode)
            } else {
                throw IOException("JsonParser: Expected an object when parsing EngineEventMediaResourceData. Actual: $mediaResourceNode")
            }

            val metaKeyNode = node.get("metaKey")
                ?: throw IOException("JsonParser: Property missing when parsing PointerEngineEventData: 'metaKey'")

            val metaKey = metaKeyNode.asBoolean()

            val pageXNode = node.get("pageX")
                ?: throw IOException("JsonParser: Property missing when parsing PointerEngineEventData: 'pageX'")

            val pageX = pageXNode.asDouble()

            val pageYNode = node.get("pageY")
                ?: throw IOException("JsonParser: Property missing when parsing PointerEngineEventData: 'pageY'")

            val pageY = pageYNode.asDouble()

            val readerDocumentEventStateNode = node.get("readerDocumentEventState")
                ?: throw IOException(
                    "JsonParser: Property missing when parsing PointerEngineEventData: 'readerDocumentEventState'"
                )

            // Conversion of this node is left entirely to ReaderDocumentEventState.parse,
            // including how it handles a bad value.
            val readerDocumentEventState = ReaderDocumentEventState.parse(readerDocumentEventStateNode)

            val relativeClientXNode = node.get("relativeClientX")
                ?: throw IOException("JsonParser: Property missing when parsing PointerEngineEventData: 'relativeClientX'")

            val relativeClientX = relativeClientXNode.asDouble()

            val relativeClientYNode = node.get("relativeClientY")
                ?: throw IOException("JsonParser: Property missing when parsing PointerEngineEventData: 'relativeClientY'")

            val relativeClientY = relativeClientYNode.asDouble()

            val relativeScreenXNode = node.get("relativeScreenX")
                ?: throw IOException("JsonParser: Property missing when parsing PointerEngineEventData: 'relativeScreenX'")

            val relativeScreenX = relativeScreenXNode.asDouble()

            val relativeScreenYNode = node.get("relativeScreenY")
                ?: throw IOException("JsonParser: Property missing when parsing PointerEngineEventData: 'relativeScreenY'")

            val relativeScreenY = relativeScreenYNode.asDouble()

            val screenXNode = node.get("screenX")
                ?: throw IOException("JsonParser: Property missing when parsing PointerEngineEventData: 'screenX'")

            val screenX = screenXNode.asDouble()

            val screenYNode = node.get("screenY")
                ?: throw IOException("JsonParser: Property missing when parsing PointerEngineEventData: 'screenY'")

            val screenY = screenYNode.asDouble()

            // Like mediaResource, the target key is required but may hold JSON null, which gives a
            // null target.
            val targetNode = node.get("target")
                ?: throw IOException("JsonParser: Property missing when parsing PointerEngineEventData: 'target'")

            val target = if (targetNode.isNull) {
                null
            } else if (targetNode is ObjectNode) {
                // The concrete target class is chosen by the nested objectType. A subtype other
                // than the two listed, or none, throws IOException.
                val subtype = targetNode.get("objectType")?.asText()

                when (subtype) {
                    "ENGINE_EVENT_TARGET" -> EngineEventTargetData.parse(targetNode)
                    "SYNC_MEDIA_SEGMENT_TARGET" -> SyncMediaSegmentTargetData.parse(targetNode)
                    else -> throw IOException(
                        "JsonParser: Unknown subtype value when parsing EngineEventTargetData: '$subtype'"
                    )
                }
            } else {
                // A number, string or array in place of the target object is rejected here.
                throw IOException("JsonParser: Expected an object when parsing EngineEventTargetData. Actual: " + targetNode)
            }

            val userGeneratedNode = node.get("userGenerated")
                ?: throw IOException("JsonParser: Property missing when parsing PointerEngineEventData: 'userGenerated'")

            val userGenerated = userGeneratedNode.asBoolean()

            // The three pointer-specific properties are read last and are required just like the
            // inherited ones.
            val isPrimaryNode = node.get("isPrimary")
                ?: throw IOException("JsonParser: Property missing when parsing PointerEngineEventData: 'isPrimary'")

            val isPrimary = isPrimaryNode.asBoolean()

            val pointerIdNode = node.get("pointerId")
                ?: throw IOException("JsonParser: Property missing when parsing PointerEngineEventData: 'pointerId'")

            val pointerId = pointerIdNode.asInt()

            val pointerTypeNode = node.get("pointerType")
                ?: throw IOException("JsonParser: Property missing when parsing PointerEngineEventData: 'pointerType'")

            val pointerType = pointerTypeNode.asText()

            // Named arguments keep each parsed value bound to its own parameter, whatever order
            // the constructor lists them in.
            return PointerEngineEventData(
                objectType = objectType,
                type = type,
                button = button,
                buttons = buttons,
                clientX = clientX,
                clientY = clientY,
                ctrlKey = ctrlKey,
                mediaResource = mediaResource,
                metaKey = metaKey,
                pageX = pageX,
                pageY = pageY,
                readerDocumentEventState = readerDocumentEventState,
                relativeClientX = relativeClientX,
                relativeClientY = relativeClientY,
                relativeScreenX = relativeScreenX,
                relativeScreenY = relativeScreenY,
                screenX = screenX,
                screenY = screenY,
                target = target,
                userGenerated = userGenerated,
                isPrimary = isPrimary,
                pointerId = pointerId,
                pointerType = pointerType,
            )
        }
    }
}
