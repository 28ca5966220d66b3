/*
 * Names what one position on a content timeline counts, such as characters or pages. Each unit
 * maps to and from a JSON string that is identical to its constant name.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

/**
 * Unit of the content position timeline. Describes what a content position represents.
 */
enum class ContentPositionTimelineUnit(val value: String) {
    CHARACTERS("CHARACTERS"),
    DOCUMENTS("DOCUMENTS"),
    PAGES("PAGES"),
    WORDS("WORDS");

    fun serialize(generator: JsonGenerator) {

        generator.writeString(value)
    }

    companion object {

        /**
         * The map is built once, on first use. Lookups match the exact string, so they are
         * case-sensitive.
         */
        private val valueMapper: Map<String, ContentPositionTimelineUnit> by lazy {
            val map = HashMap<String, ContentPositionTimelineUnit>()
            for (instance in values()) {
                map[instance.value] = instance
            }
            map
        }

        fun parse(node: JsonNode): ContentPositionTimelineUnit {
            // asText turns a non-text node into text, so a number node such as 5 becomes "5",
            // finds no entry, and throws.
            return valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for ContentPositionTimelineUnit: '$node'")
        }

    }
}
