/*
 * Describes one font face and converts it to and from Jackson JSON: a required family and media
 * type, optional stretch, style and weight text, and an optional src and srcUrl. serialize writes
 * each optional field only when it is non-null and leaves the others out. parse turns both an
 * absent property and a JSON null into null, so an omitted value reads back as omitted. A missing
 * family or mediaType makes parse throw IOException.
 */
package com.telnetro.readingsystem.base

import app.resource.MediaType
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

public data class PublicationStyleFontFace(
    public val family: String,
    public val fontStretch: String? = null,
    public val fontStyle: String? = null,
    public val fontWeight: String? = null,
    public val mediaType: MediaType,
    public val src: String? = null,
    public val srcUrl: String? = null
) {
    /**
     * Field names are written directly, so the caller must open and close the surrounding object.
     */
    public fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("family")
        generator.writeString(family)
        if (fontStretch != null) {
            generator.writeFieldName("fontStretch")
            generator.writeString(fontStretch)
        }
        if (fontStyle != null) {
            generator.writeFieldName("fontStyle")
            generator.writeString(fontStyle)
        }
        if (fontWeight != null) {
            generator.writeFieldName("fontWeight")
            generator.writeString(fontWeight)
        }
        generator.writeFieldName("mediaType")
        // The media type writes its own value here, and parse reads it back with MediaType.parse.
        mediaType.writeTo(generator)
        if (src != null) {
            generator.writeFieldName("src")
            generator.writeString(src)
        }
        if (srcUrl != null) {
            generator.writeFieldName("srcUrl")
            generator.writeString(srcUrl)
        }

    }
    public companion object {
        public fun parse(node: ObjectNode): PublicationStyleFontFace {
            val _family: String
            val familyNode = node.get("family") ?: throw IOException("JsonParser: Property missing when parsing PublicationStyleFontFace: 'family'")
            _family = familyNode.asText()
            val _fontStretch: String?
            val fontStretchNode = node.get("fontStretch")
            // An absent property or a JSON null yields null, which serialize leaves out.
            _fontStretch = if (fontStretchNode == null || fontStretchNode.isNull) null else fontStretchNode.asText()
            val _fontStyle: String?
            val fontStyleNode = node.get("fontStyle")
            _fontStyle = if (fontStyleNode == null || fontStyleNode.isNull) null else fontStyleNode.asText()
            val _fontWeight: String?
            val fontWeightNode = node.get("fontWeight")
            // asText also accepts non-text nodes: a JSON number 700 becomes the string "700" and
            // is later written back as a JSON string.
            _fontWeight = if (fontWeightNode == null || fontWeightNode.isNull) null else fontWeightNode.asText()
            val _mediaType: MediaType
            val mediaTypeNode = node.get("mediaType") ?: throw IOException("JsonParser: Property missing when parsing PublicationStyleFontFace: 'mediaType'")
            _mediaType = MediaType.parse(mediaTypeNode)
            val _src: String?
            val srcNode = node.get("src")
            // src and srcUrl are checked independently, so a face may carry both, either or
            // neither.
            _src = if (srcNode == null || srcNode.isNull) null else srcNode.asText()
            val _srcUrl: String?
            val srcUrlNode = node.get("srcUrl")
            _srcUrl = if (srcUrlNode == null || srcUrlNode.isNull) null else srcUrlNode.asText()
            return PublicationStyleFontFace(_family, _fontStretch, _fontStyle, _fontWeight, _mediaType, _src, _srcUrl)
        }
    }
}
