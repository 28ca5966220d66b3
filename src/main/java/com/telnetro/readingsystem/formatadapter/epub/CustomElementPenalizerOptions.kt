/*
 * Groups three lists of element penalty rules, for fragmentation, orphans and widows, and converts
 * them to and from Jackson JSON. serialize writes all three arrays every time, even when they are
 * empty. It wraps each rule in its own object because the rule's serialize writes only fields.
 * parse treats each key as optional, so a missing list becomes empty and comes back out as an
 * empty array. Any element that is not a JSON object aborts parsing with IOException.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class CustomElementPenalizerOptions(
    val fragmentation: List<CustomElementPenalizerRule> = emptyList(),
    val orphans: List<CustomElementPenalizerRule> = emptyList(),
    val widows: List<CustomElementPenalizerRule> = emptyList(),
) {
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("fragmentation")
        generator.writeStartArray()
        // Start and end object are required around each rule; without them the rule's field names
        // would be written straight into the array, and Jackson would reject them.
        fragmentation.forEach { rule ->
            generator.writeStartObject()
            rule.serialize(generator)
            generator.writeEndObject()
        }
        generator.writeEndArray()

        generator.writeFieldName("orphans")
        generator.writeStartArray()
        orphans.forEach { rule ->
            generator.writeStartObject()
            rule.serialize(generator)
            generator.writeEndObject()
        }
        generator.writeEndArray()

        generator.writeFieldName("widows")
        generator.writeStartArray()
        widows.forEach { rule ->
            generator.writeStartObject()
            rule.serialize(generator)
            generator.writeEndObject()
        }
        generator.writeEndArray()
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): CustomElementPenalizerOptions {
            // An absent key and an explicit null both give an empty list, the null because a null
            // node iterates no elements.
            val fragmentation = node["fragmentation"]?.map { fragmentationJsonNode ->
                if (fragmentationJsonNode is ObjectNode) {
                    CustomElementPenalizerRule.parse(fragmentationJsonNode)
                } else {
                    throw IOException("JsonParser: Expected an object when parsing CustomElementPenalizerRule. Actual: $fragmentationJsonNode")
                }
            } ?: emptyList()

            val orphans = node["orphans"]?.map { orphansJsonNode ->
                if (orphansJsonNode is ObjectNode) {
                    CustomElementPenalizerRule.parse(orphansJsonNode)
                } else {
                    throw IOException("JsonParser: Expected an object when parsing CustomElementPenalizerRule. Actual: $orphansJsonNode")
                }
            } ?: emptyList()

            val widows = node["widows"]?.map { widowsJsonNode ->
                if (widowsJsonNode is ObjectNode) {
                    CustomElementPenalizerRule.parse(widowsJsonNode)
                } else {
                    throw IOException("JsonParser: Expected an object when parsing CustomElementPenalizerRule. Actual: $widowsJsonNode")
                }
            } ?: emptyList()

            // The key order here mirrors serialize, but parse looks keys up by name and does not
            // depend on their order.
            return CustomElementPenalizerOptions(fragmentation = fragmentation, orphans = orphans, widows = widows)
        }
    }
}
