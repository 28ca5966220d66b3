/*
 * Carries optional settings for zooming to a rect and converts them to and from JSON with Jackson.
 * serialize writes only the fields that are set into an object the caller has already opened, and
 * parse reads them back from an ObjectNode, so absent fields come back as null.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Options for zooming to a rect.
 */
public data class TransformRectZoomOptions(
    /**
     * Animation options used for the transform.
     */
    public val animationOptions: TransformAnimationOptions? = null,

    /**
     * The maximum zoom allowed when zooming.
     */
    public val maxScaleFactor: Double? = null
) {
    /**
     * Expects the generator to be inside an open object and writes no braces of its own around
     * these fields.
     */
    public fun serialize(generator: JsonGenerator) {
        if (this.animationOptions != null) {
            generator.writeFieldName("animationOptions")
            // The nested options write only their own fields, so the braces around them are opened
            // and closed here.
            generator.writeStartObject()
            this.animationOptions.let { v ->
                v.serialize(generator)
            }
            generator.writeEndObject()
        }

        // A null maxScaleFactor is left out entirely rather than written as JSON null.
        if (this.maxScaleFactor != null) {
            generator.writeFieldName("maxScaleFactor")
            generator.writeNumber(this.maxScaleFactor)
        }
    }

    public companion object {
        public fun parse(node: ObjectNode): TransformRectZoomOptions {
            val animationOptionsNode = node["animationOptions"]
            val animationOptionsValue = if (animationOptionsNode == null) {
                null
            } else {
                // Anything but a JSON object, including an explicit JSON null, is rejected here
                // with an IOException.
                if (!(animationOptionsNode is ObjectNode)) {
                    throw IOException("JsonParser: Expected an object when parsing TransformAnimationOptions. Actual: $animationOptionsNode")
                }

                TransformAnimationOptions.parse(animationOptionsNode)
            }

            val maxScaleFactorNode = node["maxScaleFactor"]
            val maxScaleFactorValue = if (maxScaleFactorNode == null) {
                null
            } else {
                // Only a missing key gives null; an explicit JSON null or text that is not a
                // number reaches asDouble, which yields 0.0.
                maxScaleFactorNode.asDouble()
            }

            return TransformRectZoomOptions(
                animationOptions = animationOptionsValue,
                maxScaleFactor = maxScaleFactorValue
            )
        }
    }
}
