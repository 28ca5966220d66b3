/*
 * Lists how a search result may be widened. Each constant is written to JSON as its string value
 * and read back through a lookup map that is built lazily. Unknown text throws IOException instead
 * of falling back to a default.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode

import java.io.IOException

public enum class TextSearchResultExpandMode(public val value: String) {
    NO_EXPAND("NO_EXPAND"),
    EXPAND_TO_WORD_BOUNDARY("EXPAND_TO_WORD_BOUNDARY"),
    EXPAND_TO_CONTENT_BLOCK_BOUNDARY("EXPAND_TO_CONTENT_BLOCK_BOUNDARY");

    public fun serialize(generator: JsonGenerator) {
        generator.writeString(value)
    }

    public companion object {
        /**
         * Filled from values() on first use, mapping each value string to its constant.
         */
        private val valueMapper: Map<String, TextSearchResultExpandMode> by lazy {
            val valueMap: MutableMap<String, TextSearchResultExpandMode> =
                    mutableMapOf()
            values().forEach { enumValue -> valueMap[enumValue.value] = enumValue }

            return@lazy valueMap
        }

        public fun parse(node: JsonNode): TextSearchResultExpandMode {
            // A non-text node is matched by its asText() form; for example, the number 1 becomes
            // "1", matches no key and throws.
            return TextSearchResultExpandMode.valueMapper[node.asText()] ?:
                    throw IOException("JsonParser: Unexpected enum value for TextSearchResultExpandMode: \'$node\'")
        }
    }
}
