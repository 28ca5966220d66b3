/*
 * Holds swipe-gesture settings and moves them to and from JSON under matching field names, with
 * absent fields falling back to the constructor defaults.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class ReaderViewSwipeNavigationGestureOptions(
    val pointerDragThresholdPx: Int = 32,
    val pointerTypes: PointerTypeOptions = PointerTypeOptions()
) {

    /**
     * Writes bare field pairs, so the caller must open and close the enclosing object; only the
     * nested pointerTypes object is opened here.
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("pointerDragThresholdPx")
        generator.writeNumber(pointerDragThresholdPx)
        generator.writeFieldName("pointerTypes")
        generator.writeStartObject()
        pointerTypes.serialize(generator)
        generator.writeEndObject()
    }

    companion object {

        @Throws(IOException::class)
        fun parse(node: ObjectNode): ReaderViewSwipeNavigationGestureOptions {
            val pointerDragThresholdPxJsonNode = node.get("pointerDragThresholdPx")
            // Only an absent key yields 32; JSON null or non-numeric text yields asInt's 0, while
            // the string "40" parses to 40.
            val pointerDragThresholdPx = pointerDragThresholdPxJsonNode?.asInt() ?: 32

            val pointerTypeOptionsJsonNode = node.get("pointerTypes")
            val pointerTypesParsed = when (pointerTypeOptionsJsonNode) {
                null -> {
                    PointerTypeOptions()
                }
                // Explicit JSON null arrives as a NullNode, so it throws here instead of
                // defaulting.
                !is ObjectNode -> {
                    throw IOException("JsonParser: Expected an object when parsing PointerTypeOptions. Actual: $pointerTypeOptionsJsonNode")
                }
                else -> {
                    PointerTypeOptions.parse(pointerTypeOptionsJsonNode)
                }
            }

            return ReaderViewSwipeNavigationGestureOptions(pointerDragThresholdPx, pointerTypesParsed)
        }
    }

}
