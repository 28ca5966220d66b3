/*
 * Maps the target node types to the integers used on the JSON wire, looking them up through a map
 * built lazily on the first parse.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

public enum class EngineEventTargetNodeType(
    public val value: Int
) {
    UNKNOWN(0),
    XML_ELEMENT(1),
    SYNC_MEDIA_XML_ELEMENT(101);

    public fun serialize(generator: JsonGenerator) {
        generator.writeNumber(this.value)
    }

    public companion object {
        private val valueMapper: Map<Int, EngineEventTargetNodeType> by lazy {
            HashMap<Int, EngineEventTargetNodeType>().apply {
                for (value in EngineEventTargetNodeType.values()) {
                    put(value.value, value)
                }
            }
        }

        /**
         * asInt also reads numeric text, so "101" gives SYNC_MEDIA_XML_ELEMENT. A null or
         * non-numeric node becomes 0 and so UNKNOWN.
         */
        public fun parse(node: JsonNode): EngineEventTargetNodeType =
            this@Companion.valueMapper[node.asInt()] ?: throw IOException("JsonParser: Unexpected enum value for EngineEventTargetNodeType: '$node'")
    }
}
