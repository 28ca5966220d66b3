package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode

public data class SyncMediaPlaybackRangeOptions constructor(
    /**
     * Controls if playback should always seek to the start of the range when the range is set.
     */
    public val alwaysInitiallySeekToRangeStart: Boolean = true,
    /**
     * Controls if playback is paused when the range is removed.
     */
    public val pauseOnRangeRemoved: Boolean = false,
    /**
     * Controls if the playback range is removed when its end is reached.
     *
     * @see seekBehaviour
     */
    public val removeRangeOnEndReached: Boolean = true,

    /**
     * Controls how seeking beyond the range edges is handled.
     */
    public val seekBehaviour: SyncMediaRangeSeekBehavior = SyncMediaRangeSeekBehavior.ALWAYS_REMOVE_RANGE
) {
    /**
     * Writes field name and value pairs only; the caller must have opened the enclosing JSON
     * object, and parse reads the same four keys back.
     */
    public fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("alwaysInitiallySeekToRangeStart")
        generator.writeBoolean(this.alwaysInitiallySeekToRangeStart)
        generator.writeFieldName("pauseOnRangeRemoved")
        generator.writeBoolean(this.pauseOnRangeRemoved)
        generator.writeFieldName("removeRangeOnEndReached")
        generator.writeBoolean(this.removeRangeOnEndReached)
        generator.writeFieldName("seekBehaviour")
        this.seekBehaviour.serialize(generator)
    }

    public companion object {
        /**
         * A missing key falls back to the same default as the constructor, so an empty object
         * parses to SyncMediaPlaybackRangeOptions(). Keep both sets of defaults in step.
         */
        public fun parse(node: ObjectNode): SyncMediaPlaybackRangeOptions {
            // asBoolean() does not throw on a wrong type; a non-boolean value such as a string or
            // number is coerced by Jackson rather than rejected.
            val alwaysInitiallySeekToRangeStart = if (node.has("alwaysInitiallySeekToRangeStart"))
                node["alwaysInitiallySeekToRangeStart"].asBoolean() else true

            val pauseOnRangeRemoved = if (node.has("pauseOnRangeRemoved"))
                node["pauseOnRangeRemoved"].asBoolean() else false

            val removeRangeOnEndReached = if (node.has("removeRangeOnEndReached"))
                node["removeRangeOnEndReached"].asBoolean() else true

            // Only this field can fail to parse: an unknown seekBehaviour value throws from
            // SyncMediaRangeSeekBehavior.parse instead of taking the default.
            val seekBehaviour = if (node.has("seekBehaviour"))
                SyncMediaRangeSeekBehavior.parse(node["seekBehaviour"]) else SyncMediaRangeSeekBehavior.ALWAYS_REMOVE_RANGE

            return SyncMediaPlaybackRangeOptions(
            alwaysInitiallySeekToRangeStart = alwaysInitiallySeekToRangeStart,
            pauseOnRangeRemoved = pauseOnRangeRemoved,
            removeRangeOnEndReached = removeRangeOnEndReached,
            seekBehaviour = seekBehaviour)
        }
    }
}
