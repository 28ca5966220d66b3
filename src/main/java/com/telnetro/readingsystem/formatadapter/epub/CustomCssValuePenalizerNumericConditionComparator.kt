/*
 * Lists the three comparisons a numeric condition can use and maps each to and from its JSON
 * string. serialize writes the constant's string value. parse looks up the node's text in a lazily
 * built map from those strings to constants and throws IOException for any text not in the map.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

enum class CustomCssValuePenalizerNumericConditionComparator(val value: String) {
    GREATER_THAN("GREATER_THAN"),
    LESS_THAN("LESS_THAN"),
    EQUAL("EQUAL");

    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeString(value)
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: JsonNode): CustomCssValuePenalizerNumericConditionComparator {
            // The lookup is exact and case-sensitive, so the text "greater_than" is rejected with
            // IOException.
            return valueMapper[node.asText()]
                ?: throw IOException("JsonParser: Unexpected enum value for CustomCssValuePenalizerNumericConditionComparator: '$node'")
        }

        private val valueMapper: Map<String, CustomCssValuePenalizerNumericConditionComparator> by lazy {
            val mapper = HashMap<String, CustomCssValuePenalizerNumericConditionComparator>()
            values().forEach {
                mapper[it.value] = it
            }

            mapper
        }
    }
}
