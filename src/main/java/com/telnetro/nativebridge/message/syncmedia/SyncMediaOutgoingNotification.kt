/*
 * Converts each sync media player command to a JSON object and reads it back. On the way out, each
 * subclass's serialize first calls up the chain, so the base message fields and playerId always
 * come before the subclass's own fields; nested data values are wrapped in
 * writeStartObject/writeEndObject around their own serialize. On the way in, the companion parse
 * picks the subclass from the "type" text and hands the same node to that subclass's parse, which
 * looks each field up by name, so field order in the input does not matter. A missing required
 * field, a non-object where an object is expected, or an unknown type ends in an IOException.
 */
package com.telnetro.nativebridge.message.syncmedia

import app.locator.SimpleLocatorData
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.readingsystem.base.SyncMediaManagedReaderViewSynchronizationOptions
import com.telnetro.readingsystem.base.SyncMediaPlaybackRangeData
import com.telnetro.readingsystem.base.SyncMediaReaderViewSynchronizationMethod
import com.telnetro.readingsystem.base.SyncMediaReaderViewSynchronizationWaitBehavior
import com.telnetro.readingsystem.base.SyncMediaTimelinePositionData
import java.io.IOException

/**
 * A sync media player's calls, sent on the SYNC_MEDIA_TIMELINE channel. playerId names the player
 * (the id it was created under, see ReadingSystemEngineOutgoingNotification.CreateSyncMediaPlayer).
 */
sealed class SyncMediaOutgoingNotification(type: String, val playerId: Int) : NativeBridgeMessage(type) {

    /**
     * Writes the base fields and playerId; subclasses append their own fields after this call.
     */
    @Throws(IOException::class)
    override fun serialize(generator: JsonGenerator) {
        // Every subclass reaches this method through its own super call, so no message in this
        // family can be written without playerId.
        super.serialize(generator)
        // Written as a JSON number; every subclass parse reads it back with asInt().
        generator.writeFieldName("playerId")
        generator.writeNumber(playerId)
    }

