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
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
        generator.writeFieldName("playerId")
        generator.writeNumber(playerId)
    }

    class PlayerPlay(playerId: Int) : SyncMediaOutgoingNotification("ISyncMediaPlayerPlayNotification", playerId)

    class PlayerPause(playerId: Int) : SyncMediaOutgoingNotification("ISyncMediaPlayerPauseNotification", playerId)

    class PlayerSeekToTimelinePosition(playerId: Int, val position: SyncMediaTimelinePositionData) :
        SyncMediaOutgoingNotification("ISyncMediaPlayerSeekToTimelinePositionNotification", playerId) {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            PlayerMessageFields.writeObject(generator, "position") { position.serialize(generator) }
        }
    }

    /**
     * Seeks one segment forward (next = true) or back; skipBetweenDifferentLocatorHrefs skips on to
     * the first segment of another document.
     */
    class PlayerSeekToSegment(playerId: Int, val next: Boolean, val skipBetweenDifferentLocatorHrefs: Boolean) :
        SyncMediaOutgoingNotification("ISyncMediaPlayerSeekToSegmentNotification", playerId) {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeBooleanField("next", next)
            generator.writeBooleanField("skipBetweenDifferentLocatorHrefs", skipBetweenDifferentLocatorHrefs)
        }
    }

    class PlayerSetPlaybackRate(playerId: Int, val playbackRate: Double) :
        SyncMediaOutgoingNotification("ISyncMediaPlayerSetPlaybackRateNotification", playerId) {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeNumberField("playbackRate", playbackRate)
        }
    }

    class PlayerSetVolume(playerId: Int, val volume: Double) :
        SyncMediaOutgoingNotification("ISyncMediaPlayerSetVolumeNotification", playerId) {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeNumberField("volume", volume)
        }
    }

    class PlayerSetMuted(playerId: Int, val muted: Boolean) :
        SyncMediaOutgoingNotification("ISyncMediaPlayerSetMutedNotification", playerId) {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeBooleanField("muted", muted)
        }
    }

    class PlayerSetPlaybackRange(playerId: Int, val playbackRange: SyncMediaPlaybackRangeData) :
        SyncMediaOutgoingNotification("ISyncMediaPlayerSetPlaybackRangeNotification", playerId) {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            PlayerMessageFields.writeObject(generator, "playbackRange") { playbackRange.serialize(generator) }
        }
    }

    class PlayerRemovePlaybackRange(playerId: Int) :
        SyncMediaOutgoingNotification("ISyncMediaPlayerRemovePlaybackRangeNotification", playerId)

    /**
     * The start position and locator are left out when null.
     */
    class PlayerAttemptReaderViewSynchronization(
        playerId: Int,
        val method: SyncMediaReaderViewSynchronizationMethod,
        val timelineStartPosition: SyncMediaTimelinePositionData?,
        val timelineStartLocator: SimpleLocatorData?,
    ) : SyncMediaOutgoingNotification("ISyncMediaPlayerAttemptReaderViewSynchronizationNotification", playerId) {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("method")
            method.serialize(generator)
            timelineStartPosition?.let { PlayerMessageFields.writeObject(generator, "timelineStartPosition") { it.serialize(generator) } }
            timelineStartLocator?.let { PlayerMessageFields.writeObject(generator, "timelineStartLocator") { it.serialize(generator) } }
        }
    }

    class PlayerSetReaderViewSynchronizationWaitBehavior(playerId: Int, val waitBehavior: SyncMediaReaderViewSynchronizationWaitBehavior) :
        SyncMediaOutgoingNotification("ISyncMediaPlayerSetReaderViewSynchronizationWaitBehaviorNotification", playerId) {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("waitBehavior")
            waitBehavior.serialize(generator)
        }
    }

    class PlayerSetManagedReaderViewSynchronizationOptions(playerId: Int, val options: SyncMediaManagedReaderViewSynchronizationOptions) :
        SyncMediaOutgoingNotification("ISyncMediaPlayerSetManagedReaderViewSynchronizationOptionsNotification", playerId) {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            PlayerMessageFields.writeObject(generator, "options") { options.serialize(generator) }
        }
    }

    companion object {
        /**
         * Parses a message of any subclass, chosen by its "type" string.
         */
        @Throws(IOException::class)
        fun parse(node: ObjectNode): SyncMediaOutgoingNotification {
            val fields = PlayerMessageFields(node, "SyncMediaOutgoingNotification")
            val playerId = fields.get("playerId").asInt()
            return when (val type = node.get("type")?.asText()) {
                "ISyncMediaPlayerPlayNotification" -> PlayerPlay(playerId)
                "ISyncMediaPlayerPauseNotification" -> PlayerPause(playerId)
                "ISyncMediaPlayerSeekToTimelinePositionNotification" ->
                    PlayerSeekToTimelinePosition(playerId, SyncMediaTimelinePositionData.parse(fields.obj("position")))
                "ISyncMediaPlayerSeekToSegmentNotification" ->
                    PlayerSeekToSegment(playerId, fields.get("next").asBoolean(), fields.get("skipBetweenDifferentLocatorHrefs").asBoolean())
                "ISyncMediaPlayerSetPlaybackRateNotification" -> PlayerSetPlaybackRate(playerId, fields.get("playbackRate").asDouble())
                "ISyncMediaPlayerSetVolumeNotification" -> PlayerSetVolume(playerId, fields.get("volume").asDouble())
                "ISyncMediaPlayerSetMutedNotification" -> PlayerSetMuted(playerId, fields.get("muted").asBoolean())
                "ISyncMediaPlayerSetPlaybackRangeNotification" ->
                    PlayerSetPlaybackRange(playerId, SyncMediaPlaybackRangeData.parse(fields.obj("playbackRange")))
                "ISyncMediaPlayerRemovePlaybackRangeNotification" -> PlayerRemovePlaybackRange(playerId)
                "ISyncMediaPlayerAttemptReaderViewSynchronizationNotification" -> PlayerAttemptReaderViewSynchronization(
                    playerId,
                    SyncMediaReaderViewSynchronizationMethod.parse(fields.get("method")),
                    fields.objOrNull("timelineStartPosition")?.let { SyncMediaTimelinePositionData.parse(it) },
                    fields.objOrNull("timelineStartLocator")?.let { SimpleLocatorData.parse(it) },
                )
                "ISyncMediaPlayerSetReaderViewSynchronizationWaitBehaviorNotification" ->
                    PlayerSetReaderViewSynchronizationWaitBehavior(playerId, SyncMediaReaderViewSynchronizationWaitBehavior.parse(fields.get("waitBehavior")))
                "ISyncMediaPlayerSetManagedReaderViewSynchronizationOptionsNotification" ->
                    PlayerSetManagedReaderViewSynchronizationOptions(playerId, SyncMediaManagedReaderViewSynchronizationOptions.parse(fields.obj("options")))
                else -> throw IOException("JsonParser: Unexpected type when parsing SyncMediaOutgoingNotification: '$type'")
            }
        }
    }
}
