/*
 * Converts the includeNodeData flag to and from JSON: serialize writes only the field, so callers
 * open and close the enclosing object, and parse reads a missing key as false.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

data class VisibleContentRectsOptions(
        val includeNodeData: Boolean = false
) {
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("includeNodeData")
        generator.writeBoolean(this.includeNodeData)
    }

    companion object {
        fun parse(node: ObjectNode): VisibleContentRectsOptions {
            return VisibleContentRectsOptions(
                    includeNodeData = node["includeNodeData"]?.asBoolean() ?: false,
            )
        }
    }
}
