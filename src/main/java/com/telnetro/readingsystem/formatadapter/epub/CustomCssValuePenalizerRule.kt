/*
 * Models one penalty rule for CSS values and converts it to and from Jackson JSON. serialize
 * writes bare fields into an object the caller has already opened. It always writes penalty and
 * properties, and writes the numeric condition and values only when they are non-null. parse
 * reverses this, throwing IOException when penalty or properties is missing and leaving the
 * optional fields null when their keys are absent.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class CustomCssValuePenalizerRule(
    val numericValueCondition: CustomCssValuePenalizerNumericCondition? = null,
    val penalty: Int,
    val properties: List<CustomCssValuePenalizerRuleProperties>,
    val values: List<String>? = null,
) {
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        // The condition gets its own nested object here, and its serialize fills in only the
        // fields, the same way this method does.
        numericValueCondition?.let { condition ->
            generator.writeFieldName("numericValueCondition")
            generator.writeStartObject()
            condition.serialize(generator)
            generator.writeEndObject()
        }

        generator.writeFieldName("penalty")
        generator.writeNumber(penalty)

        generator.writeFieldName("properties")
        generator.writeStartArray()
        // No object is opened around each element, so each array entry is whatever the property's
        // serialize writes.
        properties.forEach { property ->
            property.serialize(generator)
        }
        generator.writeEndArray()

        values?.let { values ->
            generator.writeFieldName("values")
            generator.writeStartArray()
            values.forEach { value ->
                generator.writeString(value)
            }
            generator.writeEndArray()
        }
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): CustomCssValuePenalizerRule {
            val numericValueCondition = node["numericValueCondition"]?.let { numericValueConditionJsonNode ->
                if (numericValueConditionJsonNode is ObjectNode) {
                    CustomCssValuePenalizerNumericCondition.parse(numericValueConditionJsonNode)
                } else {
                    throw IOException("JsonParser: Expected an object when parsing CustomCssValuePenalizerNumericCondition. Actual: $numericValueConditionJsonNode")
                }
            }

            // An explicit JSON null comes back as a null node rather than Kotlin null, so it
            // passes this check and asInt yields 0, as non-numeric text also does.
            val penalty = node["penalty"]?.asInt() ?: throw IOException("JsonParser: Property missing when parsing CustomCssValuePenalizerRule: 'penalty'")

            // A scalar in place of an array maps to an empty list, because Jackson value nodes
            // iterate no elements.
            val properties = node["properties"]?.map { propertiesJsonNode ->
                CustomCssValuePenalizerRuleProperties.parse(propertiesJsonNode)
            } ?: throw IOException("JsonParser: Property missing when parsing CustomCssValuePenalizerRule: 'properties'")

            val values = node["values"]?.map { valuesJsonNode ->
                valuesJsonNode.asText()
            }

            return CustomCssValuePenalizerRule(numericValueCondition = numericValueCondition, penalty = penalty, properties = properties, values = values)
        }
    }
}
