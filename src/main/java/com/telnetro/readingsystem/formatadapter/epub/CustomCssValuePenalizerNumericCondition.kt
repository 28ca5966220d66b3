/*
 * Holds one numeric test, a comparator and a Double threshold, and converts it to and from JSON
 * with Jackson. serialize writes only the two fields, so the caller must open and close the
 * enclosing object. parse reads both fields back from an ObjectNode and throws IOException when
 * either key is absent.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class CustomCssValuePenalizerNumericCondition(val comparator: CustomCssValuePenalizerNumericConditionComparator, val value: Double) {
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("comparator")
        comparator.serialize(generator)
        generator.writeFieldName("value")
        generator.writeNumber(value)
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): CustomCssValuePenalizerNumericCondition {
            val comparator = CustomCssValuePenalizerNumericConditionComparator.parse(
                node.get("comparator")
                    ?: throw IOException("JsonParser: Property missing when parsing CustomCssValuePenalizerNumericCondition: 'comparator'")
            )
            // Jackson's asDouble yields 0.0 for a JSON null or unparsable text instead of failing,
            // so only a missing key reaches the throw.
            val value = node.get("value")?.asDouble()
                ?: throw IOException("JsonParser: Property missing when parsing CustomCssValuePenalizerNumericCondition: 'value'")

            return CustomCssValuePenalizerNumericCondition(comparator = comparator, value = value)
        }
    }
}
