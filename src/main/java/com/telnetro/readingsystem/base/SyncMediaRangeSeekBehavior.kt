package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode

import java.io.IOException

/**
 * Describes how the playback range will be updated when the synchronized media seeks to a new position.
 */
public enum class SyncMediaRangeSeekBehavior(public val value: String) {
    /**
     * The range will always be removed when seeking somewhere.
     */
    ALWAYS_REMOVE_RANGE("ALWAYS_REMOVE_RANGE"),
    /**
     * The range will be removed when seeking outside the range.
     */
    REMOVE_IF_OUTSIDE_RANGE("REMOVE_IF_OUTSIDE_RANGE"),
    /**
     * Seeking is clamped to the playback range.
     */
    CLAMP_TO_RANGE("CLAMP_TO_RANGE");

    /**
     * Emits only the string value. Field naming is the caller's responsibility.
     */
    fun serialize(generator: JsonGenerator) {
        generator.writeString(this.value)
    }

    internal companion object {

        /**
         * The map is built lazily once, then shared by every later parse call.
         */
        private val valueMapper: Map<String, SyncMediaRangeSeekBehavior> by lazy(SeekBehaviorValueMapInitializer)

        /**
         * An unknown or differently cased string throws IOException. The message includes the raw
         * node, quotes included for text nodes.
         */
        fun parse(node: JsonNode): SyncMediaRangeSeekBehavior {
            return valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for SyncMediaRangeSeekBehavior: '${node}'")
        }
    }
}
