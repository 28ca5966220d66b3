/*
 * Converts the two page-turning directions to and from JSON strings. serialize writes the
 * constant's string, and parse looks up the node's text in a string-to-constant map, throwing
 * IOException when nothing matches.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

/**
 * Page turning direction for a view.
 */
enum class ReaderViewPageProgressionDirection(val value: String) {
    LTR("LTR"),
    RTL("RTL");

    // MARK: - Serialization

    fun serialize(generator: JsonGenerator) {
        generator.writeString(this.value)
    }

    companion object {
        /**
         * Built once, on first use, keyed by each constant's value.
         */
        private val valueMapper: Map<String, ReaderViewPageProgressionDirection> by lazy {
            val result: MutableMap<String, ReaderViewPageProgressionDirection> = mutableMapOf()
            values().forEach { value ->
                result[value.value] = value
            }

            result
        }

        fun parse(node: JsonNode): ReaderViewPageProgressionDirection {
            // Matching is exact and case-sensitive, so "ltr" reaches the throw below.
            val value = valueMapper[node.asText()]

            value?.let { matchedValue ->
                return matchedValue
            }
            throw IOException("JsonParser: Unexpected enum value for ReaderViewPageProgressionDirection: '${node}'")
        }
    }
}
