/*
 * Maps the two event target object types to their JSON string values; serialize writes them and
 * parse looks them up through a lazily built map.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

public enum class EngineEventTargetObjectType(
    public val value: String
) {
    ENGINE_EVENT_TARGET("ENGINE_EVENT_TARGET"),
    SYNC_MEDIA_SEGMENT_TARGET("SYNC_MEDIA_SEGMENT_TARGET");

    public fun serialize(generator: JsonGenerator) {
        generator.writeString(this.value)
    }

    public companion object {
        private val valueMapper: Map<String, EngineEventTargetObjectType> by lazy {
            HashMap<String, EngineEventTargetObjectType>().apply {
                for (value in EngineEventTargetObjectType.values()) {
                    put(value.value, value)
                }
            }
        }

        /**
         * Matching on the text is exact and case-sensitive, so an unknown string or a JSON null
         * throws IOException.
         */
        public fun parse(node: JsonNode): EngineEventTargetObjectType =
            this@Companion.valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for EngineEventTargetObjectType: '$node'")
    }
}
