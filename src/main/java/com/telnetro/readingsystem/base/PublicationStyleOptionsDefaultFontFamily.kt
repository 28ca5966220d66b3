/*
 * Lists generic CSS font families, each tied to the string used for it in JSON.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

enum class PublicationStyleOptionsDefaultFontFamily(val value: String) {

	SERIF("serif"),

	SANS_SERIF("sans-serif"),

	MONOSPACE("monospace"),

	CURSIVE("cursive"),

	FANTASY("fantasy");

	internal companion object {

		/**
		 * Built once on first use, keyed by value, so parse matches JSON text like "sans-serif",
		 * not constant names like SANS_SERIF.
		 */
		private val valueMapper: Map<String, PublicationStyleOptionsDefaultFontFamily> by lazy {
			HashMap(values().associateBy { enum -> enum.value })
		}

		@Throws(IOException::class)
		fun parse(node: JsonNode): PublicationStyleOptionsDefaultFontFamily {
			return valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for PublicationStyleOptionsDefaultFontFamily: '$node'")
		}
	}

	@Throws(IOException::class)
	fun serialize(generator: JsonGenerator) {
		generator.writeString(value)
	}
}
