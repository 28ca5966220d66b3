/*
 * Holds three boolean switches for EPUB content blocks and converts them to and from JSON with
 * Jackson. serialize writes the fields into an object the caller has already opened, and the
 * companion parse reads them back, so a written value round-trips.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

public data class EpubContentBlockOptions(
    public val disableDefaultAttributeFiltering: Boolean = false,
    public val includeMathMlContentBlocks: Boolean = false,
    public val includePreContentBlocks: Boolean = false
) {
    /**
     * Writes all three fields on every call, false values included, but no start or end object
     * token, so the caller must wrap it.
     */
    public fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("disableDefaultAttributeFiltering")
        generator.writeBoolean(this.disableDefaultAttributeFiltering)
        generator.writeFieldName("includeMathMlContentBlocks")
        generator.writeBoolean(this.includeMathMlContentBlocks)
        generator.writeFieldName("includePreContentBlocks")
        generator.writeBoolean(this.includePreContentBlocks)
    }

    public companion object {
        public fun parse(node: ObjectNode): EpubContentBlockOptions {
            val disableDefaultAttributeFilteringNode = node["disableDefaultAttributeFiltering"]
            // A missing key gives null from the lookup and falls back to false; for example
            // {"includePreContentBlocks": true} parses to (false, false, true).
            val disableDefaultAttributeFiltering: Boolean = disableDefaultAttributeFilteringNode?.asBoolean() ?: false
            val includeMathMlContentBlocksNode = node["includeMathMlContentBlocks"]
            val includeMathMlContentBlocks: Boolean = includeMathMlContentBlocksNode?.asBoolean() ?: false
            val includePreContentBlocksNode = node["includePreContentBlocks"]
            val includePreContentBlocks: Boolean = includePreContentBlocksNode?.asBoolean() ?: false
            return EpubContentBlockOptions(disableDefaultAttributeFiltering, includeMathMlContentBlocks, includePreContentBlocks)
        }
    }
}
