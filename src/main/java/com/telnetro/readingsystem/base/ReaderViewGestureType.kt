/*
 * Lists the two reader gesture kinds and converts each to and from a JSON string whose text
 * matches the constant name. parse looks up the node's text in a map built on first use, and
 * serialize writes the value string.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

/**
 * Defines possible reader view gestures
 */
enum class ReaderViewGestureType(val value:String) {
    PAN_ZOOM("PAN_ZOOM"),
    SWIPE_NAVIGATION("SWIPE_NAVIGATION"),
    ;

    /**
     * @hide
     */
    companion object {
        // Lookup from serialized value to enum constant, built on first use
        private val valueMapper: Map<String, ReaderViewGestureType> by lazy {
            // The map is keyed by value rather than the constant name, so the JSON form stays the
            // same as long as value does.
            val map = HashMap<String, ReaderViewGestureType>()
            for (type in values()) {
                map[type.value] = type
            }
            map
        }

        @Throws(IOException::class)
        fun parse(node: JsonNode): ReaderViewGestureType {
            // asText renders non-text nodes as text, so a number 5 becomes "5", matches no entry,
            // and throws.
            return valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for ReaderViewGestureType: '$node'")
        }
    }

    /**
     * @hide
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeString(value)
    }
}
