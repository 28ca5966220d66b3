package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import doc.model.RectMargins
import java.io.IOException

data class PublicationStyleOptions(

	/**
	 * The default font family that should be used.
	 * @defaultValue `[PublicationStyleOptionsDefaultFontFamily.SERIF]`
	 */
	val defaultFontFamily: PublicationStyleOptionsDefaultFontFamily = PublicationStyleOptionsDefaultFontFamily.SERIF,

	/**
	 * Controls whether CSS animations included in the publication should be disabled.
	 * @defaultValue `false`
	 */
	val disableCssAnimations: Boolean = false,

	/**
	 * The font set configuration that defines which fonts should be used and their properties.
	 * @defaultValue `null`
	 */
	val fontSet: PublicationStyleFontSet? = null,

	/**
	 * Scale factor applied to the font size.
	 * Example:
	 *   - 0.5 = font size set to half the default value
	 *   - 1.0 = same size as the default value
	 *   - 1.2 = 20% larger than the default value
	 * @defaultValue `1.0` (100%)
	 */
	val fontSizeScaleFactor: Double = 1.0,

	/**
	 * Scale factor applied to the line height.
	 * Example:
	 * - 0.5 = line height set to half the default value
	 * - 1.0 = same height as the default value (default)
	 * - 1.2 = 20% larger than the default value
	 * @defaultValue `1.0` (100%)
	 */
	val lineHeightScaleFactor: Double = 1.0,

	/**
	 * Margins of the page.
	 * @defaultValue `null`
	 */
	val pageMargins: RectMargins? = null,

	/**
	 * Custom color palette.
	 * @defaultValue `null`
	 */
	val palette: PublicationStylePalette? = null,

	/**
	 * Text alignment options.
	 * When set to `null`, no text alignment options are applied.
	 * @defaultValue `null`
	 */
	val textAlignment: PublicationStyleTextAlignmentOptions? = null

) {

	internal companion object {
		@Throws(IOException::class)
		fun parse(node: ObjectNode): PublicationStyleOptions {
			// An unknown string makes the enum parser throw rather than fall back to SERIF; only
			// an absent key uses the default.
			val defaultFontFamilyProp = node.get("defaultFontFamily")?.let { jsonNode -> PublicationStyleOptionsDefaultFontFamily.parse(jsonNode) } ?: PublicationStyleOptionsDefaultFontFamily.SERIF
			// asBoolean() yields false for values it cannot read as a boolean, so a malformed
			// value silently becomes false.
			val disableCssAnimationsProp = node.get("disableCssAnimations")?.asBoolean() ?: false
			// Both an absent key and an explicit JSON null yield null here, which is what
			// serialize writes for a missing font set.
			val fontSetProp = node.get("fontSet")?.let { jsonNode ->
				if (!jsonNode.isNull) {
				 if (jsonNode is ObjectNode) {
					 PublicationStyleFontSet.parse(jsonNode)
				 } else {
					throw IOException("JsonParser: Expected an object when parsing PublicationStyleFontSet. Actual: $jsonNode")
				}
				} else {
					null
				}
			}
			// asDouble() gives 0.0 for non-numeric text, so a bad value becomes a zero scale
			// rather than an error; no range is enforced.
			val fontSizeScaleFactorProp = node.get("fontSizeScaleFactor")?.asDouble() ?: 1.0
			val lineHeightScaleFactorProp = node.get("lineHeightScaleFactor")?.asDouble() ?: 1.0
			// Unlike the neighbouring optional objects, an explicit JSON null is not accepted here
			// and throws, since a null node is not an ObjectNode.
			val pageMarginsProp = node.get("pageMargins")?.let { jsonNode ->
				if (jsonNode is ObjectNode) {
					 RectMargins.fromJson(jsonNode)
				} else {
					throw IOException("JsonParser: Expected an object when parsing RectMargins. Actual: $jsonNode")
				}
			}
			val paletteProp = node.get("palette")?.let { jsonNode ->
				if (!jsonNode.isNull) {
				 if (jsonNode is ObjectNode) {
					 PublicationStylePalette.parse(jsonNode)
				 } else {
					throw IOException("JsonParser: Expected an object when parsing PublicationStylePalette. Actual: $jsonNode")
				}
				} else {
					null
				}
			}
			val textAlignmentProp = node.get("textAlignment")?.let { jsonNode ->
				if (!jsonNode.isNull) {
				 if (jsonNode is ObjectNode) {
					 PublicationStyleTextAlignmentOptions.parse(jsonNode)
				 } else {
					throw IOException("JsonParser: Expected an object when parsing PublicationStyleTextAlignmentOptions. Actual: $jsonNode")
				}
				} else {
					null
				}
			}
			// Parsing the output of serialize reproduces the same values, since every field
			// written is read back by its own key.
			return PublicationStyleOptions(
				defaultFontFamily = defaultFontFamilyProp,
				disableCssAnimations = disableCssAnimationsProp,
				fontSet = fontSetProp,
				fontSizeScaleFactor = fontSizeScaleFactorProp,
				lineHeightScaleFactor = lineHeightScaleFactorProp,
				pageMargins = pageMarginsProp,
				palette = paletteProp,
				textAlignment = textAlignmentProp
			)
		}
	}

	/**
	 * Writes only the fields; the caller must open and close the enclosing object.
	 */
	@Throws(IOException::class)
	fun serialize(generator: JsonGenerator) {
		generator.writeFieldName("defaultFontFamily")
		defaultFontFamily.serialize(generator)

		generator.writeFieldName("disableCssAnimations")
		generator.writeBoolean(disableCssAnimations)

		// Null optional objects are written as explicit JSON nulls so the key is always present.
		if(fontSet != null) {
			generator.writeFieldName("fontSet")
			generator.writeStartObject()
			fontSet.serialize(generator)
			generator.writeEndObject()
		} else {
			generator.writeNullField("fontSet")
		}

		generator.writeFieldName("fontSizeScaleFactor")
		generator.writeNumber(fontSizeScaleFactor)

		generator.writeFieldName("lineHeightScaleFactor")
		generator.writeNumber(lineHeightScaleFactor)

		// pageMargins is omitted when null instead of written as null, because parse rejects a
		// JSON null for this key.
		if(pageMargins != null) {
			generator.writeFieldName("pageMargins")
			generator.writeStartObject()
			pageMargins.writeTo(generator)
			generator.writeEndObject()
		}

		if(palette != null) {
			generator.writeFieldName("palette")
			generator.writeStartObject()
			palette.serialize(generator)
			generator.writeEndObject()
		} else {
			generator.writeNullField("palette")
		}

		if(textAlignment != null) {
			generator.writeFieldName("textAlignment")
			generator.writeStartObject()
			textAlignment.serialize(generator)
			generator.writeEndObject()
		} else {
			generator.writeNullField("textAlignment")
		}
	}
}
