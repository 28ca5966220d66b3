package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode

import java.io.IOException

/**
 * A description of the reason that a synchronized media playback range was removed.
 */
public enum class SyncMediaRangePlaybackRemoveReason(public val value: String) {

    /**
     * A seek operation caused the range to be removed.
     */
    SEEK("SEEK"),
    /**
     * The range was replaced by another range.
     */
    RANGE_REPLACED("RANGE_REPLACED"),
    /**
     * The range was removed by a reader view synchronization.
     */
    READER_VIEW_SYNC("READER_VIEW_SYNC"),
    /**
     * The range was removed by the application.
     */
    APP_GENERATED("APP_GENERATED"),
    /**
     * The current playback range reached its end.
     */
    END_REACHED("END_REACHED");

    /**
     * Writes a bare string value, so the caller must already have written the field name.
     */
    fun serialize(generator: JsonGenerator) {
        generator.writeString(this.value)
    }

    internal companion object {

        /**
         * The lookup map is built on first parse. It is not built when the enum class loads.
         */
        private val valueMapper: Map<String, SyncMediaRangePlaybackRemoveReason> by lazy(RemoveReasonValueMapInitializer)

        /**
         * Matching is exact and case-sensitive against the value strings. For example, "seek" is
         * rejected while "SEEK" gives SEEK. Non-textual nodes are converted with asText() before
         * the lookup.
         */
        fun parse(node: JsonNode): SyncMediaRangePlaybackRemoveReason {
            return valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for SyncMediaRangePlaybackRemoveReason: '${node}'")
        }
    }
}
