/*
 * Encodes the box kind as an integer on the wire: serialize writes the value and parse maps a node
 * back through a lazily built value-to-constant table.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

/**
 * The type indicates whether the box represents an element or a line box.
 */
public enum class VisibleContentRectType(public val value: Int) {
    LINE_BOX(1),
    ELEMENT(2);

    public fun serialize(generator: JsonGenerator) {
        generator.writeNumber(value)
    }

    public companion object {
        private val valueMapper by lazy { VisibleContentRectType.values().map { it.value to it }.toMap() }

        /**
         * asInt turns non-numeric nodes into 0, which matches no constant, so they throw.
         */
        public fun parse(node: JsonNode): VisibleContentRectType = valueMapper[node.asInt()]
            ?: throw IOException("JsonParser: Unexpected enum value for VisibleContentRectType: '$node'")
    }
}
