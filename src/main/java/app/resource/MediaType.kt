/*
 * Maps a fixed set of media type strings to enum constants, writing each as its string through a
 * Jackson generator and parsing it back by exact string lookup. The lookup map is built once, on
 * the first parse, from every constant's value.
 */
package app.resource

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

enum class MediaType(val value: String) {
    APPLICATION_EPUB_ZIP("application/epub+zip"),
    APPLICATION_HTML("application/html"),
    APPLICATION_LPF_ZIP("application/lpf+zip"),
    APPLICATION_NCX("application/x-dtbncx+xml"),
    APPLICATION_OPF_PACKAGE("application/oebps-package+xml"),
    APPLICATION_PDF("application/pdf"),
    APPLICATION_SMIL("application/smil+xml"),
    APPLICATION_XHTML("application/xhtml+xml"),
    APPLICATION_VND_MS_OPENTYPE("application/vnd.ms-opentype"),
    APPLICATION_XML("application/xml"),
    APPLICATION_ZIP("application/zip"),
    AUDIO_AAC("audio/aac"),
    AUDIO_MPEG("audio/mpeg"),
    AUDIO_MP4("audio/mp4"),
    AUDIO_OGG("audio/ogg"),
    AUDIO_WEBM("audio/webm"),
    AUDIO_WAV("audio/wav"),
    AUDIO_WAVE("audio/wave"),
    FONT_OTF("font/opentype"),
    FONT_TTF("font/truetype"),
    FONT_WOFF("font/woff"),
    FONT_WOFF2("font/woff2"),
    IMAGE_BMP("image/bmp"),
    IMAGE_PNG("image/png"),
    IMAGE_JPEG("image/jpeg"),
    IMAGE_SVG("image/svg+xml"),
    IMAGE_GIF("image/gif"),
    TEXT_CSS("text/css"),
    TEXT_JAVASCRIPT("text/javascript"),
    TEXT_HTML("text/html"),
    VIDEO_MP4("video/mp4"),
    VIDEO_WEBM("video/webm");

    fun writeTo(generator: JsonGenerator) {
        generator.writeString(this.value)
    }

    companion object {
        /**
         * The default lazy is synchronized, so concurrent first parses still build one map; each
         * value string is distinct, so no constant overwrites another in it.
         */
        private val lookup: Lazy<HashMap<String, MediaType>> = lazy {
            HashMap<String, MediaType>().also { map ->
                values().forEach { enumValue ->
                    map[enumValue.value] = enumValue
                }
            }
        }

        private fun mapByValue() = lookup.value

        /**
         * Matching is exact and case-sensitive, so a node holding 'Image/PNG' or 'image/png;
         * charset=x' finds no entry and throws IOException quoting the node.
         */
        fun parse(node: JsonNode): MediaType =
            mapByValue()[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for MediaType: '${node}'")
    }
}
