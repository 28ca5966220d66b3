/*
 * Models the sync media player notifications as eight subclasses of one sealed type and converts
 * them to and from JSON. Each subclass serializer first calls the shared one, which writes the
 * base message and then playerId. It then wraps its event or state value in a named object,
 * because the data classes write fields only. Parsing enters through the companion parse, which
 * picks the subclass from the "type" string. Each subclass parse then requires playerId and an
 * object under its payload name and hands that object to the data class's own parse; a missing or
 * non-object field ends in an IOException.
 */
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

    /**
     * Every subclass calls this before writing its payload, so playerId always precedes event or
     * state; playerId 3 gives "playerId":3 right after the base message's fields.
     */
    @Throws(IOException::class)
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
        /**
         * For playerId 3 the output reads "playerId":3,"event":{...}: the braces are written here
         * and the inner fields come from event.serialize.
         */
        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("event")
            generator.writeStartObject()
            event.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): PlayerEvent {
                // Subclass parse never looks at "type". Called directly on a node of another kind,
                // it succeeds whenever playerId and event are present, so the kind is checked only
                // by the companion parse's dispatch.
                val playerIdNode = node.get("playerId") ?: throw IOException("JsonParser: Property missing when parsing PlayerEvent: 'playerId'")
                val eventNode = node.get("event") ?: throw IOException("JsonParser: Property missing when parsing PlayerEvent: 'event'")
                // An event that is JSON null or a scalar fails here, and the message names the
                // data class rather than PlayerEvent.
                if (eventNode !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing SyncMediaEngineEventData. Actual: $eventNode")
                // asInt parses numeric text and turns anything else non-numeric into 0, so "5"
                // becomes 5 and "abc" becomes 0.
                return PlayerEvent(playerId = playerIdNode.asInt(), event = SyncMediaEngineEventData.parse(eventNode))
            }
        }
    }

    /**
     * Same payload type as PlayerEvent, plus playbackSpeed, an Int written as a bare number after
     * the closing brace of the event object.
     */
    class PlayerTimelinePositionChanged(playerId: Int, val event: SyncMediaEngineEventData, val playbackSpeed: Int) :
        SyncMediaIncomingNotification("ISyncMediaPlayerTimelinePositionChangedNotification", playerId) {
        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("event")
            generator.writeStartObject()
            event.serialize(generator)
            generator.writeEndObject()
            generator.writeFieldName("playbackSpeed")
            generator.writeNumber(playbackSpeed)
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): PlayerTimelinePositionChanged {
                val playerIdNode = node.get("playerId") ?: throw IOException("JsonParser: Property missing when parsing PlayerTimelinePositionChanged: 'playerId'")
                val eventNode = node.get("event") ?: throw IOException("JsonParser: Property missing when parsing PlayerTimelinePositionChanged: 'event'")
                if (eventNode !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing SyncMediaEngineEventData. Actual: $eventNode")
                // playbackSpeed is checked only after the event presence and object checks pass,
                // so a node missing both event and playbackSpeed reports 'event'.
                val playbackSpeedNode = node.get("playbackSpeed") ?: throw IOException("JsonParser: Property missing when parsing PlayerTimelinePositionChanged: 'playbackSpeed'")
                // asInt truncates a fractional speed, so 1.5 reads back as 1. The event data is
                // parsed only after all four checks have passed.
                return PlayerTimelinePositionChanged(playerId = playerIdNode.asInt(), event = SyncMediaEngineEventData.parse(eventNode), playbackSpeed = playbackSpeedNode.asInt())
            }
        }
    }

    class PlayerWaiting(playerId: Int, val event: SyncMediaWaitingEngineEventData) :
        SyncMediaIncomingNotification("ISyncMediaPlayerWaitingNotification", playerId) {
        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("event")
            generator.writeStartObject()
            event.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): PlayerWaiting {
                val playerIdNode = node.get("playerId") ?: throw IOException("JsonParser: Property missing when parsing PlayerWaiting: 'playerId'")
                val eventNode = node.get("event") ?: throw IOException("JsonParser: Property missing when parsing PlayerWaiting: 'event'")
                // Here the object check names SyncMediaWaitingEngineEventData, the payload type
                // this notification parses with, not the general event data used by PlayerEvent.
                if (eventNode !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing SyncMediaWaitingEngineEventData. Actual: $eventNode")
                return PlayerWaiting(playerId = playerIdNode.asInt(), event = SyncMediaWaitingEngineEventData.parse(eventNode))
            }
        }
    }

    /**
     * Its payload goes through SyncMediaErrorEngineEventData. A malformed notification of this
     * kind still throws IOException from parse like the others; it is not turned into an error
     * event.
     */
    class PlayerError(playerId: Int, val event: SyncMediaErrorEngineEventData) :
        SyncMediaIncomingNotification("ISyncMediaPlayerErrorNotification", playerId) {
        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("event")
            generator.writeStartObject()
            event.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): PlayerError {
                val playerIdNode = node.get("playerId") ?: throw IOException("JsonParser: Property missing when parsing PlayerError: 'playerId'")
                val eventNode = node.get("event") ?: throw IOException("JsonParser: Property missing when parsing PlayerError: 'event'")
                if (eventNode !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing SyncMediaErrorEngineEventData. Actual: $eventNode")
                return PlayerError(playerId = playerIdNode.asInt(), event = SyncMediaErrorEngineEventData.parse(eventNode))
            }
        }
    }

    /**
     * Segment notifications come in two kinds with separate payload types: this one, and
     * PlayerSegmentDurationChanged below.
     */
    class PlayerSegmentActive(playerId: Int, val event: SyncMediaSegmentActiveEngineEventData) :
        SyncMediaIncomingNotification("ISyncMediaPlayerSegmentActiveNotification", playerId) {
        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("event")
            generator.writeStartObject()
            event.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            /**
             * Extra keys such as playbackSpeed are ignored; only playerId and event are read.
             */
            @Throws(IOException::class)
            fun parse(node: ObjectNode): PlayerSegmentActive {
                val playerIdNode = node.get("playerId") ?: throw IOException("JsonParser: Property missing when parsing PlayerSegmentActive: 'playerId'")
                val eventNode = node.get("event") ?: throw IOException("JsonParser: Property missing when parsing PlayerSegmentActive: 'event'")
                if (eventNode !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing SyncMediaSegmentActiveEngineEventData. Actual: $eventNode")
                return PlayerSegmentActive(playerId = playerIdNode.asInt(), event = SyncMediaSegmentActiveEngineEventData.parse(eventNode))
            }
        }
    }

    class PlayerSegmentDurationChanged(playerId: Int, val event: SyncMediaSegmentDurationChangedEngineEventData) :
        SyncMediaIncomingNotification("ISyncMediaPlayerSegmentDurationChangedNotification", playerId) {
        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("event")
            generator.writeStartObject()
            event.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): PlayerSegmentDurationChanged {
                // The playerId key is checked only for presence, so "playerId":null passes and
                // asInt yields a notification for player 0.
                val playerIdNode = node.get("playerId") ?: throw IOException("JsonParser: Property missing when parsing PlayerSegmentDurationChanged: 'playerId'")
                val eventNode = node.get("event") ?: throw IOException("JsonParser: Property missing when parsing PlayerSegmentDurationChanged: 'event'")
                if (eventNode !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing SyncMediaSegmentDurationChangedEngineEventData. Actual: $eventNode")
                return PlayerSegmentDurationChanged(playerId = playerIdNode.asInt(), event = SyncMediaSegmentDurationChangedEngineEventData.parse(eventNode))
            }
        }
    }

    /**
     * Range removed or range end reached, told apart by the event's type.
     */
    class PlayerRangeEvent(playerId: Int, val event: SyncMediaRangeEngineEventData) :
        SyncMediaIncomingNotification("ISyncMediaPlayerRangeEventNotification", playerId) {
        /**
         * Writes the same "event" key as the other event notifications. In the JSON, only the type
         * string given to the base class tells a range event apart from a player event.
         */
        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("event")
            generator.writeStartObject()
            event.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): PlayerRangeEvent {
                val playerIdNode = node.get("playerId") ?: throw IOException("JsonParser: Property missing when parsing PlayerRangeEvent: 'playerId'")
                val eventNode = node.get("event") ?: throw IOException("JsonParser: Property missing when parsing PlayerRangeEvent: 'event'")
                if (eventNode !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing SyncMediaRangeEngineEventData. Actual: $eventNode")
                return PlayerRangeEvent(playerId = playerIdNode.asInt(), event = SyncMediaRangeEngineEventData.parse(eventNode))
            }
        }
    }

    /**
     * The one subclass whose payload key is "state" instead of "event". A node carrying "event"
     * fails as missing 'state'.
     */
    class PlayerReaderViewSynchronizationStateChanged(playerId: Int, val state: SyncMediaReaderViewSynchronizationStateData) :
        SyncMediaIncomingNotification("ISyncMediaPlayerReaderViewSynchronizationStateChangedNotification", playerId) {
        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("state")
            generator.writeStartObject()
            state.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): PlayerReaderViewSynchronizationStateChanged {
                // Each subclass parse checks playerId first, so a node missing both playerId and
                // state reports 'playerId'.
                val playerIdNode = node.get("playerId") ?: throw IOException("JsonParser: Property missing when parsing PlayerReaderViewSynchronizationStateChanged: 'playerId'")
                val stateNode = node.get("state") ?: throw IOException("JsonParser: Property missing when parsing PlayerReaderViewSynchronizationStateChanged: 'state'")
                if (stateNode !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing SyncMediaReaderViewSynchronizationStateData. Actual: $stateNode")
                return PlayerReaderViewSynchronizationStateChanged(playerId = playerIdNode.asInt(), state = SyncMediaReaderViewSynchronizationStateData.parse(stateNode))
            }
        }
    }

    /**
     * Dispatch is an exact, case-sensitive string match. A new subclass needs its own branch here,
     * or its messages fall through to the else branch.
     */
    companion object {
        /**
         * Parses a message of any subclass, chosen by its "type" string.
         */
        @Throws(IOException::class)
        fun parse(node: ObjectNode): SyncMediaIncomingNotification {
            // With no "type" key, asText is never called and the error reads Unexpected type ...
            // 'null'. A numeric type is turned into its digits by asText and also ends in the else
            // branch.
            return when (val type = node.get("type")?.asText()) {
                "ISyncMediaPlayerEventNotification" -> PlayerEvent.parse(node)
                "ISyncMediaPlayerTimelinePositionChangedNotification" -> PlayerTimelinePositionChanged.parse(node)
                "ISyncMediaPlayerWaitingNotification" -> PlayerWaiting.parse(node)
                "ISyncMediaPlayerErrorNotification" -> PlayerError.parse(node)
                "ISyncMediaPlayerSegmentActiveNotification" -> PlayerSegmentActive.parse(node)
                "ISyncMediaPlayerSegmentDurationChangedNotification" -> PlayerSegmentDurationChanged.parse(node)
                "ISyncMediaPlayerRangeEventNotification" -> PlayerRangeEvent.parse(node)
                "ISyncMediaPlayerReaderViewSynchronizationStateChangedNotification" -> PlayerReaderViewSynchronizationStateChanged.parse(node)
                else -> throw IOException("JsonParser: Unexpected type when parsing SyncMediaIncomingNotification: '$type'")
            }
        }
    }
}
