/*
 * Lists the envelope kinds, each mapped to an identical JSON string. serialize writes that string
 * as a bare value, and parse looks it up in a map built on first use.
 */
package com.telnetro.nativebridge.message

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

enum class NativeEnvelopeType(val value: String) {
    BRIDGE_READY("BRIDGE_READY"),
    NOTIFICATION("NOTIFICATION"),
    REQUEST("REQUEST"),
    RESPONSE_SUCCESS("RESPONSE_SUCCESS"),
    RESPONSE_ERROR("RESPONSE_ERROR");

    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeString(value)
    }
    companion object {
        private val valueMapper by lazy {
            values().associateBy { item -> item.value }
        }
        @Throws(IOException::class)
        fun parse(node: JsonNode): NativeEnvelopeType {
            // The lookup is exact and case-sensitive, so "REQUEST" gives REQUEST while "request"
            // throws an IOException quoting the raw node.
            return valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for NativeEnvelopeType: '$node'")
        }
    }
}
