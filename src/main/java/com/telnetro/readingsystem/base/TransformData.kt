/*
 * Holds a transform snapshot made of a scale and an x and y offset, with flags for an active
 * animation and an active user gesture, plus JSON write and read. serialize writes all five fields
 * into an object the caller has opened. parse requires scale, x and y and throws IOException when
 * any of them is absent, while the two flags default to false.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

import java.io.IOException

public data class TransformData(
        public val scale: Double,
        public val x: Double,
        public val y: Double,
        /**
         * *Default*: false
         */
        public val animating: Boolean = false,
        /**
         * If the user gesture is active or not.
         *
         * *Default*: false
         */
        public val userGestureActive: Boolean = false
) {
    public fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("scale")
        generator.writeNumber(scale)
        generator.writeFieldName("x")
        generator.writeNumber(x)
        generator.writeFieldName("y")
        generator.writeNumber(y)
        generator.writeFieldName("animating")
        generator.writeBoolean(animating)
        generator.writeFieldName("userGestureActive")
        generator.writeBoolean(userGestureActive)
    }

    public companion object {
        public fun parse(node: ObjectNode): TransformData {
            // The throw in the elvis branch ends parse with an IOException. A value that is
            // present but not numeric is still accepted, because asDouble() turns it into 0.0; for
            // example, "scale": "big" gives 0.0.
            val scale: Double = (node.get("scale") ?: return@parse throw IOException("JsonParser: Property missing when parsing TransformData: \'scale\'")).asDouble()
            val x: Double = (node.get("x") ?: return@parse throw IOException("JsonParser: Property missing when parsing TransformData: \'x\'")).asDouble()
            val y: Double = (node.get("y") ?: return@parse throw IOException("JsonParser: Property missing when parsing TransformData: \'y\'")).asDouble()
            // Both a missing key and an explicit JSON null give false.
            val animating: Boolean = node.get("animating")?.asBoolean() ?: false
            val userGestureActive: Boolean = node.get("userGestureActive")?.asBoolean() ?: false
            return TransformData(scale = scale, x = x, y = y, animating = animating,
                    userGestureActive = userGestureActive)
        }
    }
}
