/*
 * Groups default font settings, font faces and font selectors, and reads or writes them as Jackson
 * JSON. parse requires defaults and fontFaces, treats selectors as optional, and hands each
 * element to its own type's parse. serialize writes the fields in a fixed order. It wraps each
 * nested value in the object start and end that member serializers leave to their caller, so it
 * too must run inside an already opened object.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class PublicationStyleFontSet(

	/**
	 * The default settings regarding which fonts that should be used and their font weights.
	 */
	val defaults: PublicationStyleFontDefaults,

	/**
	 * A list of font faces that are part of this font set.
	 */
	val fontFaces: List<PublicationStyleFontFace>,

	/**
	 * A list of font selectors that are part of this font set.
	 */
	val selectors: List<PublicationStyleFontSelector> = emptyList()

) {

	internal companion object {
		@Throws(IOException::class)
		fun parse(node: ObjectNode): PublicationStyleFontSet {
			val defaultsProp = node.get("defaults")?.let { jsonNode ->
				if (jsonNode is ObjectNode) {
					 PublicationStyleFontDefaults.parse(jsonNode)
				} else {
					throw IOException("JsonParser: Expected an object when parsing PublicationStyleFontDefaults. Actual: $jsonNode")
				}
			} ?: throw IOException("JsonParser: Property missing when parsing PublicationStyleFontSet: 'defaults'")

			// Iterating a JsonNode visits array elements, and any non-object element aborts the
			// whole parse. A scalar or JSON null value has no children, so it yields an empty list
			// instead of failing.
			val fontFacesProp = node.get("fontFaces")?.let { jsonNode ->
				val fontFacesPropTmp = mutableListOf<PublicationStyleFontFace>()
				for (childNode in jsonNode) {
					if (childNode is ObjectNode) {
						fontFacesPropTmp.add(PublicationStyleFontFace.parse(childNode))
					} else {
						throw IOException("JsonParser: Expected an object when parsing PublicationStyleFontFace. Actual: $childNode")
					}
				}
				fontFacesPropTmp
			} ?: throw IOException("JsonParser: Property missing when parsing PublicationStyleFontSet: 'fontFaces'")

			// A missing selectors key falls back to an empty list, matching the constructor
			// default, whereas fontFaces throws.
			val selectorsProp = node.get("selectors")?.let { jsonNode ->
				val selectorsPropTmp = mutableListOf<PublicationStyleFontSelector>()
				for (childNode in jsonNode) {
					if (childNode is ObjectNode) {
						selectorsPropTmp.add(PublicationStyleFontSelector.parse(childNode))
					} else {
						throw IOException("JsonParser: Expected an object when parsing PublicationStyleFontSelector. Actual: $childNode")
					}
				}
				selectorsPropTmp
			} ?: emptyList()
			return PublicationStyleFontSet(
				defaults = defaultsProp,
				fontFaces = fontFacesProp,
				selectors = selectorsProp
			)
		}
	}

	@Throws(IOException::class)
	fun serialize(generator: JsonGenerator) {
		generator.writeFieldName("defaults")
		generator.writeStartObject()
		defaults.serialize(generator)
		generator.writeEndObject()

		generator.writeFieldName("fontFaces")
		generator.writeStartArray()
		for (fontFace in fontFaces) {
			generator.writeStartObject()
			fontFace.serialize(generator)
			generator.writeEndObject()
		}
		generator.writeEndArray()

		// selectors is written even when empty, producing an empty array; parse reads it back as
		// an empty list.
		generator.writeFieldName("selectors")
		generator.writeStartArray()
		for (selector in selectors) {
			generator.writeStartObject()
			selector.serialize(generator)
			generator.writeEndObject()
		}
		generator.writeEndArray()
	}
}
