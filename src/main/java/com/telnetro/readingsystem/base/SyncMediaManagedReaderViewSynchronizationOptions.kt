/*
 * Holds the settings that govern how sync media playback drives a managed reader view, and
 * converts them to and from JSON. parse reads a Jackson ObjectNode key by key. When a key is
 * absent, it falls back to the same defaults the constructor declares, so parsing an empty object
 * gives a default-constructed instance. serialize writes all six fields back as name/value pairs
 * into an object the caller has already opened, so its output always carries every key.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

data class SyncMediaManagedReaderViewSynchronizationOptions(
    val alwaysSeekToSegmentStart: Boolean = false,
    val enabled: Boolean = true,
    val minimumTimeToDisplayPagesWithSyncMedia: Int = 0,
    val navigateOnVisibleRangeEndReached: Boolean = true,
    val skipPagesWithoutSyncMedia: Boolean = false,
    val timeToDisplayPagesWithoutSyncMedia: Int = 2000,
) {
    companion object {
        /**
         * A key that is present but holds JSON null or a value that cannot be converted is not
         * treated as absent. Jackson's asBoolean() yields false and asInt() yields 0, so
         * {"enabled": null} gives enabled = false rather than true, and
         * {"timeToDisplayPagesWithoutSyncMedia": null} gives 0 rather than 2000.
         */
        fun parse(node: ObjectNode): SyncMediaManagedReaderViewSynchronizationOptions {
            return SyncMediaManagedReaderViewSynchronizationOptions(
                alwaysSeekToSegmentStart = run {
                    val prop = node.get("alwaysSeekToSegmentStart")
                    if (prop == null) {
                        false
                    } else {
                        prop.asBoolean()
                    }
                },
                enabled = run {
                    val prop = node.get("enabled")
                    if (prop == null) {
                        true
                    } else {
                        prop.asBoolean()
                    }
                },
                minimumTimeToDisplayPagesWithSyncMedia = run {
                    val prop = node.get("minimumTimeToDisplayPagesWithSyncMedia")
                    if (prop == null) {
                        0
                    } else {
                        prop.asInt()
                    }
                },
                navigateOnVisibleRangeEndReached = run {
                    val prop = node.get("navigateOnVisibleRangeEndReached")
                    if (prop == null) {
                        true
                    } else {
                        prop.asBoolean()
                    }
                },
                skipPagesWithoutSyncMedia = node.get("skipPagesWithoutSyncMedia")?.asBoolean() ?: false,
                timeToDisplayPagesWithoutSyncMedia = run {
                    val prop = node.get("timeToDisplayPagesWithoutSyncMedia")
                    if (prop == null) {
                        2000
                    } else {
                        prop.asInt()
                    }
                },
            )
        }
    }

    /**
     * Writes no start or end object marker, so the caller must surround this call with
     * writeStartObject and writeEndObject, as the other serialize methods here do for their nested
     * fields.
     */
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("alwaysSeekToSegmentStart")
        generator.writeBoolean(this.alwaysSeekToSegmentStart)
        generator.writeFieldName("enabled")
        generator.writeBoolean(this.enabled)
        generator.writeFieldName("minimumTimeToDisplayPagesWithSyncMedia")
        generator.writeNumber(this.minimumTimeToDisplayPagesWithSyncMedia)
        generator.writeFieldName("navigateOnVisibleRangeEndReached")
        generator.writeBoolean(this.navigateOnVisibleRangeEndReached)
        generator.writeFieldName("skipPagesWithoutSyncMedia")
        generator.writeBoolean(this.skipPagesWithoutSyncMedia)
        generator.writeFieldName("timeToDisplayPagesWithoutSyncMedia")
        generator.writeNumber(this.timeToDisplayPagesWithoutSyncMedia)
    }
}
