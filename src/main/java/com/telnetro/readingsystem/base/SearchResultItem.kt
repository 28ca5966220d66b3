/*
 * Holds one search hit and converts it to and from Jackson JSON trees. The companion parse reads
 * each property from an ObjectNode, hands the nested locator to SimpleLocatorData.parse and builds
 * the instance. serialize writes the same five properties, in the same order, into an object the
 * caller has already opened on a JsonGenerator. A missing property makes parse throw IOException
 * instead of falling back to a default.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException
import app.locator.SimpleLocatorData

/**
 * As a data class, its equality, hashCode and copy cover all five properties, so two hits with the
 * same locator but different surrounding text are unequal.
 */
data class SearchResultItem(
    /**
     * The locator representing the location of the matching phrase.
     */
    public val locator: SimpleLocatorData,
    /**
     * The text matching the search query.
     */
    public val matchingText: String,
    /**
     * The document index where the result was found in the publication spine.
     */
    public val readerDocumentIndexInSpine: Int,
    /**
     * The text surrounding matching text, located after the matching text.
     */
    public val textAfter: String,
    /**
     * The text surrounding matching text, located before the matching text.
     */
    public val textBefore: String
) {
    public companion object {
        /**
         * Presence is checked only by node.get returning null. A key that is present with a JSON
         * null value passes that check and is converted by Jackson's as-methods instead of being
         * rejected.
         */
        @Throws(IOException::class)
        public fun parse(node: ObjectNode): SearchResultItem {
            // locator
            var locatorTmp: JsonNode? = node.get("locator")
            if (locatorTmp == null) {
                throw IOException("JsonParser: Property missing when parsing SearchResultItem: 'locator'")
            }
            // The locator must be a JSON object because SimpleLocatorData.parse takes an
            // ObjectNode, so a string or array here fails with IOException rather than a cast
            // error.
            if (locatorTmp !is ObjectNode) {
                throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: " + locatorTmp)
            }
            var locator: SimpleLocatorData = SimpleLocatorData.parse(locatorTmp)
            // matchingText
            var matchingText: String? = null
            var matchingTextTmp: JsonNode? = node.get("matchingText")
            if (matchingTextTmp == null) {
                throw IOException("JsonParser: Property missing when parsing SearchResultItem: 'matchingText'")
            }
            matchingText = matchingTextTmp.asText()
            // readerDocumentIndexInSpine
            var readerDocumentIndexInSpine: Int? = null
            var readerDocumentIndexInSpineTmp: JsonNode? = node.get("readerDocumentIndexInSpine")
            if (readerDocumentIndexInSpineTmp == null) {
                throw IOException("JsonParser: Property missing when parsing SearchResultItem: 'readerDocumentIndexInSpine'")
            }
            // asInt does not reject non-numeric values: Jackson returns 0 for a node it cannot
            // convert, so "abc" or null yields document index 0.
            readerDocumentIndexInSpine = readerDocumentIndexInSpineTmp.asInt()
            // textAfter
            var textAfter: String? = null
            var textAfterTmp: JsonNode? = node.get("textAfter")
            if (textAfterTmp == null) {
                throw IOException("JsonParser: Property missing when parsing SearchResultItem: 'textAfter'")
            }
            textAfter = textAfterTmp.asText()
            // textBefore
            var textBefore: String? = null
            var textBeforeTmp: JsonNode? = node.get("textBefore")
            if (textBeforeTmp == null) {
                throw IOException("JsonParser: Property missing when parsing SearchResultItem: 'textBefore'")
            }
            textBefore = textBeforeTmp.asText()
            return SearchResultItem(locator,matchingText,readerDocumentIndexInSpine,textAfter,textBefore)

        }
    }

    /**
     * Writes only field-name and value pairs and never opens or closes an object of its own, so
     * the caller must open the object before and close it after. The locator is the one nested
     * object and is wrapped in start and end object here.
     */
    @Throws(IOException::class)
    public fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("locator")
        generator.writeStartObject()
        this.locator.serialize(generator)
        generator.writeEndObject()
        generator.writeFieldName("matchingText")
        generator.writeString(this.matchingText)
        generator.writeFieldName("readerDocumentIndexInSpine")
        generator.writeNumber(this.readerDocumentIndexInSpine)
        generator.writeFieldName("textAfter")
        generator.writeString(this.textAfter)
        generator.writeFieldName("textBefore")
        generator.writeString(this.textBefore)
    }

}
