/*
 * Lists the page count estimation algorithm kinds, each tied to the string used for it in JSON,
 * and converts a kind to and from that string.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

enum class EpubPageCountEstimationAlgorithmType(val value: String) {
    FILE_SIZE("FILE_SIZE"),
    CHARACTERS("CHARACTERS");

    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeString(value)
    }

    companion object {
        /**
         * Built once on first use, this maps each constant's string to the constant.
         */
        private val valueMapper: Map<String, EpubPageCountEstimationAlgorithmType> by lazy {
            val mapper = HashMap<String, EpubPageCountEstimationAlgorithmType>()
            for (item in EpubPageCountEstimationAlgorithmType.values()) {
                mapper[item.value] = item
            }
            mapper
        }

        @Throws(IOException::class)
        fun parse(node: JsonNode): EpubPageCountEstimationAlgorithmType {
            // The lookup is exact and case sensitive: "CHARACTERS" gives CHARACTERS, while
            // "characters" is absent and throws.
            val value = valueMapper[node.asText()]
            if (value == null) {
                throw IOException("JsonParser: Unexpected enum value for EpubPageCountEstimationAlgorithmType: '$node'")
            }
            return value
        }
    }
}
