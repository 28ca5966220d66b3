package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class ReaderViewPanZoomGestureOptions(
    /**
     * Allow panning in the document by using single finger pan gesture, by default it's `true`.
     */
    val allowSinglePointerPan: Boolean = true,
    /**
     * Maximum allowed pan offset between the edge of the pannable document and the edge of the visible area horizontally.
     * The default value is 50%.
     */
    val maxPanOffsetHorizontal: String = "50%",
    /**
     * Maximum allowed pan offset between the edge of the pannable document and the edge of the visible area vertically.
     * The default value is 50%.
     */
    val maxPanOffsetVertical: String = "50%",
    /**
     * Maximum allowed scale to make on the pannable document, by default it's 5.
     */
    val maxScaleFactor: Double = 5.0,
    /**
     * Distance in pixels between two fingers before the pinch zooming is started, by default it's 32.
     */
    val pinchZoomThresholdPx: Int = 32,
    /**
     * Configure which pointer types the pan/zoom should be triggered for.
     */
    val pointerTypes: PointerTypeOptions = PointerTypeOptions(),
    /**
     * Whether the next smaller scale to zoom down to for doing double tap zoom gestures should be zero (i.e. removing the transform)
     * or one (i.e. going back to the initial scale).
     * You typically want this to be `true` when you have a page width that only contains a single column, and set it
     * to `false` if you have a page width that could contain multiple spread.
     */
    val removeTransformOnZoomOutGesture: Boolean = true
) {
    // MARK: - Serialization

    fun serialize(generator: JsonGenerator) {
        // Every field is always written, defaults included, so the output never relies on the
        // reader's defaults matching these.
        generator.writeFieldName("allowSinglePointerPan")
        generator.writeBoolean(allowSinglePointerPan)
        generator.writeFieldName("maxPanOffsetHorizontal")
        generator.writeString(maxPanOffsetHorizontal)
        generator.writeFieldName("maxPanOffsetVertical")
        generator.writeString(maxPanOffsetVertical)
        generator.writeFieldName("maxScaleFactor")
        generator.writeNumber(maxScaleFactor)
        generator.writeFieldName("pinchZoomThresholdPx")
        generator.writeNumber(pinchZoomThresholdPx)
        generator.writeFieldName("pointerTypes")
        // The nested object's braces are written here because PointerTypeOptions.serialize only
        // emits fields into an already open object.
        generator.writeStartObject()
        pointerTypes.serialize(generator)
        generator.writeEndObject()
        generator.writeFieldName("removeTransformOnZoomOutGesture")
        generator.writeBoolean(removeTransformOnZoomOutGesture)
    }

    companion object {
        fun parse(node: ObjectNode): ReaderViewPanZoomGestureOptions {
            // Each missing key falls back to the same default as the constructor parameter, so
            // parsing "{}" equals ReaderViewPanZoomGestureOptions(); keep both defaults in step.
            val allowSinglePointerPan = node.get("allowSinglePointerPan")?.let { childNode ->
                childNode.asBoolean()
            } ?: true
            // The offsets stay strings like "50%" and are passed through unvalidated; any text, or
            // asText() of a number, is accepted.
            val maxPanOffsetHorizontal = node.get("maxPanOffsetHorizontal")?.let { childNode ->
                childNode.asText()
            } ?: "50%"
            val maxPanOffsetVertical = node.get("maxPanOffsetVertical")?.let { childNode ->
                childNode.asText()
            } ?: "50%"
            // asDouble() turns a non-numeric value into 0.0 rather than failing, so a bad
            // maxScaleFactor becomes 0 instead of the default 5.0.
            val maxScaleFactor = node.get("maxScaleFactor")?.let { childNode ->
                childNode.asDouble()
            } ?: 5.0
            // asInt() likewise turns a non-numeric value into 0, and truncates 32.9 to 32.
            val pinchZoomThresholdPx = node.get("pinchZoomThresholdPx")?.let { childNode ->
                childNode.asInt()
            } ?: 32
            val pointerTypes = node.get("pointerTypes")?.let { childNode ->
                if (childNode is ObjectNode) {
                    PointerTypeOptions.parse(childNode)
                } else {
                    // Unlike the scalar fields, a wrong type here is an error, not a coerced
                    // value, because a nested object is required to parse it.
                    throw IOException("JsonParser: Expected an object when parsing PointerTypeOptions. Actual: ${childNode}")
                }
            } ?: PointerTypeOptions()
            // asBoolean() reads a non-boolean like "yes" as false, so only a missing key gives the
            // true default.
            val removeTransformOnZoomOutGesture = node.get("removeTransformOnZoomOutGesture")?.let { childNode ->
                childNode.asBoolean()
            } ?: true

            return ReaderViewPanZoomGestureOptions(
                allowSinglePointerPan = allowSinglePointerPan,
                maxPanOffsetHorizontal = maxPanOffsetHorizontal,
                maxPanOffsetVertical = maxPanOffsetVertical,
                maxScaleFactor = maxScaleFactor,
                pinchZoomThresholdPx = pinchZoomThresholdPx,
                pointerTypes = pointerTypes,
                removeTransformOnZoomOutGesture = removeTransformOnZoomOutGesture
            )
        }
    }
}
