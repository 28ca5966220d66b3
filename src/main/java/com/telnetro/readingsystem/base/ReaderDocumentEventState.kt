/*
 * Enumerates the three processing states of a reader document event, each carrying the string used
 * for it in JSON. parse resolves that string through a lookup map, and serialize writes the same
 * string back out, so the two stay symmetric.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

enum class ReaderDocumentEventState(
    val value: String
) {
    NOT_PROCESSED("NOT_PROCESSED"),
    PROCESSED("PROCESSED"),
    DEFAULT_PREVENTED("DEFAULT_PREVENTED");


    companion object {
        /**
         * Built once, on the first parse call, from every constant keyed by its value string;
         * later calls reuse it.
         */
        private val valueMapper: Map<String, ReaderDocumentEventState> by lazy {
            val mapper: MutableMap<String, ReaderDocumentEventState> = HashMap()
            for (value in values()) {
                mapper.put(value.value, value)
            }
            return@lazy mapper
        }

        @Throws(IOException::class)
        fun parse(node: JsonNode): ReaderDocumentEventState {
            // The lookup is exact and case-sensitive, so "processed" fails while "PROCESSED"
            // resolves; an unknown value throws an IOException quoting the node.
            return (valueMapper.get(node.asText()) ?: throw IOException("JsonParser: Unexpected enum value for ReaderDocumentEventState: '" + node + "'"))
        }
    }

    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeString(value)
    }
}
