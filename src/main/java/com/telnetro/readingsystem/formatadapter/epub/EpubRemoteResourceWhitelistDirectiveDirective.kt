/*
 * Names the kinds of source directive a whitelist entry can target. Each is stored with its
 * lowercase, hyphenated JSON form, and the enum converts between constant and string.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

enum class EpubRemoteResourceWhitelistDirectiveDirective(val value: String) {
    DEFAULT_SRC("default-src"),
    SCRIPT_SRC("script-src"),
    STYLE_SRC("style-src"),
    IMG_SRC("img-src"),
    CONNECT_SRC("connect-src"),
    FONT_SRC("font-src"),
    OBJECT_SRC("object-src"),
    MEDIA_SRC("media-src"),
    CHILD_SRC("child-src"),
    FRAME_SRC("frame-src");

    /**
     * Writes a bare string, so the caller must have just written the field name.
     */
    fun serialize(generator: JsonGenerator) {
        generator.writeString(value)
    }

    companion object {
        /**
         * Filled lazily on the first parse, keyed by the JSON form rather than the constant name.
         */
        private val valueMapper: Map<String, EpubRemoteResourceWhitelistDirectiveDirective> by lazy {
            val mapper = HashMap<String, EpubRemoteResourceWhitelistDirectiveDirective>()
            for (value in EpubRemoteResourceWhitelistDirectiveDirective.values()) {
                mapper[value.value] = value
            }
            mapper
        }

        /**
         * Only the JSON form matches: "img-src" returns IMG_SRC, but "IMG_SRC" or "Img-Src" throws
         * IOException.
         */
        fun parse(node: JsonNode): EpubRemoteResourceWhitelistDirectiveDirective {
            return valueMapper[node.asText()]
                ?: throw IOException("JsonParser: Unexpected enum value for EpubRemoteResourceWhitelistDirectiveDirective: \'$node\'")
        }
    }
}