    /**
     * Has no field beyond playerId, so it inherits serialize unchanged and its JSON holds only the
     * base fields and playerId.
     */
    class PlayerPlay(playerId: Int) : SyncMediaOutgoingNotification("ISyncMediaPlayerPlayNotification", playerId) {
        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): PlayerPlay {
                // node.get returns Kotlin null only when the key is absent. A JSON null is a
                // NullNode, so it passes this check, and asInt() then yields 0 instead of failing.
                // The same holds for every required lookup in this file.
                val playerIdNode = node.get("playerId") ?: throw IOException("JsonParser: Property missing when parsing PlayerPlay: 'playerId'")
                // asInt() does not throw. Numeric text such as "7" becomes 7, while non-numeric
                // text becomes 0.
                return PlayerPlay(playerId = playerIdNode.asInt())
            }
        }
    }

    /**
     * Same wire shape as PlayerPlay, with only the type string telling the two apart.
     */
    class PlayerPause(playerId: Int) : SyncMediaOutgoingNotification("ISyncMediaPlayerPauseNotification", playerId) {
        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): PlayerPause {
                val playerIdNode = node.get("playerId") ?: throw IOException("JsonParser: Property missing when parsing PlayerPause: 'playerId'")
                return PlayerPause(playerId = playerIdNode.asInt())
            }
        }
    }

    /**
     * position travels as a nested JSON object built by SyncMediaTimelinePositionData.
     */
    class PlayerSeekToTimelinePosition(playerId: Int, val position: SyncMediaTimelinePositionData) :
        SyncMediaOutgoingNotification("ISyncMediaPlayerSeekToTimelinePositionNotification", playerId) {
        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("position")
            // The nested object is opened and closed here, so position.serialize only writes the
            // fields inside it. Opening it again inside would break the generator's object
            // nesting.
            generator.writeStartObject()
            position.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): PlayerSeekToTimelinePosition {
                val playerIdNode = node.get("playerId") ?: throw IOException("JsonParser: Property missing when parsing PlayerSeekToTimelinePosition: 'playerId'")
                val positionNode = node.get("position") ?: throw IOException("JsonParser: Property missing when parsing PlayerSeekToTimelinePosition: 'position'")
                // A present value that is not an object, such as a number or JSON null, is
                // rejected before SyncMediaTimelinePositionData.parse, which accepts only an
                // ObjectNode. The error names the data type rather than this message class.
                if (positionNode !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing SyncMediaTimelinePositionData. Actual: $positionNode")
                return PlayerSeekToTimelinePosition(playerId = playerIdNode.asInt(), position = SyncMediaTimelinePositionData.parse(positionNode))
            }
        }
    }

    /**
     * Seeks one segment forward (next = true) or back; skipBetweenDifferentLocatorHrefs skips on to
     * the first segment of another document.
     */
    class PlayerSeekToSegment(playerId: Int, val next: Boolean, val skipBetweenDifferentLocatorHrefs: Boolean) :
        SyncMediaOutgoingNotification("ISyncMediaPlayerSeekToSegmentNotification", playerId) {
        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            // Both flags are written even when false, because parse treats each one as required
            // and would throw if either were left out.
            generator.writeFieldName("next")
            generator.writeBoolean(next)
            generator.writeFieldName("skipBetweenDifferentLocatorHrefs")
            generator.writeBoolean(skipBetweenDifferentLocatorHrefs)
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): PlayerSeekToSegment {
                val playerIdNode = node.get("playerId") ?: throw IOException("JsonParser: Property missing when parsing PlayerSeekToSegment: 'playerId'")
                val nextNode = node.get("next") ?: throw IOException("JsonParser: Property missing when parsing PlayerSeekToSegment: 'next'")
                // Required like next: an absent flag throws instead of defaulting to false.
                val skipNode = node.get("skipBetweenDifferentLocatorHrefs")
                    ?: throw IOException("JsonParser: Property missing when parsing PlayerSeekToSegment: 'skipBetweenDifferentLocatorHrefs'")
                // asBoolean() gives true for a JSON true or the text "true". A JSON null or
                // unrelated text gives false, so {"next": null} parses as a backward seek.
                return PlayerSeekToSegment(
                    playerId = playerIdNode.asInt(),
                    next = nextNode.asBoolean(),
                    skipBetweenDifferentLocatorHrefs = skipNode.asBoolean(),
                )
            }
        }
    }

    /**
     * The rate is written as a plain JSON floating-point number; no bound is checked on either the
     * writing or the reading side here.
     */
    class PlayerSetPlaybackRate(playerId: Int, val playbackRate: Double) :
        SyncMediaOutgoingNotification("ISyncMediaPlayerSetPlaybackRateNotification", playerId) {
        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("playbackRate")
            generator.writeNumber(playbackRate)
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): PlayerSetPlaybackRate {
                val playerIdNode = node.get("playerId") ?: throw IOException("JsonParser: Property missing when parsing PlayerSetPlaybackRate: 'playerId'")
                val playbackRateNode = node.get("playbackRate") ?: throw IOException("JsonParser: Property missing when parsing PlayerSetPlaybackRate: 'playbackRate'")
                // asDouble() also parses numeric text, so "1.5" reads as 1.5, while non-numeric
                // text or a JSON null gives 0.0.
                return PlayerSetPlaybackRate(playerId = playerIdNode.asInt(), playbackRate = playbackRateNode.asDouble())
            }
        }
    }

    /**
     * Encoded like PlayerSetPlaybackRate: a Double written as is, with no range check in serialize
     * or parse.
     */
    class PlayerSetVolume(playerId: Int, val volume: Double) :
        SyncMediaOutgoingNotification("ISyncMediaPlayerSetVolumeNotification", playerId) {
        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("volume")
            generator.writeNumber(volume)
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): PlayerSetVolume {
                val playerIdNode = node.get("playerId") ?: throw IOException("JsonParser: Property missing when parsing PlayerSetVolume: 'playerId'")
                val volumeNode = node.get("volume") ?: throw IOException("JsonParser: Property missing when parsing PlayerSetVolume: 'volume'")
                return PlayerSetVolume(playerId = playerIdNode.asInt(), volume = volumeNode.asDouble())
            }
        }
    }

    class PlayerSetMuted(playerId: Int, val muted: Boolean) :
        SyncMediaOutgoingNotification("ISyncMediaPlayerSetMutedNotification", playerId) {
        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("muted")
            generator.writeBoolean(muted)
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): PlayerSetMuted {
                val playerIdNode = node.get("playerId") ?: throw IOException("JsonParser: Property missing when parsing PlayerSetMuted: 'playerId'")
                val mutedNode = node.get("muted") ?: throw IOException("JsonParser: Property missing when parsing PlayerSetMuted: 'muted'")
                // Coerced with asBoolean(), so a JSON null for muted reads as false (unmuted)
                // rather than failing.
                return PlayerSetMuted(playerId = playerIdNode.asInt(), muted = mutedNode.asBoolean())
            }
        }
    }

    /**
     * playbackRange travels as a nested object produced by SyncMediaPlaybackRangeData.
     */
    class PlayerSetPlaybackRange(playerId: Int, val playbackRange: SyncMediaPlaybackRangeData) :
        SyncMediaOutgoingNotification("ISyncMediaPlayerSetPlaybackRangeNotification", playerId) {
        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("playbackRange")
            // As in PlayerSeekToTimelinePosition, this class owns the braces and the range's
            // serialize writes only the inner fields.
            generator.writeStartObject()
            playbackRange.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): PlayerSetPlaybackRange {
                val playerIdNode = node.get("playerId") ?: throw IOException("JsonParser: Property missing when parsing PlayerSetPlaybackRange: 'playerId'")
                val playbackRangeNode = node.get("playbackRange") ?: throw IOException("JsonParser: Property missing when parsing PlayerSetPlaybackRange: 'playbackRange'")
                // Rejects a non-object value, including JSON null, before handing the node to
                // SyncMediaPlaybackRangeData.parse.
                if (playbackRangeNode !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing SyncMediaPlaybackRangeData. Actual: $playbackRangeNode")
                return PlayerSetPlaybackRange(playerId = playerIdNode.asInt(), playbackRange = SyncMediaPlaybackRangeData.parse(playbackRangeNode))
            }
        }
    }

    /**
     * Like PlayerPlay, it has nothing beyond playerId, so the base serialize is all it needs.
     */
    class PlayerRemovePlaybackRange(playerId: Int) :
        SyncMediaOutgoingNotification("ISyncMediaPlayerRemovePlaybackRangeNotification", playerId) {
        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): PlayerRemovePlaybackRange {
                val playerIdNode = node.get("playerId") ?: throw IOException("JsonParser: Property missing when parsing PlayerRemovePlaybackRange: 'playerId'")
                return PlayerRemovePlaybackRange(playerId = playerIdNode.asInt())
            }
        }
    }

    /**
     * The start position and locator are left out when null; parse reads an absent field back as
     * null.
     */
    class PlayerAttemptReaderViewSynchronization(
        playerId: Int,
        val method: SyncMediaReaderViewSynchronizationMethod,
        val timelineStartPosition: SyncMediaTimelinePositionData?,
        val timelineStartLocator: SimpleLocatorData?,
    ) : SyncMediaOutgoingNotification("ISyncMediaPlayerAttemptReaderViewSynchronizationNotification", playerId) {
        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("method")
            // method follows its field name with no object wrapper opened here, so its own
            // serialize must emit exactly one complete value. parse mirrors this by passing the
            // raw node, not an ObjectNode, to SyncMediaReaderViewSynchronizationMethod.parse.
            method.serialize(generator)
            val timelineStartPosition = this.timelineStartPosition
            // When the value is null, neither the key nor a JSON null is written, so the field is
            // simply absent from the output.
            if (timelineStartPosition != null) {
                generator.writeFieldName("timelineStartPosition")
                generator.writeStartObject()
                timelineStartPosition.serialize(generator)
                generator.writeEndObject()
            }
            val timelineStartLocator = this.timelineStartLocator
            // Handled the same way as the start position: a null locator omits the whole field,
            // and a present one is wrapped in its own object.
            if (timelineStartLocator != null) {
                generator.writeFieldName("timelineStartLocator")
                generator.writeStartObject()
                timelineStartLocator.serialize(generator)
                generator.writeEndObject()
            }
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): PlayerAttemptReaderViewSynchronization {
                val playerIdNode = node.get("playerId") ?: throw IOException("JsonParser: Property missing when parsing PlayerAttemptReaderViewSynchronization: 'playerId'")
                val methodNode = node.get("method") ?: throw IOException("JsonParser: Property missing when parsing PlayerAttemptReaderViewSynchronization: 'method'")
                // An explicit JSON null here is a NullNode, not Kotlin null. It therefore enters
                // this block and fails the object check, so only a missing key yields a null start
                // position.
                val timelineStartPosition = node.get("timelineStartPosition")?.let {
                    if (it !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing SyncMediaTimelinePositionData. Actual: $it")
                    SyncMediaTimelinePositionData.parse(it)
                }
                // The same rule applies to the locator: the key absent gives null, while a JSON
                // null or any non-object value throws.
                val timelineStartLocator = node.get("timelineStartLocator")?.let {
                    if (it !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: $it")
                    SimpleLocatorData.parse(it)
                }
                return PlayerAttemptReaderViewSynchronization(
                    playerId = playerIdNode.asInt(),
                    method = SyncMediaReaderViewSynchronizationMethod.parse(methodNode),
                    timelineStartPosition = timelineStartPosition,
                    timelineStartLocator = timelineStartLocator,
                )
            }
        }
    }

    class PlayerSetReaderViewSynchronizationWaitBehavior(playerId: Int, val waitBehavior: SyncMediaReaderViewSynchronizationWaitBehavior) :
        SyncMediaOutgoingNotification("ISyncMediaPlayerSetReaderViewSynchronizationWaitBehaviorNotification", playerId) {
        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("waitBehavior")
            // Like method, the wait behavior is written with no object wrapper here, so its
            // serialize must produce a single complete value after the field name.
            waitBehavior.serialize(generator)
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): PlayerSetReaderViewSynchronizationWaitBehavior {
                val playerIdNode = node.get("playerId")
                    ?: throw IOException("JsonParser: Property missing when parsing PlayerSetReaderViewSynchronizationWaitBehavior: 'playerId'")
                // Handed on as a plain JsonNode with no type check, so which JSON shapes are
                // accepted is decided by SyncMediaReaderViewSynchronizationWaitBehavior.parse.
                val waitBehaviorNode = node.get("waitBehavior")
                    ?: throw IOException("JsonParser: Property missing when parsing PlayerSetReaderViewSynchronizationWaitBehavior: 'waitBehavior'")
                return PlayerSetReaderViewSynchronizationWaitBehavior(
                    playerId = playerIdNode.asInt(),
                    waitBehavior = SyncMediaReaderViewSynchronizationWaitBehavior.parse(waitBehaviorNode),
                )
            }
        }
    }

    /**
     * options travels as a nested object; this class writes its braces and the options' serialize
     * fills in the fields.
     */
    class PlayerSetManagedReaderViewSynchronizationOptions(playerId: Int, val options: SyncMediaManagedReaderViewSynchronizationOptions) :
        SyncMediaOutgoingNotification("ISyncMediaPlayerSetManagedReaderViewSynchronizationOptionsNotification", playerId) {
        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("options")
            generator.writeStartObject()
            options.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): PlayerSetManagedReaderViewSynchronizationOptions {
                val playerIdNode = node.get("playerId")
                    ?: throw IOException("JsonParser: Property missing when parsing PlayerSetManagedReaderViewSynchronizationOptions: 'playerId'")
                val optionsNode = node.get("options")
                    ?: throw IOException("JsonParser: Property missing when parsing PlayerSetManagedReaderViewSynchronizationOptions: 'options'")
                // Rejects a non-object value before parsing, as the other nested-object messages
                // do.
                if (optionsNode !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing SyncMediaManagedReaderViewSynchronizationOptions. Actual: $optionsNode")
                return PlayerSetManagedReaderViewSynchronizationOptions(
                    playerId = playerIdNode.asInt(),
                    options = SyncMediaManagedReaderViewSynchronizationOptions.parse(optionsNode),
                )
            }
        }
    }

    companion object {
        /**
         * Parses a message of any subclass, chosen by its "type" string.
         */
        @Throws(IOException::class)
        fun parse(node: ObjectNode): SyncMediaOutgoingNotification {
            // asText() on a non-text node returns its text form, so a numeric type 5 becomes "5"
            // and falls to the else branch. A missing "type" makes type null, and the error reads
            // 'null'. The chosen parse reuses the same node and does not check the type again. A
            // new subclass also needs a branch here, or its messages fail with the else error.
            return when (val type = node.get("type")?.asText()) {
                "ISyncMediaPlayerPlayNotification" -> PlayerPlay.parse(node)
                "ISyncMediaPlayerPauseNotification" -> PlayerPause.parse(node)
                "ISyncMediaPlayerSeekToTimelinePositionNotification" -> PlayerSeekToTimelinePosition.parse(node)
                "ISyncMediaPlayerSeekToSegmentNotification" -> PlayerSeekToSegment.parse(node)
                "ISyncMediaPlayerSetPlaybackRateNotification" -> PlayerSetPlaybackRate.parse(node)
                "ISyncMediaPlayerSetVolumeNotification" -> PlayerSetVolume.parse(node)
                "ISyncMediaPlayerSetMutedNotification" -> PlayerSetMuted.parse(node)
                "ISyncMediaPlayerSetPlaybackRangeNotification" -> PlayerSetPlaybackRange.parse(node)
                "ISyncMediaPlayerRemovePlaybackRangeNotification" -> PlayerRemovePlaybackRange.parse(node)
                "ISyncMediaPlayerAttemptReaderViewSynchronizationNotification" -> PlayerAttemptReaderViewSynchronization.parse(node)
                "ISyncMediaPlayerSetReaderViewSynchronizationWaitBehaviorNotification" -> PlayerSetReaderViewSynchronizationWaitBehavior.parse(node)
                "ISyncMediaPlayerSetManagedReaderViewSynchronizationOptionsNotification" -> PlayerSetManagedReaderViewSynchronizationOptions.parse(node)
                else -> throw IOException("JsonParser: Unexpected type when parsing SyncMediaOutgoingNotification: '$type'")
            }
        }
    }
}
