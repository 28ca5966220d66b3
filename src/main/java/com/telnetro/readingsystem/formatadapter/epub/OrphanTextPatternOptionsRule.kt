/*
 * Holds one text pattern with optional flags and a penalty, and maps it to and from the fields of
 * a JSON object.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class OrphanTextPatternOptionsRule(

    val flags: String? = null,

    val pattern: String,

    val penalty: Int
) {

    companion object {
        @Throws(IOException::class)
        fun parse(objectNode: ObjectNode): OrphanTextPatternOptionsRule {
            // A missing pattern or penalty throws, but present values are coerced: a penalty of
            // "7" gives 7, and a non-numeric one gives 0.
            return OrphanTextPatternOptionsRule(
                flags = objectNode.get("flags")?.asText(),

                pattern = objectNode.get("pattern")?.asText() ?: throw IOException("JsonParser: Property missing when parsing OrphanTextPatternOptionsRule: 'pattern'"),

                penalty = objectNode.get("penalty")?.asInt() ?: throw IOException("JsonParser: Property missing when parsing OrphanTextPatternOptionsRule: 'penalty'")
            )
        }
    }

    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        // Null flags are left out rather than written, so a round trip keeps them null.
        flags?.let {
            generator.writeFieldName("flags"); generator.writeString(it)
        }

        generator.writeFieldName("pattern"); generator.writeString(pattern)

        generator.writeFieldName("penalty"); generator.writeNumber(penalty)
    }
}
