/*
 * Reads and writes the fragmentation options as JSON fields. parse requires only allowByDefault,
 * uses an empty list for each of the three lists that is absent, and turns each blacklisted style
 * entry into a FragmentableElementsOptionStyleRule. serialize always writes all four fields, empty
 * arrays included, so its output never depends on parse defaults. Like the other option types, it
 * writes fields only and expects the caller to open and close the enclosing object.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Options to control how the epub publication content is divided into fragmentable elements.
 */
public data class FragmentableElementsOptions (
    public val allowByDefault: Boolean,
    public val blacklistSelectors: List<String> = emptyList(),
    public val blacklistStyles: List<FragmentableElementsOptionStyleRule> = emptyList(),
    public val whitelistSelectors: List<String> = emptyList(),
) {
    internal companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode) = FragmentableElementsOptions(
            allowByDefault = node.get("allowByDefault")?.asBoolean() ?: throw IOException("JsonParser: Property missing when parsing FragmentableElementsOptions: 'allowByDefault'"),
            blacklistSelectors = node.get("blacklistSelectors")?.map { it.asText() } ?: emptyList(),
            blacklistStyles = node.get("blacklistStyles")?.map {
                // The rule parser takes an ObjectNode, so a string or number inside
                // blacklistStyles is rejected here, with the offending node in the message.
                if (it !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing FragmentableElementsOptionStyleRule. Actual: $it")
                }
                FragmentableElementsOptionStyleRule.parse(it)
            } ?: emptyList(),
            whitelistSelectors = node.get("whitelistSelectors")?.map { it.asText() } ?: emptyList(),
        )
    }

    @Throws(IOException::class)
    public fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("allowByDefault")
        generator.writeBoolean(allowByDefault)
        generator.writeFieldName("blacklistSelectors")
        generator.writeStartArray()
        for (value in blacklistSelectors) {
            generator.writeString(value)
        }
        generator.writeEndArray()
        generator.writeFieldName("blacklistStyles")
        generator.writeStartArray()
        for (value in blacklistStyles) {
            // Rule serialize emits fields only, so each rule needs its own object braces inside
            // the array.
            generator.writeStartObject()
            value.serialize(generator)
            generator.writeEndObject()
        }
        generator.writeEndArray()
        generator.writeFieldName("whitelistSelectors")
        generator.writeStartArray()
        for (value in whitelistSelectors) {
            generator.writeString(value)
        }
        generator.writeEndArray()
    }
}
