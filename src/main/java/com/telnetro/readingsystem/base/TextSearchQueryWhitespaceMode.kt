/*
 * Lists the whitespace modes a search query accepts. Each constant is written to JSON as its
 * string value and read back by looking that string up in a map that is built lazily. Any string
 * outside the map makes parse throw IOException.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode

import java.io.IOException

public enum class TextSearchQueryWhitespaceMode(public val value: String) {
    COLLAPSE("COLLAPSE"),
    IGNORE("IGNORE");

    public fun serialize(generator: JsonGenerator) {
        generator.writeString(value)
    }

    public companion object {
        /**
         * Built once, on the first parse call, and keyed by each constant's value, so changing a
         * value string changes which JSON text is accepted.
         */
        private val valueMapper: Map<String, TextSearchQueryWhitespaceMode> by lazy {
            val valueMap: MutableMap<String, TextSearchQueryWhitespaceMode> =
                    mutableMapOf()
            values().forEach { enumValue -> valueMap[enumValue.value] = enumValue }

            return@lazy valueMap
        }

        public fun parse(node: JsonNode): TextSearchQueryWhitespaceMode {
            return TextSearchQueryWhitespaceMode.valueMapper[node.asText()] ?:
                    throw IOException("JsonParser: Unexpected enum value for TextSearchQueryWhitespaceMode: \'$node\'")
        }
    }
}
