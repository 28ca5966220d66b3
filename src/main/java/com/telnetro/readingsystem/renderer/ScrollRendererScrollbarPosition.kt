/*
 * Converts the scrollbar position to and from JSON strings. serialize writes each constant's
 * string value, and parse looks up the node's text in a table that is built once, on first use.
 */
package com.telnetro.readingsystem.renderer

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode

import java.io.IOException

enum class ScrollRendererScrollbarPosition(val value: String) {
	/**
	 * The scrollbar is positioned relative to the rendered document.
	 */
	DOCUMENT("DOCUMENT"),

	/**
	 * The scrollbar is positioned relative to the reader view.
	 */
	READER_VIEW("READER_VIEW");

	@Throws(IOException::class)
	fun serialize(generator: JsonGenerator) {
		generator.writeString(value)
	}

	companion object {
		/**
		 * The table is keyed by each constant's value string, so parse matches on that string
		 * rather than on the constant name.
		 */
		private val valueMapper: Map<String, ScrollRendererScrollbarPosition> by lazy {
			val map = HashMap<String, ScrollRendererScrollbarPosition>()
			for (value in ScrollRendererScrollbarPosition.values()) {
				map[value.value] = value
			}
			map
		}

		@Throws(IOException::class)
		fun parse(node: JsonNode): ScrollRendererScrollbarPosition {
			val result = valueMapper[node.asText()]
			if (result == null) {
				// Any text with no matching value, such as "LEFT", fails here rather than falling
				// back to a default.
				throw IOException("JsonParser: Unexpected enum value for ScrollRendererScrollbarPosition: '" + node + "'");
			} else {
				return result
			}
		}
	}
}
