/*
 * Pairs a style property with the string values it is matched against, read from and written to
 * JSON; both fields are required when parsing, and the property goes through
 * FragmentableElementsOptionStyleRuleProperty.parse.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

public data class FragmentableElementsOptionStyleRule (
    public val property: FragmentableElementsOptionStyleRuleProperty,
    public val values: List<String>,
) {
    internal companion object {
        /**
         * Each element of 'values' becomes its text form, so a number 3 gives "3"; a scalar in
         * place of an array yields an empty list rather than an error.
         */
        @Throws(IOException::class)
        fun parse(node: ObjectNode) = FragmentableElementsOptionStyleRule(
            property = FragmentableElementsOptionStyleRuleProperty.parse(node.get("property") ?: throw IOException("JsonParser: Property missing when parsing FragmentableElementsOptionStyleRule: 'property'")),
            values = node.get("values")?.map { it.asText() } ?: throw IOException("JsonParser: Property missing when parsing FragmentableElementsOptionStyleRule: 'values'"),
        )
    }

    /**
     * Writes the two fields without braces; FragmentableElementsOptions wraps each rule in
     * writeStartObject and writeEndObject.
     */
    @Throws(IOException::class)
    public fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("property")
        property.serialize(generator)
        generator.writeFieldName("values")
        generator.writeStartArray()
        for (value in values) {
            generator.writeString(value)
        }
        generator.writeEndArray()
    }
}
