/*
 * Holds lists of attribute names and tag names and converts them to and from JSON. serialize
 * writes only the two fields and not the braces, so the caller must open and close the enclosing
 * object around it.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Configures the element whitelist for EPUB resources.
 *
 * Both lists are empty by default.
 */
data class EpubElementWhitelistOptions(
    val attributeNames: List<String> = listOf(),
    val tagNames: List<String> = listOf()
) {
    companion object {
        fun parse(node: ObjectNode): EpubElementWhitelistOptions {
            // A missing key yields an empty list, and each element is read with asText, so a
            // number 3 becomes "3".
            val attributeNames = node["attributeNames"]?.map { it.asText() } ?: emptyList()
            val tagNames = node["tagNames"]?.map { it.asText() } ?: emptyList()

            return EpubElementWhitelistOptions(attributeNames, tagNames)
        }
    }

    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("attributeNames")
        generator.writeStartArray()

        attributeNames.forEach {
            generator.writeString(it)
        }

        generator.writeEndArray()

        generator.writeFieldName("tagNames")
        generator.writeStartArray()

        tagNames.forEach {
            generator.writeString(it)
        }

        generator.writeEndArray()
    }
}
