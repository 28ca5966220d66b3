/*
 * Holds two flags for whether the font set or the palette of fixed layout resources may be
 * customized, and converts them to and from JSON. serialize writes the two fields without braces,
 * so it must run inside an object that the caller opens and closes.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Configures whether the font set and/or palette of fixed layout resources may be customized.
 */
data class EpubFixedLayoutStyleOptions(
    /**
     * Default value: false
     */
    val allowFontSetCustomization: Boolean = false,
    /**
     * Default value: false
     */
    val allowPaletteCustomization: Boolean = false
) {
    companion object {
        fun parse(node: ObjectNode): EpubFixedLayoutStyleOptions {
            // A missing key gives false, as the constructor defaults do, and asBoolean also yields
            // false for a present value that is not boolean, such as an object.
            val allowFontSetCustomization = node["allowFontSetCustomization"]?.asBoolean() ?: false
            val allowPaletteCustomization = node["allowPaletteCustomization"]?.asBoolean() ?: false

            return EpubFixedLayoutStyleOptions(
                allowFontSetCustomization,
                allowPaletteCustomization
            )
        }
    }

    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("allowFontSetCustomization")
        generator.writeBoolean(allowFontSetCustomization)

        generator.writeFieldName("allowPaletteCustomization")
        generator.writeBoolean(allowPaletteCustomization)
    }
}
