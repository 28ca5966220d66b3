package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

/**
 * Enumeration for the possible error types reported by the SyncMediaPlayer.
 */
public enum class SyncMediaPlayerErrorType(public val value: String) {
    /**
     * The current media (or a requested media) is not supported.
     */
    MEDIA_NOT_SUPPORTED("MEDIA_NOT_SUPPORTED"),

    /**
     * Playback is not allowed.
     */
    PLAYBACK_NOT_ALLOWED("PLAYBACK_NOT_ALLOWED"),

    /**
     * The playback failed to load media.
     */
    MEDIA_LOAD_ERROR("MEDIA_LOAD_ERROR"),

    /**
     * The cause is unknown
     */
    UNKNOWN_ERROR("UNKNOWN_ERROR");

    /**
     * Writes the bare string value, so the caller must already have written a field name or be
     * inside an array.
     */
    public fun serialize(generator: JsonGenerator) {
        generator.writeString(this.value)
    }

    public companion object {
        /**
         * Built once on first use, mapping each entry's value string to the entry so parse avoids
         * a linear scan.
         */
        private val valueMapper: Map<String, SyncMediaPlayerErrorType> by lazy {
            val map = HashMap<String, SyncMediaPlayerErrorType>()
            entries.forEach {
                map[it.value] = it
            }

            return@lazy map
        }

        /**
         * Matching is exact and case-sensitive; an unknown string or a non-text node throws
         * IOException rather than returning UNKNOWN_ERROR.
         */
        public fun parse(node: JsonNode): SyncMediaPlayerErrorType {
            return valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for SyncMediaPlayerErrorType: '${node}'")
        }
    }
}
