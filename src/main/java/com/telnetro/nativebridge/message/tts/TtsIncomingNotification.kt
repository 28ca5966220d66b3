/*
 * Converts the engine's text-to-speech commands for one synthesizer session to JSON and back,
 * using the same layout as the sync media messages. Each serialize calls super first, so the base
 * fields and ttsSessionId come before the subclass fields, and nested data is wrapped in its own
 * object. The companion parse reads "type" to choose a subclass parse, which looks fields up by
 * name. An absent required field raises IOException, while a present one is coerced with asInt,
 * asDouble or asBoolean and never fails on its value.
 */
package com.telnetro.nativebridge.message.tts

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import com.telnetro.readingsystem.base.TtsUtteranceData
import com.telnetro.nativebridge.message.NativeBridgeMessage
import java.io.IOException

/**
 * The engine's calls on a registered synthesizer, sent on the TTS channel. ttsSessionId names the
 * synthesizer (the id it was registered under).
 */
sealed class TtsIncomingNotification(type: String, val ttsSessionId: Int) : NativeBridgeMessage(type) {

    @Throws(IOException::class)
    override fun serialize(generator: JsonGenerator) {
        // Every subclass reaches this through super, so ttsSessionId is always written right after
        // the base fields and before anything a subclass adds.
        super.serialize(generator)
        generator.writeFieldName("ttsSessionId")
        generator.writeNumber(ttsSessionId)
    }

