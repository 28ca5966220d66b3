package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode

import java.io.IOException

/**
* The type of the duration for a synchronized media segment.
*/

public enum class SyncMediaSegmentDurationType(public val value: String) {
    /**
    * A segment with a fixed duration.
    */
    FIXED("FIXED"),
    /**
    * The duration type of the segment is unknown.
    */
    UNKNOWN("UNKNOWN");

    /**
     * Writes the wire string, which is the same as the constant name.
     */
    public fun serialize(generator: JsonGenerator) {
        generator.writeString(value)
    }

    public companion object {
        /**
         * Lookup from wire string to constant, built once on first use.
         */
        private val valueMapper: Map<String, SyncMediaSegmentDurationType> by lazy {
            val map = HashMap<String, SyncMediaSegmentDurationType>()
            SyncMediaSegmentDurationType.values().forEach { map[it.value] = it }
            map
        }

        public fun parse(node: JsonNode): SyncMediaSegmentDurationType {
            // asText() turns non-text nodes into text, so a number or a nested object will not
            // match any value and is rejected below. Matching is case-sensitive.
            val enumValue = valueMapper[node.asText()]
            if (enumValue == null) {
                throw IOException("JsonParser: Unexpected enum value for SyncMediaSegmentDurationType: '${node}'")
            } else {
                return enumValue
            }
        }
    }

}
