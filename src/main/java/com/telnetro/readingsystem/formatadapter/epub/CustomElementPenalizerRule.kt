/*
 * Represents one element penalty rule with a required selector and penalty, plus optional
 * overrides and a fragmentation flag, and converts it to and from the fields of a caller-opened
 * JSON object. Optional values are written only when non-null and stay null when their keys are
 * absent on parse, so their absence survives a round trip. Each override is wrapped in its own
 * object because its serialize writes only fields.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class CustomElementPenalizerRule(
    val overrides: List<CustomElementPenalizerOverrideRule>? = null,
    val penalty: Int,
    val selector: String,
    val skipIfFragmented: Boolean? = null,
) {
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        // Null omits the key entirely, whereas an empty list is still written as an empty array.
        overrides?.let { overrideRules ->
            generator.writeFieldName("overrides")
            generator.writeStartArray()
            overrideRules.forEach { overrideRule ->
                generator.writeStartObject()
                overrideRule.serialize(generator)
                generator.writeEndObject()
            }
            generator.writeEndArray()
        }

        generator.writeFieldName("penalty")
        generator.writeNumber(penalty)

        generator.writeFieldName("selector")
        generator.writeString(selector)

        skipIfFragmented?.let { skip ->
            generator.writeFieldName("skipIfFragmented")
            generator.writeBoolean(skip)
        }
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): CustomElementPenalizerRule {
            // Unlike penalty and selector, a missing overrides key is not an error and yields
            // null, not an empty list.
            val overrides = node["overrides"]?.map { overridesJsonNode ->
                if (overridesJsonNode is ObjectNode) {
                    CustomElementPenalizerOverrideRule.parse(overridesJsonNode)
                } else {
                    throw IOException("JsonParser: Expected an object when parsing CustomElementPenalizerOverrideRule. Actual: $overridesJsonNode")
                }
            }

            val penalty = node["penalty"]?.asInt() ?: throw IOException("JsonParser: Property missing when parsing CustomElementPenalizerRule: 'penalty'")

            val selector = node["selector"]?.asText() ?: throw IOException("JsonParser: Property missing when parsing CustomElementPenalizerRule: 'selector'")

            // An explicit JSON null arrives as a null node, so this gives false instead of null.
            val skipIfFragmented = node["skipIfFragmented"]?.asBoolean()

            return CustomElementPenalizerRule(overrides = overrides, penalty = penalty, selector = selector, skipIfFragmented = skipIfFragmented)
        }
    }
}
