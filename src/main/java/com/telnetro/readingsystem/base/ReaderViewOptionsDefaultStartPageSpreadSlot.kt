package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

/**
 * This option determines which slot the opening position will be placed
 * in on the default start page.
 * 
 * Supported values is `LEFT`, `RIGHT` and `AUTO`.
 * 
 * By choosing one of `LEFT` or `RIGHT` it means that the initial text will
 * be placed either in the left or the right page slot of the start page.
 * Other page slots will be unoccupied.
 * 
 * When `AUTO` is used, the opening position will be placed based on which direction
 * the text flows.
 * Text that flows right-to-left (`page-turning-direction` is `RTL`) will automatically
 * be placed in the right slot whilst left-to-right (`page-turning-direction` is `LTR`)
 * will be placed in the left slot.
 * 
 * A left page slot means that it will be displayed on the
 * left side of pages that has two slots. Pages with a single slot won't be affected
 * by this option.
 */
enum class ReaderViewOptionsDefaultStartPageSpreadSlot(val value: String) {
    LEFT("LEFT"),
    RIGHT("RIGHT"),
    AUTO("AUTO");

    // MARK: - Serialization

    fun serialize(generator: JsonGenerator) {
        // Writes the bare wire string, not an object; the caller supplies any field name, and
        // parse() reads the same string back.
        generator.writeString(this.value)
    }

    companion object {
        /**
         * Keyed by the wire string rather than the enum name, so renaming a constant does not
         * change the JSON as long as its value string stays.
         */
        private val valueMapper: Map<String, ReaderViewOptionsDefaultStartPageSpreadSlot> by lazy {
            val result: MutableMap<String, ReaderViewOptionsDefaultStartPageSpreadSlot> = mutableMapOf()
            values().forEach { value ->
                result[value.value] = value
            }

            result
        }

        fun parse(node: JsonNode): ReaderViewOptionsDefaultStartPageSpreadSlot {
            // asText() yields "" for objects and arrays, so a non-text node fails the lookup and
            // reaches the throw instead of matching.
            val value = valueMapper[node.asText()]

            value?.let { matchedValue ->
                return matchedValue
            }
            // Matching is case-sensitive: "left" or "Auto" is rejected here rather than mapped to
            // a slot.
            throw IOException("JsonParser: Unexpected enum value for ReaderViewOptionsDefaultStartPageSpreadSlot: '${node}'")
        }
    }
}
