/*
 * Maps the CSS properties a custom CSS value penalizer rule can name to and from JSON strings:
 * serialize writes the lowercase CSS name, and parse looks the node's text up in a table built
 * once from every constant.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

/**
 * CSS properties whose values a custom CSS value penalizer rule looks at.
 */
enum class CustomCssValuePenalizerRuleProperties(val value: String) {
    MARGIN_TOP("margin-top"),
    MARGIN_BOTTOM("margin-bottom"),
    PADDING_TOP("padding-top"),
    PADDING_BOTTOM("padding-bottom"),
    FONT_SIZE("font-size"),
    LINE_HEIGHT("line-height");

    fun serialize(generator: JsonGenerator) {
        generator.writeString(value)
    }

    companion object {
        /**
         * Filled on the first parse, keyed by CSS name, so "font-size" finds FONT_SIZE.
         */
        private val valueMapper: Map<String, CustomCssValuePenalizerRuleProperties> by lazy {
            values().associateBy { it.value }
        }

        @Throws(IOException::class)
        fun parse(node: JsonNode): CustomCssValuePenalizerRuleProperties {
            // The lookup is exact, so "FONT-SIZE" throws IOException instead of matching.
            return valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for CustomCssValuePenalizerRuleProperties: '$node'")
        }
    }
}
