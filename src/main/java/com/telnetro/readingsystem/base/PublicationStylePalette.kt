/*
 * Holds five string values that describe a publication's style palette, and converts them to and
 * from JSON with Jackson. The companion parse reads each value from an ObjectNode and serialize
 * writes them back under the same five keys, so serialize output read back as an object
 * round-trips through parse. parse fails on the first absent key with an IOException naming that
 * key.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class PublicationStylePalette(
    val accent: String,
    val backgroundDark: String,
    val backgroundLight: String,
    val foregroundDark: String,
    val foregroundLight: String
) {


    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): PublicationStylePalette {
            // Only a missing key is rejected: a present non-string value is converted by asText,
            // so a number 5 becomes "5" and is accepted.
            val parsedAccent: String = ((node.get("accent") ?: throw IOException("JsonParser: Property missing when parsing PublicationStylePalette: 'accent'")).asText())
            val parsedBackgroundDark: String = ((node.get("backgroundDark") ?: throw IOException("JsonParser: Property missing when parsing PublicationStylePalette: 'backgroundDark'")).asText())
            val parsedBackgroundLight: String = ((node.get("backgroundLight") ?: throw IOException("JsonParser: Property missing when parsing PublicationStylePalette: 'backgroundLight'")).asText())
            val parsedForegroundDark: String = ((node.get("foregroundDark") ?: throw IOException("JsonParser: Property missing when parsing PublicationStylePalette: 'foregroundDark'")).asText())
            val parsedForegroundLight: String = ((node.get("foregroundLight") ?: throw IOException("JsonParser: Property missing when parsing PublicationStylePalette: 'foregroundLight'")).asText())
            return PublicationStylePalette(parsedAccent, parsedBackgroundDark, parsedBackgroundLight, parsedForegroundDark, parsedForegroundLight)
        }
    }

    /**
     * Writes only field names and values with no start or end object, so the caller must already
     * have opened an object on the generator and must close it afterwards.
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("accent")

        run {
            generator.writeString(accent)
        }

        generator.writeFieldName("backgroundDark")

        run {
            generator.writeString(backgroundDark)
        }

        generator.writeFieldName("backgroundLight")

        run {
            generator.writeString(backgroundLight)
        }

        generator.writeFieldName("foregroundDark")

        run {
            generator.writeString(foregroundDark)
        }

        generator.writeFieldName("foregroundLight")

        run {
            generator.writeString(foregroundLight)
        }
    }
}
