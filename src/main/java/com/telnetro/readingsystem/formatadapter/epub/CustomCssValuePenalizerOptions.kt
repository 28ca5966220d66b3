/*
 * Groups three lists of penalizer rules, for fragmentation, orphans and widows, and moves them
 * between Jackson JSON and Kotlin objects. serialize writes each list as a named array of objects,
 * and the caller must already have an object open to receive the field names. parse reads the same
 * three keys from an ObjectNode and turns a missing key into an empty list, so serialize and parse
 * round-trip.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class CustomCssValuePenalizerOptions(
    val fragmentation: List<CustomCssValuePenalizerRule> = listOf(),
    val orphans: List<CustomCssValuePenalizerRule> = listOf(),
    val widows: List<CustomCssValuePenalizerRule> = listOf()
) {
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("fragmentation")
        generator.writeStartArray()
        // The loop opens and closes a separate object around each rule's output, so the rule
        // itself writes only its fields.
        fragmentation.forEach {
            generator.writeStartObject()
            it.serialize(generator)
            generator.writeEndObject()
        }
        generator.writeEndArray()

        generator.writeFieldName("orphans")
        generator.writeStartArray()
        orphans.forEach {
            generator.writeStartObject()
            it.serialize(generator)
            generator.writeEndObject()
        }
        generator.writeEndArray()

        generator.writeFieldName("widows")
        generator.writeStartArray()
        widows.forEach {
            generator.writeStartObject()
            it.serialize(generator)
            generator.writeEndObject()
        }
        generator.writeEndArray()
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): CustomCssValuePenalizerOptions {
            // An absent key yields an empty list, but any non-object element stops the whole
            // parse. For example, [{...}, 3] throws IOException on the 3.
            val fragmentation = node.get("fragmentation")?.map {
                if (it !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing CustomCssValuePenalizerRule. Actual: $it")
                }
                CustomCssValuePenalizerRule.parse(it)
            } ?: listOf()
            val orphans = node.get("orphans")?.map {
                if (it !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing CustomCssValuePenalizerRule. Actual: $it")
                }
                CustomCssValuePenalizerRule.parse(it)
            } ?: listOf()
            val widows = node.get("widows")?.map {
                if (it !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing CustomCssValuePenalizerRule. Actual: $it")
                }
                CustomCssValuePenalizerRule.parse(it)
            } ?: listOf()

            return CustomCssValuePenalizerOptions(
                fragmentation = fragmentation,
                orphans = orphans,
                widows = widows
            )
        }
    }
}
