package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode

import java.io.IOException

/**
 * Describes the method by which the reader view and the synchronized media were synchronized.
 */
public enum class SyncMediaReaderViewSynchronizationMethod(public val value: String) {
    /**
     * A goto operation in the reader view.
     */
    READER_VIEW_GOTO("READER_VIEW_GOTO"),
    /**
     * A next operation in the reader view.
     */
    READER_VIEW_NEXT("READER_VIEW_NEXT"),
    /**
     * A previous operation in the reader view.
     */
    READER_VIEW_PREVIOUS("READER_VIEW_PREVIOUS"),
    /**
     * A seek operation in the synchronized media player has triggered a synchronization operation to the reader view.
     */
    SYNC_MEDIA_SEEK("SYNC_MEDIA_SEEK");

    /**
     * Writes the value string only. The surrounding field name must already be written.
     */
    fun serialize(generator: JsonGenerator) {
        generator.writeString(this.value)
    }

    internal companion object {

        /**
         * Initialized on first use through ReaderViewSynchronizationMethodValueMapInitializer,
         * then reused for every later parse call.
         */
        private val valueMapper: Map<String, SyncMediaReaderViewSynchronizationMethod> by lazy(ReaderViewSynchronizationMethodValueMapInitializer)

        /**
         * Accepts only the exact value strings. Any other text, including an empty string or a
         * JSON null, throws IOException rather than returning a default.
         */
        fun parse(node: JsonNode): SyncMediaReaderViewSynchronizationMethod {
            return valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for SyncMediaReaderViewSynchronizationMethod: '${node}'")
        }
    }
}
