/*
 * Lists the renderer kinds with the string each one uses on the wire, and converts between that
 * string and the constant.
 */
package com.telnetro.nativebridge.message.view

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode

import java.io.IOException

enum class RendererType(val value: String) {
    FLIP_BOOK("FLIP_BOOK"),
    SINGLE_DOCUMENT_SCROLL("SINGLE_DOCUMENT_SCROLL"),
    SINGLE_PAGE_SWIPE("SINGLE_PAGE_SWIPE"),
    SPREAD_SWIPE("SPREAD_SWIPE"),
    STACK("STACK");
    
    companion object {
        // Maps each serialized value to its enum constant, built on first use.
        private val valueMapper by lazy {
            val result = HashMap<String, RendererType>()
            for (item in values()) {
                result[item.value] = item
            }
            result
        }
        
        @Throws(IOException::class)
        fun parse(node: JsonNode): RendererType {
            // Looks up the node's text, so "STACK" returns STACK, while any other text throws
            // IOException. The match is case-sensitive, so "stack" also throws.
            return valueMapper[node.asText()]
                ?: throw IOException("JsonParser: Unexpected enum value for RendererType: '$node'")
        }
    }

    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        // Writes a bare string value, so the caller must already have written the field name, as
        // RendererConfiguration.serialize does.
        generator.writeString(value)
    }
}
