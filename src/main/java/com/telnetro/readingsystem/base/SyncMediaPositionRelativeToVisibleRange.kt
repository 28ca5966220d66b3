package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

/**
 * Position of a time position relative to the visible range of the reader view.
 */
public enum class SyncMediaPositionRelativeToVisibleRange(public val value: String) {
    /**
     * The time position is within the visible range
     */
    VISIBLE("VISIBLE"),

    /**
     * The time position is within the next reading order element
     */
    NEXT("NEXT"),

    /**
     * The time position is within the previous reading order element
     */
    PREVIOUS("PREVIOUS"),
    /**
     * The time position is after the next reading order element
     */
    AFTER_NEXT("AFTER_NEXT"),

    /**
     * The time position is before the previous reading order element
     */
    BEFORE_PREVIOUS("BEFORE_PREVIOUS"),

    /**
     * The time position is not within any reading order document.
     */
    NO_MATCHING_DOCUMENT("NO_MATCHING_DOCUMENT");

    /**
     * Writes the bare string value; the enclosing field name must already be written.
     */
    public fun serialize(generator: JsonGenerator) {
        generator.writeString(this.value)
    }

    public companion object {
        /**
         * Built lazily on first parse and keyed by value, so renaming a constant without changing
         * its value keeps the JSON form the same.
         */
        private val valueMapper: Map<String, SyncMediaPositionRelativeToVisibleRange> by lazy {
            val map = HashMap<String, SyncMediaPositionRelativeToVisibleRange>()
            entries.forEach {
                map[it.value] = it
            }

            return@lazy map
        }

        /**
         * Lookup is exact and case-sensitive; any unmatched text throws IOException. No entry is
         * used as a fallback, not even NO_MATCHING_DOCUMENT.
         */
        public fun parse(node: JsonNode): SyncMediaPositionRelativeToVisibleRange {
            return valueMapper[node.asText()]
                ?: throw IOException("JsonParser: Unexpected enum value for SyncMediaPositionRelativeToVisibleRange: '${node}'")
        }
    }
}
