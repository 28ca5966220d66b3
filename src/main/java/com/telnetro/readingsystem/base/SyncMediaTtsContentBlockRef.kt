/*
 * Describes a reference to a text-to-speech content block: a list of source entries plus the text
 * to speak. It is a SyncMediaObjectRef built with the kind "TTS_CONTENT_BLOCK". serialize first
 * lets the superclass write its fields, then appends sources as an array of objects and text as an
 * object, and parse reads the same two properties back.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import doc.model.LocalizableString
import java.io.IOException

/**
 * A reference to a text-to-speech (TTS) content block within the publication.
 */
class SyncMediaTtsContentBlockRef (

    /**
     * The data sources for the text-to-speech content block.
     */
    val sources: List<SyncMediaTtsContentBlockRefSource>,
    /**
     * The text to synthesize via text-to-speech.
     */
    val text: LocalizableString,

) : SyncMediaObjectRef("TTS_CONTENT_BLOCK") {

	/**
	 * Appends to an object the caller has already opened, and the superclass fields come first in
	 * the output.
	 */
	override fun serialize(generator: JsonGenerator) {
		super.serialize(generator)
		generator.writeFieldName("sources")
		generator.writeStartArray()
		for (element in this.sources) {
			generator.writeStartObject()
			element.serialize(generator)
			generator.writeEndObject()
		}
		generator.writeEndArray()
		generator.writeFieldName("text")
		generator.writeStartObject()
		this.text.writeTo(generator)
		generator.writeEndObject()
	}

	companion object {

		fun parse(node: ObjectNode): SyncMediaTtsContentBlockRef {
			val sources = run {
				val valueNode = node.get("sources") ?: throw IOException("JsonParser: Property missing when parsing SyncMediaTtsContentBlockRef: 'sources'")
                // Every element produced by iterating the node must be an object, or parsing stops
                // with an IOException; an empty array gives an empty list.
                valueNode.map { arrayElement ->
                    if (arrayElement !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing SyncMediaTtsContentBlockRefSource. Actual: $arrayElement")
                    SyncMediaTtsContentBlockRefSource.parse(arrayElement)
                }
			}
			val text = run {
				val valueNode = node.get("text") ?: throw IOException("JsonParser: Property missing when parsing SyncMediaTtsContentBlockRef: 'text'")
                if (valueNode !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing LocalizableString. Actual: $valueNode")
                LocalizableString.parse(valueNode)
			}
			return SyncMediaTtsContentBlockRef(sources, text)
		}
	}
}
