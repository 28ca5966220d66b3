/*
 * Maps text alignment values to their lowercase JSON strings in both directions. serialize writes
 * the string, and parse looks it up in a table that is built lazily.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

enum class TextAlignment (val value: String) {

    CENTER("center"),
    JUSTIFY("justify"),
    LEFT("left"),
    RIGHT("right");

	fun serialize(generator: JsonGenerator) {
		generator.writeString(this.value)
	}

	companion object {

		private val valueMapper: Map<String, TextAlignment> by lazy {
			HashMap<String, TextAlignment>().apply {
				for (enumValue in TextAlignment.values()) {
					put(enumValue.value, enumValue)
				}
			}
		}

		fun parse(node: JsonNode): TextAlignment {
			// The lookup is case-sensitive, so "Left" throws an IOException.
			return valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for TextAlignment: '$node'")
		}
	}
}
