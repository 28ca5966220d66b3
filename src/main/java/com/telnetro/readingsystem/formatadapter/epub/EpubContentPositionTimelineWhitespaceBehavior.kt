/*
 * Enumerates whitespace behaviors, each tied to the JSON string held in value; serialize writes
 * that string and parse resolves it back through a lazily built map.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

public enum class EpubContentPositionTimelineWhitespaceBehavior(public val value: String) {
    COLLAPSE("COLLAPSE"),
    PRESERVE("PRESERVE"),
    IGNORE("IGNORE");

    public fun serialize(generator: JsonGenerator) {
        generator.writeString(this.value)
    }

    public companion object {
        // Lookup from serialized value to enum constant, built on first use.
        private val valueMapper: Map<String, EpubContentPositionTimelineWhitespaceBehavior> by lazy {
            val map = HashMap<String, EpubContentPositionTimelineWhitespaceBehavior>()
            for (behavior in EpubContentPositionTimelineWhitespaceBehavior.values()) {
                map[behavior.value] = behavior
            }
            map
        }

        public fun parse(node: JsonNode): EpubContentPositionTimelineWhitespaceBehavior {
            // Matching is exact and case-sensitive, so "collapse", or a non-text node such as 1
            // whose text is "1", finds no entry and reaches the IOException below.
            val behavior = valueMapper[node.asText()]
            if(null != behavior) {
                return behavior
            }
            // The message embeds the node's JSON form, so a text value shows up with its quotes.
            throw IOException("JsonParser: Unexpected enum value for EpubContentPositionTimelineWhitespaceBehavior: '$node'")
        }
    }
}
