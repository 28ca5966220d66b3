/*
 * Describes how much text around a search match is returned and how the match is widened.
 * serialize writes bare fields into an object the caller has opened, as TextSearchQueryOptions
 * does. parse reads them back, using the same defaults as the constructor for missing keys, so the
 * defaults live in two places and must be changed together.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

public data class TextSearchResultOptions(
        public val expandMode: TextSearchResultExpandMode = TextSearchResultExpandMode.EXPAND_TO_WORD_BOUNDARY,
        /**
         * *Default*: 40
         *
         * The number of characters included in the text just after the search result.
         */
        public val numberOfCharactersAfter: Int = 40,
        /**
         * *Default*: 40
         *
         * The number of characters included in the text just before the search result.
         */
        public val numberOfCharactersBefore: Int = 40
) {
    /**
     * Emits fields only; the enclosing writeStartObject and writeEndObject belong to the caller.
     */
    public fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("expandMode")
        expandMode.serialize(generator)
        generator.writeFieldName("numberOfCharactersAfter")
        generator.writeNumber(numberOfCharactersAfter)
        generator.writeFieldName("numberOfCharactersBefore")
        generator.writeNumber(numberOfCharactersBefore)
    }

    public companion object {
        public fun parse(node: ObjectNode): TextSearchResultOptions {
            val expandMode: TextSearchResultExpandMode = node.get("expandMode")?.let({
                TextSearchResultExpandMode.parse(it) }) ?: TextSearchResultExpandMode.EXPAND_TO_WORD_BOUNDARY
            // Only a missing key gives 40; a present non-numeric value or JSON null goes through
            // asInt() and becomes 0, for example "abc" becomes 0.
            val numberOfCharactersAfter: Int = node.get("numberOfCharactersAfter")?.asInt() ?: 40
            val numberOfCharactersBefore: Int = node.get("numberOfCharactersBefore")?.asInt()
                    ?: 40
            return TextSearchResultOptions(expandMode = expandMode, numberOfCharactersAfter =
                    numberOfCharactersAfter, numberOfCharactersBefore = numberOfCharactersBefore)
        }
    }
}
