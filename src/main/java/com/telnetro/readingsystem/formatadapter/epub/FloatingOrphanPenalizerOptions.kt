/*
 * Carries one integer penalty to and from JSON; parse demands the 'penalty' field, and serialize
 * writes only that field, leaving the enclosing object to the caller.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

public data class FloatingOrphanPenalizerOptions (
    public val penalty: Int,
) {
    internal companion object {
        /**
         * A JSON null penalty is not treated as missing: get returns a NullNode, which asInt turns
         * into 0.
         */
        @Throws(IOException::class)
        fun parse(node: ObjectNode) = FloatingOrphanPenalizerOptions(
            penalty = node.get("penalty")?.asInt() ?: throw IOException("JsonParser: Property missing when parsing FloatingOrphanPenalizerOptions: 'penalty'"),
        )
    }

    @Throws(IOException::class)
    public fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("penalty")
        generator.writeNumber(penalty)
    }
}
