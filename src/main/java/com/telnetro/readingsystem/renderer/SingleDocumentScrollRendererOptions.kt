/*
 * Converts the single-document scroll renderer options to and from JSON with Jackson. serialize
 * writes the option fields into a JSON object that the caller has already opened. The companion
 * parse rebuilds an instance from an ObjectNode. Each default appears twice, once in the
 * constructor and once in parse, so a missing field and an omitted constructor argument give the
 * same value, and the two copies must be changed together.
 */
package com.telnetro.readingsystem.renderer

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import doc.model.Length
import java.io.IOException

public data class SingleDocumentScrollRendererOptions(
  val maxWidth: Length? = null,
  val readingAreaOffsetBottom: Length? = null,
  val readingAreaOffsetTop: Length? = null,
  val scrollbarPosition: ScrollRendererScrollbarPosition = ScrollRendererScrollbarPosition.DOCUMENT,
  val ignoreAspectRatio: Boolean = false,
  val pageBackgroundColor: String = "#ffffff"
) {

    /**
     * Writes only field name and value pairs, with no start or end object, so the generator must
     * already be inside an object when this is called. The three Length fields are left out
     * entirely when null, while the last three fields are always written.
     */
    @Throws(IOException::class)
    public fun serialize(generator: JsonGenerator) {


        if (maxWidth != null) {
            generator.writeFieldName("maxWidth")
            // Length.writeTo is wrapped in its own object here, which matches parse, where a
            // Length is accepted only from an ObjectNode.
            generator.writeStartObject()
            this.maxWidth.writeTo(generator)
            generator.writeEndObject()
        }
        if (readingAreaOffsetBottom != null) {
            generator.writeFieldName("readingAreaOffsetBottom")
            generator.writeStartObject()
            this.readingAreaOffsetBottom.writeTo(generator)
            generator.writeEndObject()
        }
        if (readingAreaOffsetTop != null) {
            generator.writeFieldName("readingAreaOffsetTop")
            generator.writeStartObject()
            this.readingAreaOffsetTop.writeTo(generator)
            generator.writeEndObject()
        }
        run {
          generator.writeFieldName("scrollbarPosition")
          this.scrollbarPosition.serialize(generator)
        }
        run {
          generator.writeFieldName("ignoreAspectRatio")
          generator.writeBoolean(this.ignoreAspectRatio)
        }
        run {
          generator.writeFieldName("pageBackgroundColor")
          generator.writeString(this.pageBackgroundColor)
        }
    }

    public companion object {
        @Throws(IOException::class)
        public fun parse(node: ObjectNode): SingleDocumentScrollRendererOptions {
            val maxWidthNode: JsonNode? = node.get("maxWidth")
            val maxWidth: Length? = if (maxWidthNode == null) {
              null
            } else {
              // An explicit JSON null arrives as a NullNode rather than a Kotlin null, so it fails
              // this check and raises IOException; only an absent key gives a null Length.
              if (maxWidthNode !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing Length. Actual: $maxWidthNode")
              Length.parse(maxWidthNode)
            }
            val readingAreaOffsetBottomNode: JsonNode? = node.get("readingAreaOffsetBottom")
            val readingAreaOffsetBottom: Length? = if (readingAreaOffsetBottomNode == null) {
              null
            } else {
              if (readingAreaOffsetBottomNode !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing Length. Actual: $readingAreaOffsetBottomNode")
              Length.parse(readingAreaOffsetBottomNode)
            }
            val readingAreaOffsetTopNode: JsonNode? = node.get("readingAreaOffsetTop")
            val readingAreaOffsetTop: Length? = if (readingAreaOffsetTopNode == null) {
              null
            } else {
              if (readingAreaOffsetTopNode !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing Length. Actual: $readingAreaOffsetTopNode")
              Length.parse(readingAreaOffsetTopNode)
            }
            val scrollbarPositionNode: JsonNode? = node.get("scrollbarPosition")
            val scrollbarPosition: ScrollRendererScrollbarPosition = if (scrollbarPositionNode == null) {
              ScrollRendererScrollbarPosition.DOCUMENT
            } else {
              ScrollRendererScrollbarPosition.parse(scrollbarPositionNode)
            }
            val ignoreAspectRatioNode: JsonNode? = node.get("ignoreAspectRatio")
            val ignoreAspectRatio: Boolean = if (ignoreAspectRatioNode == null) {
              false
            } else {
              // asBoolean converts without throwing: a boolean node gives its own value, text such
              // as "true" is also accepted, and anything it cannot convert gives false.
              ignoreAspectRatioNode.asBoolean()
            }
            val pageBackgroundColorNode: JsonNode? = node.get("pageBackgroundColor")
            val pageBackgroundColor: String = if (pageBackgroundColorNode == null) {
              "#ffffff"
            } else {
              // asText on a node that is not text returns that node's text form, so a number such
              // as 5 becomes "5" rather than causing an error.
              pageBackgroundColorNode.asText()
            }
          
            return SingleDocumentScrollRendererOptions(
                maxWidth,
                readingAreaOffsetBottom,
                readingAreaOffsetTop,
                scrollbarPosition,
                ignoreAspectRatio,
                pageBackgroundColor,
            )

        }
    }
}
