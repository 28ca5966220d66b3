package com.telnetro.nativebridge.message.syncmedia

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.readingsystem.base.SyncMediaEngineEventData
import com.telnetro.readingsystem.base.SyncMediaErrorEngineEventData
import com.telnetro.readingsystem.base.SyncMediaRangeEngineEventData
import com.telnetro.readingsystem.base.SyncMediaReaderViewSynchronizationStateData
import com.telnetro.readingsystem.base.SyncMediaSegmentActiveEngineEventData
import com.telnetro.readingsystem.base.SyncMediaSegmentDurationChangedEngineEventData
import com.telnetro.readingsystem.base.SyncMediaWaitingEngineEventData
import java.io.IOException

/**
 * A sync media player's events, sent by the engine on the SYNC_MEDIA_TIMELINE channel. playerId
 * names the player; the payload is written under "event" (or "state").
 */
sealed class SyncMediaIncomingNotification(type: String, val playerId: Int) : NativeBridgeMessage(type) {

    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
        generator.writeFieldName("playerId")
        generator.writeNumber(playerId)
    }

    /**
     * Ready, play, paused, seeking, seeked, segment finished and end reached, told apart by the
     * event's type.
     */
    class PlayerEvent(playerId: Int, val event: SyncMediaEngineEventData) :
        SyncMediaIncomingNotification("ISyncMediaPlayerEventNotification", playerId) {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            PlayerMessageFields.writeObject(generator, "event") { event.serialize(generator) }
        }
    }

    class PlayerTimelinePositionChanged(playerId: Int, val event: SyncMediaEngineEventData, val playbackSpeed: Int) :
        SyncMediaIncomingNotification("ISyncMediaPlayerTimelinePositionChangedNotification", playerId) {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            PlayerMessageFields.writeObject(generator, "event") { event.serialize(generator) }
            generator.writeNumberField("playbackSpeed", playbackSpeed)
        }
    }

    class PlayerWaiting(playerId: Int, val event: SyncMediaWaitingEngineEventData) :
        SyncMediaIncomingNotification("ISyncMediaPlayerWaitingNotification", playerId) {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            PlayerMessageFields.writeObject(generator, "event") { event.serialize(generator) }
        }
    }

    class PlayerError(playerId: Int, val event: SyncMediaErrorEngineEventData) :
        SyncMediaIncomingNotification("ISyncMediaPlayerErrorNotification", playerId) {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            PlayerMessageFields.writeObject(generator, "event") { event.serialize(generator) }
        }
    }

    class PlayerSegmentActive(playerId: Int, val event: SyncMediaSegmentActiveEngineEventData) :
        SyncMediaIncomingNotification("ISyncMediaPlayerSegmentActiveNotification", playerId) {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            PlayerMessageFields.writeObject(generator, "event") { event.serialize(generator) }
        }
    }

    class PlayerSegmentDurationChanged(playerId: Int, val event: SyncMediaSegmentDurationChangedEngineEventData) :
        SyncMediaIncomingNotification("ISyncMediaPlayerSegmentDurationChangedNotification", playerId) {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            PlayerMessageFields.writeObject(generator, "event") { event.serialize(generator) }
        }
    }

    /**
     * Range removed or range end reached, told apart by the event's type.
     */
    class PlayerRangeEvent(playerId: Int, val event: SyncMediaRangeEngineEventData) :
        SyncMediaIncomingNotification("ISyncMediaPlayerRangeEventNotification", playerId) {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            PlayerMessageFields.writeObject(generator, "event") { event.serialize(generator) }
        }
    }

    class PlayerReaderViewSynchronizationStateChanged(playerId: Int, val state: SyncMediaReaderViewSynchronizationStateData) :
        SyncMediaIncomingNotification("ISyncMediaPlayerReaderViewSynchronizationStateChangedNotification", playerId) {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            PlayerMessageFields.writeObject(generator, "state") { state.serialize(generator) }
        }
    }

    companion object {
        /**
         * Parses a message of any subclass, chosen by its "type" string.
         */
        @Throws(IOException::class)
        fun parse(node: ObjectNode): SyncMediaIncomingNotification {
            val fields = PlayerMessageFields(node, "SyncMediaIncomingNotification")
            val playerId = fields.get("playerId").asInt()
            return when (val type = node.get("type")?.asText()) {
                "ISyncMediaPlayerEventNotification" -> PlayerEvent(playerId, SyncMediaEngineEventData.parse(fields.obj("event")))
                "ISyncMediaPlayerTimelinePositionChangedNotification" ->
                    PlayerTimelinePositionChanged(playerId, SyncMediaEngineEventData.parse(fields.obj("event")), fields.get("playbackSpeed").asInt())
                "ISyncMediaPlayerWaitingNotification" -> PlayerWaiting(playerId, SyncMediaWaitingEngineEventData.parse(fields.obj("event")))
                "ISyncMediaPlayerErrorNotification" -> PlayerError(playerId, SyncMediaErrorEngineEventData.parse(fields.obj("event")))
                "ISyncMediaPlayerSegmentActiveNotification" -> PlayerSegmentActive(playerId, SyncMediaSegmentActiveEngineEventData.parse(fields.obj("event")))
                "ISyncMediaPlayerSegmentDurationChangedNotification" ->
                    PlayerSegmentDurationChanged(playerId, SyncMediaSegmentDurationChangedEngineEventData.parse(fields.obj("event")))
                "ISyncMediaPlayerRangeEventNotification" -> PlayerRangeEvent(playerId, SyncMediaRangeEngineEventData.parse(fields.obj("event")))
                "ISyncMediaPlayerReaderViewSynchronizationStateChangedNotification" ->
                    PlayerReaderViewSynchronizationStateChanged(playerId, SyncMediaReaderViewSynchronizationStateData.parse(fields.obj("state")))
                else -> throw IOException("JsonParser: Unexpected type when parsing SyncMediaIncomingNotification: '$type'")
            }
        }
    }
}
