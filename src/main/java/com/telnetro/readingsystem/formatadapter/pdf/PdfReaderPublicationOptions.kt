package com.telnetro.readingsystem.formatadapter.pdf

import com.telnetro.readingsystem.base.ReaderPublicationClipboardOptions
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode

import java.io.IOException

/**
 * Options available when loading a PDF into the Telnetro Reading System.
 * @property highResScaleThreshold The high resolution scale threshold to be used when rendering PDF pages.
 * @property includeContentLocationInPointerMoveEvents If set, content location information is included when dispatching mouse pointer move events.
 * @property maxCanvasPixels The maximum number of pixels allowed for the PDF viewport.
 * @property additionalLocatorUrls The locator URLs of additional publication format adapters used by this Reading System to display content.
 * @property clipboardOptions [ReaderPublicationClipboardOptions] to configure copy event handling in the reader.
 * @property defaultLocatorUrl The default locator URL to be used when creating a new ContentPosition.
 * @property preventDefaultContextMenu If set to true, the default context menu will not appear when right-clicking or long touch interacting with the Reading System.
 * @property preventDragAndDropActions If set to true, drag and drop events will be prevented in the reader view.
 */
data class PdfReaderPublicationOptions(
	val highResScaleThreshold: Double = 1.1,
	val includeContentLocationInPointerMoveEvents: Boolean = false,
	val maxCanvasPixels: Int = 8388608,
	val additionalLocatorUrls: List<String> = listOf(),
	val clipboardOptions: ReaderPublicationClipboardOptions = ReaderPublicationClipboardOptions(),
	val defaultLocatorUrl: String? = null,
	val preventDefaultContextMenu: Boolean = false,
	val preventDragAndDropActions: Boolean = true
) {

	companion object {

		/**
		 * Every field is optional; an absent key falls back to the same default as the
		 * constructor, so an empty object yields default options.
		 */
		@Throws(IOException::class)
		fun parse(node: ObjectNode): PdfReaderPublicationOptions {
			// highResScaleThreshold
			val highResScaleThreshold = node.get("highResScaleThreshold")?.asDouble() ?: 1.1
	
			// includeContentLocationInPointerMoveEvents
			val includeContentLocationInPointerMoveEvents = node.get("includeContentLocationInPointerMoveEvents")?.asBoolean() ?: false
	
			// maxCanvasPixels
			val maxCanvasPixels = node.get("maxCanvasPixels")?.asInt() ?: 8388608
	
			// additionalLocatorUrls
			val additionalLocatorUrls = node.get("additionalLocatorUrls")?.map { item -> item.asText() } ?: listOf()
	
			// clipboardOptions
			val clipboardOptions = node.get("clipboardOptions")?.let { item ->
				if (item is ObjectNode) {
					// A present clipboardOptions that is not an object is rejected rather than
					// replaced by defaults.
					ReaderPublicationClipboardOptions.parse(item)
				} else {
					throw IOException("JsonParser: Expected an object when parsing ReaderPublicationClipboardOptions. Actual: " + item)
				}
			} ?: ReaderPublicationClipboardOptions()
	
			// defaultLocatorUrl
			val defaultLocatorUrl = node.get("defaultLocatorUrl")?.asText()
	
			// preventDefaultContextMenu
			val preventDefaultContextMenu = node.get("preventDefaultContextMenu")?.asBoolean() ?: false
	
			// preventDragAndDropActions
			val preventDragAndDropActions = node.get("preventDragAndDropActions")?.asBoolean() ?: true
	
			// Arguments are positional and must stay in constructor order; swapping the two
			// trailing Booleans would compile but silently swap their values.
			return PdfReaderPublicationOptions(highResScaleThreshold, includeContentLocationInPointerMoveEvents, maxCanvasPixels, additionalLocatorUrls, clipboardOptions, defaultLocatorUrl, preventDefaultContextMenu, preventDragAndDropActions)
		}
	}

	/**
	 * Writes field entries only, so the caller must wrap them in writeStartObject and
	 * writeEndObject.
	 */
	@Throws(IOException::class)
	fun serialize(generator: JsonGenerator) {

	// highResScaleThreshold
	generator.writeFieldName("highResScaleThreshold")
	generator.writeNumber(highResScaleThreshold)

	// includeContentLocationInPointerMoveEvents
	generator.writeFieldName("includeContentLocationInPointerMoveEvents")
	generator.writeBoolean(includeContentLocationInPointerMoveEvents)

	// maxCanvasPixels
	generator.writeFieldName("maxCanvasPixels")
	generator.writeNumber(maxCanvasPixels)

	// additionalLocatorUrls
	generator.writeFieldName("additionalLocatorUrls")
	generator.writeStartArray()
	
	for (item in additionalLocatorUrls) {
		generator.writeString(item)
	}
	
	generator.writeEndArray()

	// clipboardOptions
	generator.writeFieldName("clipboardOptions")
	// The nested options write only their fields, so this object wrapper is opened and closed
	// here.
	generator.writeStartObject()
	clipboardOptions.serialize(generator)
	generator.writeEndObject()

	// defaultLocatorUrl
	if (defaultLocatorUrl != null) {
		generator.writeFieldName("defaultLocatorUrl")
		generator.writeString(defaultLocatorUrl)
	}

	// preventDefaultContextMenu
	generator.writeFieldName("preventDefaultContextMenu")
	generator.writeBoolean(preventDefaultContextMenu)

	// preventDragAndDropActions
	generator.writeFieldName("preventDragAndDropActions")
	// Written even when it equals the default of true; readers that default this to false would
	// otherwise flip it.
	generator.writeBoolean(preventDragAndDropActions)

	}
}
