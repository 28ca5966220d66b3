/*
 * Holds the settings for a text search query and converts them to and from Jackson JSON. serialize
 * writes the three fields into an object the caller has already opened. It nests the result
 * options in their own object and hands the whitespace enum to its own serializer. parse reads an
 * ObjectNode back and uses the constructor defaults for any missing key, so a value written by
 * serialize parses back to an equal value.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

import java.io.IOException

public data class TextSearchQueryOptions(
        public val ignoreCase: Boolean = true,
        public val searchResultOptions: TextSearchResultOptions = TextSearchResultOptions(),
        public val whitespaceMode: TextSearchQueryWhitespaceMode = TextSearchQueryWhitespaceMode.COLLAPSE
) {
    /**
     * Writes only field names and values, so the caller must call writeStartObject before this and
     * writeEndObject after it.
     */
    public fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("ignoreCase")
        generator.writeBoolean(ignoreCase)
        generator.writeFieldName("searchResultOptions")
        // TextSearchResultOptions.serialize also writes bare fields, so the nested object is
        // opened and closed here.
        generator.writeStartObject()
        searchResultOptions.serialize(generator)
        generator.writeEndObject()
        generator.writeFieldName("whitespaceMode")
        whitespaceMode.serialize(generator)
    }

    public companion object {
        public fun parse(node: ObjectNode): TextSearchQueryOptions {
            // A missing key gives true, but an explicit JSON null is a NullNode whose asBoolean()
            // returns false.
            val ignoreCase: Boolean = node.get("ignoreCase")?.asBoolean() ?: true
            val searchResultOptions: TextSearchResultOptions = run {
                val searchResultOptionsNode =
                        node.get("searchResultOptions")
                if (searchResultOptionsNode == null) {
                    return@run TextSearchResultOptions()
                }
                // An absent key falls back to defaults, but a present value that is not an object,
                // JSON null included, is rejected.
                if (searchResultOptionsNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing TextSearchResultOptions. Actual: $searchResultOptionsNode")
                }
                return@run TextSearchResultOptions.parse(searchResultOptionsNode)
            }
            val whitespaceMode: TextSearchQueryWhitespaceMode = node.get("whitespaceMode")?.let({
                TextSearchQueryWhitespaceMode.parse(it) }) ?: TextSearchQueryWhitespaceMode.COLLAPSE
            return TextSearchQueryOptions(ignoreCase = ignoreCase, searchResultOptions =
                    searchResultOptions, whitespaceMode = whitespaceMode)
        }
    }
}
