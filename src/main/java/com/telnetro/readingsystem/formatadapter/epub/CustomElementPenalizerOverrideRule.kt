/*
 * Holds one override, a penalty tied to a selector, and reads and writes it as the fields of a
 * JSON object the caller opens. Both penalty and selector are required when parsing.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class CustomElementPenalizerOverrideRule(
    val penalty: Int,
    val selector: String,
) {
    /**
     * Fixed and declared in the body, so it is always written as descendant, is ignored on parse
     * and takes no part in equals or copy.
     */
    val context = "descendant"

    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("context")
        generator.writeString(context)

        generator.writeFieldName("penalty")
        generator.writeNumber(penalty)

        generator.writeFieldName("selector")
        generator.writeString(selector)
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): CustomElementPenalizerOverrideRule {
            val penalty = node["penalty"]?.asInt() ?: throw IOException("JsonParser: Property missing when parsing CustomElementPenalizerOverrideRule: 'penalty'")

            val selector = node["selector"]?.asText() ?: throw IOException("JsonParser: Property missing when parsing CustomElementPenalizerOverrideRule: 'selector'")

            return CustomElementPenalizerOverrideRule(penalty = penalty, selector = selector)
        }
    }
}
