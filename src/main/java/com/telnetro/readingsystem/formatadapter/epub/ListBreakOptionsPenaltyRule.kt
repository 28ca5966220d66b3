package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * A rule to apply a penalty when there are not at least some number of items on a page
 */
data class ListBreakOptionsPenaltyRule(

    /**
     * Minimum number of list items that should be on a page
     */
    val minItems: Int,

    /**
     * The penalty to apply for not having at least {@link minItems} on a page
     */
    val penalty: Int
) {

    companion object {
        @Throws(IOException::class)
        fun parse(objectNode: ObjectNode): ListBreakOptionsPenaltyRule {
            // asInt never fails on a wrong type: a string or boolean becomes 0, so only a missing
            // key raises an error.
            return ListBreakOptionsPenaltyRule(
                minItems = objectNode.get("minItems")?.asInt() ?: throw IOException("JsonParser: Property missing when parsing ListBreakOptionsPenaltyRule: 'minItems'"),

                penalty = objectNode.get("penalty")?.asInt() ?: throw IOException("JsonParser: Property missing when parsing ListBreakOptionsPenaltyRule: 'penalty'")
            )
        }
    }

    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        // Fields only, without braces, so a caller must wrap this in writeStartObject and
        // writeEndObject.
        generator.writeFieldName("minItems"); generator.writeNumber(minItems)

        generator.writeFieldName("penalty"); generator.writeNumber(penalty)
    }
}
