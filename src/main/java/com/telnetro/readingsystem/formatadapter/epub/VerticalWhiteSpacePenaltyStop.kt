package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * A penalty stop used by the VerticalWhitespacePenalizerOptions.
 * @constructor The constructor is only used internally by the Telnetro SDK.
 * @property penalty The penalty value in penalty points.
 * @property whitespaceRatio The whitespace ratio as a value between 0.0 and 1.0.
 */
public data class VerticalWhiteSpacePenaltyStop internal constructor(
    val penalty: Int,
    val whitespaceRatio: Double
) {
    /**
     * Both fields are always written, since neither is nullable. The caller supplies the
     * surrounding object braces.
     */
    fun serialize(generator: JsonGenerator) {
      generator.writeFieldName("penalty")
      generator.writeNumber(penalty)
      generator.writeFieldName("whitespaceRatio")
      generator.writeNumber(whitespaceRatio)
    }

    internal companion object {

        /**
         * Unlike the option classes, both keys are required, and a missing one throws IOException.
         * A present but non-numeric value still coerces to 0 or 0.0 instead of failing.
         */
        fun parse(node: ObjectNode): VerticalWhiteSpacePenaltyStop {
            var _penaltyProp: Int? = null
            if (node.get("penalty") != null) {
                _penaltyProp = node.get("penalty").asInt()
            } else {
                throw IOException("JsonParser: Property missing when parsing VerticalWhiteSpacePenaltyStop: 'penalty'")
            }
            val penalty = _penaltyProp
            var _whitespaceRatioProp: Double? = null
            if (node.get("whitespaceRatio") != null) {
                _whitespaceRatioProp = node.get("whitespaceRatio").asDouble()
            } else {
                throw IOException("JsonParser: Property missing when parsing VerticalWhiteSpacePenaltyStop: 'whitespaceRatio'")
            }
            val whitespaceRatio = _whitespaceRatioProp

            return VerticalWhiteSpacePenaltyStop(penalty, whitespaceRatio)
        }
    }
}
