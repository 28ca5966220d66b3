package com.telnetro.nativebridge.message

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

/**
 * Identifies a native bridge channel.
 */
enum class NativeBridgeChannelId(val value: String) {
    /**
     * Channel for Annotation Layer
     */
    ANNOTATION_LAYER("ANNOTATION_LAYER"),

    /**
     * Channel for Console
     */
    CONSOLE("CONSOLE"),

    /**
     * Channel for Content Position Timeline
     */
    CONTENT_POSITION_TIMELINE("CONTENT_POSITION_TIMELINE"),

    /**
     * Channel for Random Access Data Source
     */
    RANDOM_ACCESS_DATA_SOURCE("RANDOM_ACCESS_DATA_SOURCE"),

    /**
     * Channel for Reader Document Search
     */
    READER_DOCUMENT_SEARCH("READER_DOCUMENT_SEARCH"),

    /**
     * Channel for Reader Publication
     */
    READER_PUBLICATION("READER_PUBLICATION"),

    /**
     * Channel for Reading System Engine
     */
    READING_SYSTEM_ENGINE("READING_SYSTEM_ENGINE"),

    /**
     * Channel for Resource Provider
     */
    RESOURCE_PROVIDER("RESOURCE_PROVIDER"),

    /**
     * Channel for Sync Media Timeline
     */
    SYNC_MEDIA_TIMELINE("SYNC_MEDIA_TIMELINE"),

    /**
     * Channel for TTS
     */
    TTS("TTS"),

    /**
     * Channel for View
     */
    VIEW("VIEW");

    /**
     * Writes only the string value; the caller must already have written the field name.
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeString(value)
    }
    companion object {
        /**
         * Built on first use from all entries, keyed by the wire string, so parse is a single map
         * lookup.
         */
        private val valueMapper by lazy {
            values().associateBy { item -> item.value }
        }
        @Throws(IOException::class)
        fun parse(node: JsonNode): NativeBridgeChannelId {
            // Non-text nodes go through asText too, so a number or object only fails if its text
            // matches no entry; the error quotes the whole node.
            return valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for NativeBridgeChannelId: '$node'")
        }
    }
}