    /**
     * The utterance travels as a nested object whose inner fields come from
     * TtsUtteranceData.serialize.
     */
    class AddUtterance(ttsSessionId: Int, val utterance: TtsUtteranceData) :
        TtsIncomingNotification("ITtsAddUtteranceNotification", ttsSessionId) {
        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("utterance")
            // This class opens and closes the braces, so the utterance's serialize writes only
            // fields inside them.
            generator.writeStartObject()
            utterance.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): AddUtterance {
                val ttsSessionIdNode = node.get("ttsSessionId") ?: throw IOException("JsonParser: Property missing when parsing AddUtterance: 'ttsSessionId'")
                val utteranceNode = node.get("utterance") ?: throw IOException("JsonParser: Property missing when parsing AddUtterance: 'utterance'")
                // A present value that is not an object, including a JSON null, is rejected here
                // before TtsUtteranceData.parse, which takes only an ObjectNode.
                if (utteranceNode !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing TtsUtteranceData. Actual: $utteranceNode")
                val utterance = TtsUtteranceData.parse(utteranceNode)
                return AddUtterance(ttsSessionId = ttsSessionIdNode.asInt(), utterance = utterance)
            }
        }
    }

    /**
     * Carries only ttsSessionId, so the base serialize covers it. Pause and ClearAndPause share
     * this shape and differ only in the type string.
     */
    class Play(ttsSessionId: Int) :
        TtsIncomingNotification("ITtsPlayNotification", ttsSessionId) {
        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): Play {
                // As in every parse in this file, a JSON null counts as present, and asInt() turns
                // it into 0. Non-numeric text also becomes 0.
                val ttsSessionIdNode = node.get("ttsSessionId") ?: throw IOException("JsonParser: Property missing when parsing Play: 'ttsSessionId'")
                return Play(ttsSessionId = ttsSessionIdNode.asInt())
            }
        }
    }

    class Pause(ttsSessionId: Int) :
        TtsIncomingNotification("ITtsPauseNotification", ttsSessionId) {
        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): Pause {
                val ttsSessionIdNode = node.get("ttsSessionId") ?: throw IOException("JsonParser: Property missing when parsing Pause: 'ttsSessionId'")
                return Pause(ttsSessionId = ttsSessionIdNode.asInt())
            }
        }
    }

    /**
     * Its JSON holds nothing beyond the base fields and ttsSessionId; only the type string sets it
     * apart from Pause.
     */
    class ClearAndPause(ttsSessionId: Int) :
        TtsIncomingNotification("ITtsClearAndPauseNotification", ttsSessionId) {
        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): ClearAndPause {
                val ttsSessionIdNode = node.get("ttsSessionId") ?: throw IOException("JsonParser: Property missing when parsing ClearAndPause: 'ttsSessionId'")
                return ClearAndPause(ttsSessionId = ttsSessionIdNode.asInt())
            }
        }
    }

    /**
     * The rate is written as a plain JSON number, with no range check here.
     */
    class SetPlaybackRate(ttsSessionId: Int, val playbackRate: Double) :
        TtsIncomingNotification("ITtsSetPlaybackRateNotification", ttsSessionId) {
        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("playbackRate")
            generator.writeNumber(playbackRate)
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): SetPlaybackRate {
                val ttsSessionIdNode = node.get("ttsSessionId") ?: throw IOException("JsonParser: Property missing when parsing SetPlaybackRate: 'ttsSessionId'")
                // The lookup and conversion sit in one expression, but the throw still fires
                // before asDouble() runs when the key is missing. Numeric text such as "2" reads
                // as 2.0, and non-numeric text reads as 0.0.
                val playbackRate = (node.get("playbackRate") ?: throw IOException("JsonParser: Property missing when parsing SetPlaybackRate: 'playbackRate'")).asDouble()
                return SetPlaybackRate(ttsSessionId = ttsSessionIdNode.asInt(), playbackRate = playbackRate)
            }
        }
    }

    class SetVolume(ttsSessionId: Int, val volume: Double) :
        TtsIncomingNotification("ITtsSetVolumeNotification", ttsSessionId) {
        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("volume")
            generator.writeNumber(volume)
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): SetVolume {
                val ttsSessionIdNode = node.get("ttsSessionId") ?: throw IOException("JsonParser: Property missing when parsing SetVolume: 'ttsSessionId'")
                // Same pattern as SetPlaybackRate: an absent volume throws, while a JSON null or
                // non-numeric text becomes 0.0.
                val volume = (node.get("volume") ?: throw IOException("JsonParser: Property missing when parsing SetVolume: 'volume'")).asDouble()
                return SetVolume(ttsSessionId = ttsSessionIdNode.asInt(), volume = volume)
            }
        }
    }

    class SetMuted(ttsSessionId: Int, val muted: Boolean) :
        TtsIncomingNotification("ITtsSetMutedNotification", ttsSessionId) {
        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("muted")
            generator.writeBoolean(muted)
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): SetMuted {
                val ttsSessionIdNode = node.get("ttsSessionId") ?: throw IOException("JsonParser: Property missing when parsing SetMuted: 'ttsSessionId'")
                // asBoolean() maps a JSON true or the text "true" to true. A JSON null or other
                // text gives false, so the synthesizer is unmuted.
                val muted = (node.get("muted") ?: throw IOException("JsonParser: Property missing when parsing SetMuted: 'muted'")).asBoolean()
                return SetMuted(ttsSessionId = ttsSessionIdNode.asInt(), muted = muted)
            }
        }
    }

    companion object {
        /**
         * Parses a message of any subclass, chosen by its "type" string.
         */
        @Throws(IOException::class)
        fun parse(node: ObjectNode): TtsIncomingNotification {
            // A missing "type" gives null and an error that reads 'null'. A non-text type is
            // compared by its text form. The chosen parse receives the same node and does not
            // check the type again, so each new subclass needs its own branch here.
            return when (val type = node.get("type")?.asText()) {
                "ITtsAddUtteranceNotification" -> AddUtterance.parse(node)
                "ITtsPlayNotification" -> Play.parse(node)
                "ITtsPauseNotification" -> Pause.parse(node)
                "ITtsClearAndPauseNotification" -> ClearAndPause.parse(node)
                "ITtsSetPlaybackRateNotification" -> SetPlaybackRate.parse(node)
                "ITtsSetVolumeNotification" -> SetVolume.parse(node)
                "ITtsSetMutedNotification" -> SetMuted.parse(node)
                else -> throw IOException("JsonParser: Unexpected type when parsing TtsIncomingNotification: '$type'")
            }
        }
    }
}
