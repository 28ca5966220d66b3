/*
 * Pairs a list of preserved text alignments with a default alignment, and maps both to and from
 * JSON, delegating each element to TextAlignment.parse and TextAlignment.serialize. serialize
 * writes bare fields into an object the caller has opened.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class PublicationStyleTextAlignmentOptions(
    val preserved: List<TextAlignment>,
    val defaultAlignment: TextAlignment
) {


    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): PublicationStyleTextAlignmentOptions {
            // JsonNode is iterable, so an array is mapped element by element, while a scalar value
            // has no elements and yields an empty list instead of an error.
            val parsedPreserved: List<TextAlignment> = ((node.get("preserved") ?: throw IOException("JsonParser: Property missing when parsing PublicationStyleTextAlignmentOptions: 'preserved'")).map { TextAlignment.parse(it) })
            val parsedDefaultAlignment: TextAlignment = (TextAlignment.parse(node.get("defaultAlignment") ?: throw IOException("JsonParser: Property missing when parsing PublicationStyleTextAlignmentOptions: 'defaultAlignment'")))
            return PublicationStyleTextAlignmentOptions(parsedPreserved, parsedDefaultAlignment)
        }
    }

    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        // Always written as a JSON array, so an empty list comes out as [] and parses back to an
        // empty list.
        generator.writeFieldName("preserved")

        run {
            generator.writeStartArray()
            for (item in preserved) {
                item.serialize(generator)
            }
            generator.writeEndArray()
        }

        generator.writeFieldName("defaultAlignment")

        run {
            defaultAlignment.serialize(generator)
        }
    }
}
