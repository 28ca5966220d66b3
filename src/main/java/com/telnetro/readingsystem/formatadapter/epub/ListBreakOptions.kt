/*
 * Holds optional orphan and widow penalty rules for list items and converts them between a Jackson
 * object node and streamed JSON fields. Parsing hands each present property to the rule's own
 * parser. Serializing writes fields into an object the caller has already opened, and wraps each
 * rule's fields in braces of its own.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Options for controlling the layout behavior of not having at least a certain number of list items on page when there are break opportunities between list items
 */
data class ListBreakOptions (
    val orphans: ListBreakOptionsPenaltyRule? = null,

    val widows: ListBreakOptionsPenaltyRule? = null
) {

    companion object {
        @Throws(IOException::class)
        fun parse(objectNode: ObjectNode): ListBreakOptions {
            return ListBreakOptions(
                orphans = objectNode.get("orphans")?.let {
                    // A key set to JSON null gives a NullNode rather than Kotlin null, so it
                    // reaches this check and fails instead of leaving the rule unset.
                    if (it !is ObjectNode) {
                        throw IOException("JsonParser: Expected an object when parsing ListBreakOptionsPenaltyRule. Actual: ${it}")
                    }
                    ListBreakOptionsPenaltyRule.parse(it)
                },

                widows = objectNode.get("widows")?.let {
                    if (it !is ObjectNode) {
                        throw IOException("JsonParser: Expected an object when parsing ListBreakOptionsPenaltyRule. Actual: ${it}")
                    }
                    ListBreakOptionsPenaltyRule.parse(it)
                }
            )
        }
    }

    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        // Unset rules are left out rather than written as null, so parsing the output gives back
        // the same nulls.
        orphans?.let {
            generator.writeFieldName("orphans")
            generator.writeStartObject();
            it.serialize(generator)
            generator.writeEndObject()
        }

        widows?.let {
            generator.writeFieldName("widows")
            generator.writeStartObject();
            it.serialize(generator)
            generator.writeEndObject()
        }
    }
}
