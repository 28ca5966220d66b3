/*
 * Wraps a required, ordered list of pattern rules and maps it to and from JSON. Each element is
 * parsed and written by the rule type itself.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class OrphanTextPatternOptions(

    val rules: List<OrphanTextPatternOptionsRule>
) {

    companion object {
        @Throws(IOException::class)
        fun parse(objectNode: ObjectNode): OrphanTextPatternOptions {
            return OrphanTextPatternOptions(
                rules = objectNode.get("rules")?.map {
                    // One non-object element, such as a string in the array, aborts the whole
                    // parse.
                    if (it !is ObjectNode) {
                        throw IOException("JsonParser: Expected an object when parsing OrphanTextPatternOptionsRule. Actual: ${it}")
                    }
                    OrphanTextPatternOptionsRule.parse(it)
                } ?: throw IOException("JsonParser: Property missing when parsing OrphanTextPatternOptions: 'rules'")
            )
        }
    }

    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        // Writes only a field into an object the caller has opened. An empty list still produces
        // an empty array.
        generator.writeFieldName("rules")

        generator.writeStartArray()

        for (item in rules) {
            generator.writeStartObject()
            item.serialize(generator)
            generator.writeEndObject()
        }

        generator.writeEndArray()
    }
}
