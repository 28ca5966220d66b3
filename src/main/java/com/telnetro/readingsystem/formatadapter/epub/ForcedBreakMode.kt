/*
 * Maps five forced-break keywords to enum constants by their exact lowercase string, reading a
 * JSON node's text through a lookup table and writing each constant back as its bare string.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

public enum class ForcedBreakMode(public val value: String) {
    PAGE("page"),
    LEFT("left"),
    RIGHT("right"),
    RECTO("recto"),
    VERSO("verso");

    internal companion object {
        private val valueMapper by lazy {
            values().associateBy { it.value }
        }

        /**
         * Matching is case-sensitive, so "Page" fails, and the error message quotes the raw node.
         */
        @Throws(IOException::class)
        fun parse(node: JsonNode) = valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for ForcedBreakMode: '$node'")
    }

    @Throws(IOException::class)
    public fun serialize(generator: JsonGenerator) {
        generator.writeString(value)
    }
}
