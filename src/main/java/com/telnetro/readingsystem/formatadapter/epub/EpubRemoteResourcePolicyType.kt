/*
 * Lists the remote-resource policy choices, each tied to the exact string used for it in JSON, and
 * maps between the two in both directions.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

enum class EpubRemoteResourcePolicyType(val value: String) {
    DENY_ALL("DENY_ALL"),
    WHITELIST("WHITELIST"),
    ALLOW_ALL("ALLOW_ALL");

    fun serialize(generator: JsonGenerator) {
        generator.writeString(value)
    }

    companion object {
        /**
         * Built once, on the first parse call.
         */
        private val valueMapper: Map<String, EpubRemoteResourcePolicyType> by lazy {
            val mapper = HashMap<String, EpubRemoteResourcePolicyType>()
            for (value in EpubRemoteResourcePolicyType.values()) {
                mapper[value.value] = value
            }
            mapper
        }

        /**
         * Matching is exact and case-sensitive: "ALLOW_ALL" gives ALLOW_ALL, while "allow_all"
         * throws IOException.
         */
        fun parse(node: JsonNode): EpubRemoteResourcePolicyType {
            return valueMapper[node.asText()]
                ?: throw IOException("JsonParser: Unexpected enum value for EpubRemoteResourcePolicyType: \'$node\'")
        }
    }
}
