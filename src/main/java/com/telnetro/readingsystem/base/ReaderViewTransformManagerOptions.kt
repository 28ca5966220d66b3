/*
 * Holds optional limits and settings for reader-view transforms and converts them to and from
 * Jackson JSON. serialize writes only field/value pairs into an object the caller has already
 * opened. parse reads the same keys from an ObjectNode. Nullable settings are written as explicit
 * JSON null, and the two non-null settings are always written.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import doc.model.Length
import java.io.IOException

data class ReaderViewTransformManagerOptions(
    /**
     * @defaultValue none
     */
    val maxPanOffsetHorizontal: Length? = null,

    /**
     * @defaultValue none
     */
    val maxPanOffsetVertical: Length? = null,

    /**
     * @defaultValue none
     */
    val maxScaleFactor: Double? = null,

    /**
     * @defaultValue 300
     */
    val removeTransformAnimationDurationMs: Int = 300,

    /**
     * @defaultValue true
     */
    val removeTransformOnNavigation: Boolean = true,

) {
    /**
     * Writes exactly five fields but neither brace of the enclosing object, so the caller must
     * call writeStartObject before this and writeEndObject after it.
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        // An unset offset is written as an explicit null field rather than omitted, and parse maps
        // it back to null.
        if (this.maxPanOffsetHorizontal != null) {
            generator.writeFieldName("maxPanOffsetHorizontal")
            // Each Length is nested as its own object, and writeTo fills in its fields between
            // these start and end calls.
            generator.writeStartObject()
            this.maxPanOffsetHorizontal.writeTo(generator)
            generator.writeEndObject()
        } else generator.writeNullField("maxPanOffsetHorizontal")
        if (this.maxPanOffsetVertical != null) {
            generator.writeFieldName("maxPanOffsetVertical")
            generator.writeStartObject()
            this.maxPanOffsetVertical.writeTo(generator)
            generator.writeEndObject()
        } else generator.writeNullField("maxPanOffsetVertical")
        if (this.maxScaleFactor != null) {
            generator.writeFieldName("maxScaleFactor")
            generator.writeNumber(this.maxScaleFactor)
        } else generator.writeNullField("maxScaleFactor")
        generator.writeFieldName("removeTransformAnimationDurationMs")
        generator.writeNumber(this.removeTransformAnimationDurationMs)
        generator.writeFieldName("removeTransformOnNavigation")
        generator.writeBoolean(this.removeTransformOnNavigation)
    }

    companion object {
        /**
         * Throws IOException when a pan offset is present but is not a JSON object.
         */
        @Throws(IOException::class)
        fun parse(node: ObjectNode): ReaderViewTransformManagerOptions {
            val maxPanOffsetHorizontalNode = node.get("maxPanOffsetHorizontal")
            // An absent key and a JSON null both give null here. Any other non-object value, such
            // as a number, is rejected before Length.parse is called.
            val maxPanOffsetHorizontal = if (maxPanOffsetHorizontalNode == null || maxPanOffsetHorizontalNode.isNull) null else {
                if (maxPanOffsetHorizontalNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing Length. Actual: $maxPanOffsetHorizontalNode")
                }
                Length.parse(maxPanOffsetHorizontalNode)
            }
            val maxPanOffsetVerticalNode = node.get("maxPanOffsetVertical")
            val maxPanOffsetVertical = if (maxPanOffsetVerticalNode == null || maxPanOffsetVerticalNode.isNull) null else {
                if (maxPanOffsetVerticalNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing Length. Actual: $maxPanOffsetVerticalNode")
                }
                Length.parse(maxPanOffsetVerticalNode)
            }
            val maxScaleFactorNode = node.get("maxScaleFactor")
            val maxScaleFactor = if (maxScaleFactorNode == null || maxScaleFactorNode.isNull) null else {
                // asDouble coerces values that are not numbers instead of failing, so no type
                // error is raised here.
                maxScaleFactorNode.asDouble()
            }
            val removeTransformAnimationDurationMsNode = node.get("removeTransformAnimationDurationMs")
            // Only an absent key falls back to 300. Any node that is present goes through asInt,
            // so {"removeTransformAnimationDurationMs": 150} gives 150.
            val removeTransformAnimationDurationMs = if (removeTransformAnimationDurationMsNode === null) 300 else {
                removeTransformAnimationDurationMsNode.asInt()
            }
            val removeTransformOnNavigationNode = node.get("removeTransformOnNavigation")
            // Only an absent key falls back to true. A present node goes through asBoolean, so
            // {"removeTransformOnNavigation": false} gives false.
            val removeTransformOnNavigation = if (removeTransformOnNavigationNode === null) true else {
                removeTransformOnNavigationNode.asBoolean()
            }
            return ReaderViewTransformManagerOptions(
                maxPanOffsetHorizontal = maxPanOffsetHorizontal,
                maxPanOffsetVertical = maxPanOffsetVertical,
                maxScaleFactor = maxScaleFactor,
                removeTransformAnimationDurationMs = removeTransformAnimationDurationMs,
                removeTransformOnNavigation = removeTransformOnNavigation
            )
        }
    }

}
