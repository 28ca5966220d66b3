/*
 * Holds an optional duration and a CSS easing string for a transform animation, with JSON write
 * and read. When durationMs is null it is left out of the output, and parse leaves it null when
 * the key is absent, so an unset duration survives a round trip.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

public data class TransformAnimationOptions(
        /**
         * Specify the duration of the transformation animation.
         */
        public val durationMs: Int? = null,
        /**
         * Given as a valid CSS expression, e.g `linear`, `cubic-bezier(0.4, 0.0, 0.2, 1)` or similar.
         *
         * *Default*: `cubic-bezier(0.4, 0.0, 0.2, 1)`
         */
        public val easing: String = "cubic-bezier(0.4, 0.0, 0.2, 1)"
) {
    public fun serialize(generator: JsonGenerator) {
        // Skipping the field rather than writing null keeps the output readable by parse as
        // "unset".
        durationMs?.let { _ ->
            generator.writeFieldName("durationMs")
            generator.writeNumber(durationMs)
        }

        generator.writeFieldName("easing")
        generator.writeString(easing)
    }

    public companion object {
        public fun parse(node: ObjectNode): TransformAnimationOptions {
            // An explicit JSON null here is a NullNode, so asInt() yields 0 rather than null.
            val durationMs: Int? = node.get("durationMs")?.asInt()
            val easing: String = node.get("easing")?.asText() ?: "cubic-bezier(0.4, 0.0, 0.2, 1)"
            return TransformAnimationOptions(durationMs = durationMs, easing = easing)
        }
    }
}
