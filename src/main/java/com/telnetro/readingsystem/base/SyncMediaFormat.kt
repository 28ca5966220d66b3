/*
 * Lists the sync-media formats and maps each constant to its JSON string. serialize writes the
 * string value, and parse finds the constant through a lookup map that is built lazily, throwing
 * IOException for text that matches no constant.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

enum class SyncMediaFormat constructor(val value: String) {
    CONTENT_BLOCK_TTS("CONTENT_BLOCK_TTS"),
    EPUB_MEDIA_OVERLAY("EPUB_MEDIA_OVERLAY"),
    WP_AUDIOBOOK("WP_AUDIOBOOK");

    fun serialize(generator: JsonGenerator) {
        generator.writeString(value);
    }

    companion object {
        /**
         * Built once, on the first call to parse, and keyed by value, which for every constant
         * equals its name.
         */
        private val valueMapper: Map<String, SyncMediaFormat> by lazy {
            val map = HashMap<String, SyncMediaFormat>()

            for (enumValue in values()) {
                map[enumValue.value] = enumValue
            }

            map
        }

        fun parse(node: JsonNode): SyncMediaFormat {
            // A number such as 1 is read by asText as "1", matches no constant and throws.
            return valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for SyncMediaFormat: '$node'")
        }
    }
}
