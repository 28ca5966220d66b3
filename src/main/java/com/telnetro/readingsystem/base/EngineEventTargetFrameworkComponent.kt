package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

/**
 * The wire value equals the constant name but is held in value, so renaming a constant does not
 * change the JSON as long as its value string stays.
 */
public enum class EngineEventTargetFrameworkComponent(
    public val value: String
) {
    APP_WINDOW("APP_WINDOW"),
    READER_DOCUMENT("READER_DOCUMENT"),
    READER_VIEW("READER_VIEW"),
    READER_VIEW_ANNOTATION("READER_VIEW_ANNOTATION");

    public fun serialize(generator: JsonGenerator) {
        generator.writeString(this.value)
    }

    public companion object {
        /**
         * Built on first use from all constants; adding a constant needs no change here.
         */
        private val valueMapper: Map<String, EngineEventTargetFrameworkComponent> by lazy {
            HashMap<String, EngineEventTargetFrameworkComponent>().apply {
                for (value in EngineEventTargetFrameworkComponent.values()) {
                    put(value.value, value)
                }
            }
        }

        /**
         * Any value not matching a constant exactly, including case differences, throws
         * IOException.
         */
        public fun parse(node: JsonNode): EngineEventTargetFrameworkComponent =
            this@Companion.valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for EngineEventTargetFrameworkComponent: '$node'")
    }
}
