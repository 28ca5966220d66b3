package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Options for controlling the behavior when navigating to a specific location
 * @param setReadingPositionToVisibleRangeStart Whether to set the current reading position to the start of the range that is visible in the view.
 */
data class ReaderViewGotoOptions(
    val setReadingPositionToVisibleRangeStart: Boolean = false
) {
    /**
     * @hide
     */
    companion object {
        fun parse(node: ObjectNode): ReaderViewGotoOptions {
            // A missing member gives false, the same default as the constructor.
            val setReadingPositionToVisibleRangeStartNode = node.get("setReadingPositionToVisibleRangeStart")
            val setReadingPositionToVisibleRangeStart: Boolean
            if (setReadingPositionToVisibleRangeStartNode == null) {
                setReadingPositionToVisibleRangeStart = false
            } else {
                // asBoolean does not reject other types: a non-boolean node such as a string or
                // number is coerced rather than throwing, so this parse never fails.
                setReadingPositionToVisibleRangeStart = setReadingPositionToVisibleRangeStartNode.asBoolean()
            }
            return ReaderViewGotoOptions(setReadingPositionToVisibleRangeStart)
        }
    }

    /**
     * @hide
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        // Serialize child 'setReadingPositionToVisibleRangeStart'
        generator.writeFieldName("setReadingPositionToVisibleRangeStart")
        // Always written, even when false, so a parse of this output gives back an equal value.
        generator.writeBoolean(setReadingPositionToVisibleRangeStart)
    }
}
