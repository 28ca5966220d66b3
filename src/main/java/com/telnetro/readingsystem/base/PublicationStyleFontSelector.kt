/*
 * Pairs a font family name with a CSS selector string and converts the pair to and from Jackson
 * JSON. parse reads both fields from an object node, and serialize writes them as bare fields, so
 * the caller must open and close the enclosing object.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class PublicationStyleFontSelector(

	/**
	 * The family of the font for which this CSS selector should apply.
	 */
	val family: String,

	/**
	 * The CSS selector string for this font family.
	 */
	val selector: String

) {

	internal companion object {
		@Throws(IOException::class)
		fun parse(node: ObjectNode): PublicationStyleFontSelector {
			// Each key is required, and a missing one throws IOException. A present but non-text
			// value is not rejected; asText converts it.
			val familyProp = node.get("family")?.asText() ?: throw IOException("JsonParser: Property missing when parsing PublicationStyleFontSelector: 'family'")
			val selectorProp = node.get("selector")?.asText() ?: throw IOException("JsonParser: Property missing when parsing PublicationStyleFontSelector: 'selector'")
			return PublicationStyleFontSelector(
				family = familyProp,
				selector = selectorProp
			)
		}
	}

	@Throws(IOException::class)
	fun serialize(generator: JsonGenerator) {
		generator.writeFieldName("family")
		generator.writeString(family)
		generator.writeFieldName("selector")
		generator.writeString(selector)
	}
}
