/*
 * Links a span of a content block to a position in the spoken text, along with a source map
 * string. serialize writes the five properties in a fixed alphabetical order into an object the
 * caller has already opened. parse requires all five and converts them with Jackson's lenient
 * asInt and asText.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class SyncMediaTtsContentBlockRefSource (

    /**
     * The content block ID.
     */
    val contentBlockId: Int,
    /**
     * The end offset in the content block text content.
     */
    val endOffset: Int,
    /**
     * The source map, serialized as a string.
     */
    val srcMap: String,
    /**
     * The start offset in the content block text content.
     */
    val startOffset: Int,
    /**
     * The offset in the text-to-speech text.
     */
    val ttsOffset: Int,

) {

	/**
	 * The order of the written fields does not matter to parse, which looks up each property by
	 * name.
	 */
	fun serialize(generator: JsonGenerator) {
		generator.writeFieldName("contentBlockId")
		generator.writeNumber(this.contentBlockId)
		generator.writeFieldName("endOffset")
		generator.writeNumber(this.endOffset)
		generator.writeFieldName("srcMap")
		generator.writeString(this.srcMap)
		generator.writeFieldName("startOffset")
		generator.writeNumber(this.startOffset)
		generator.writeFieldName("ttsOffset")
		generator.writeNumber(this.ttsOffset)
	}

	companion object {

		/**
		 * A missing property throws an IOException that names it. A property that is present but
		 * of the wrong kind is converted rather than rejected; for example, the string "12" for
		 * endOffset yields 12. No relation between startOffset and endOffset is checked.
		 */
		fun parse(node: ObjectNode): SyncMediaTtsContentBlockRefSource {
			val contentBlockId = run {
				val valueNode = node.get("contentBlockId") ?: throw IOException("JsonParser: Property missing when parsing SyncMediaTtsContentBlockRefSource: 'contentBlockId'")
				valueNode.asInt()
			}
			val endOffset = run {
				val valueNode = node.get("endOffset") ?: throw IOException("JsonParser: Property missing when parsing SyncMediaTtsContentBlockRefSource: 'endOffset'")
				valueNode.asInt()
			}
			val srcMap = run {
				val valueNode = node.get("srcMap") ?: throw IOException("JsonParser: Property missing when parsing SyncMediaTtsContentBlockRefSource: 'srcMap'")
				valueNode.asText()
			}
			val startOffset = run {
				val valueNode = node.get("startOffset") ?: throw IOException("JsonParser: Property missing when parsing SyncMediaTtsContentBlockRefSource: 'startOffset'")
				valueNode.asInt()
			}
			val ttsOffset = run {
				val valueNode = node.get("ttsOffset") ?: throw IOException("JsonParser: Property missing when parsing SyncMediaTtsContentBlockRefSource: 'ttsOffset'")
				valueNode.asInt()
			}
			return SyncMediaTtsContentBlockRefSource(contentBlockId, endOffset, srcMap, startOffset, ttsOffset)
		}
	}
}
