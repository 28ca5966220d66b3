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

    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
        generator.writeFieldName("ttsSessionId")
        generator.writeNumber(ttsSessionId)
    }

    class AddUtterance(ttsSessionId: Int, val utterance: TtsUtteranceData) :
        TtsIncomingNotification("ITtsAddUtteranceNotification", ttsSessionId) {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("utterance")
            generator.writeStartObject()
            utterance.serialize(generator)
            generator.writeEndObject()
        }
    }

    class Play(ttsSessionId: Int) : TtsIncomingNotification("ITtsPlayNotification", ttsSessionId)

    class Pause(ttsSessionId: Int) : TtsIncomingNotification("ITtsPauseNotification", ttsSessionId)

    class ClearAndPause(ttsSessionId: Int) : TtsIncomingNotification("ITtsClearAndPauseNotification", ttsSessionId)

    class SetPlaybackRate(ttsSessionId: Int, val playbackRate: Double) :
        TtsIncomingNotification("ITtsSetPlaybackRateNotification", ttsSessionId) {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("playbackRate")
            generator.writeNumber(playbackRate)
        }
    }

    class SetVolume(ttsSessionId: Int, val volume: Double) :
        TtsIncomingNotification("ITtsSetVolumeNotification", ttsSessionId) {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("volume")
            generator.writeNumber(volume)
        }
    }

    class SetMuted(ttsSessionId: Int, val muted: Boolean) :
        TtsIncomingNotification("ITtsSetMutedNotification", ttsSessionId) {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("muted")
            generator.writeBoolean(muted)
        }
    }

    companion object {
        /**
         * Parses a message of any subclass, chosen by its "type" string.
         */
        @Throws(IOException::class)
        fun parse(node: ObjectNode): TtsIncomingNotification {
            val type = node.get("type")?.asText()
            val ttsSessionId = field(node, "ttsSessionId").asInt()
            return when (type) {
                "ITtsAddUtteranceNotification" -> AddUtterance(ttsSessionId, field(node, "utterance").let {
                    if (it !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing TtsUtteranceData. Actual: $it")
                    TtsUtteranceData.parse(it)
                })
                "ITtsPlayNotification" -> Play(ttsSessionId)
                "ITtsPauseNotification" -> Pause(ttsSessionId)
                "ITtsClearAndPauseNotification" -> ClearAndPause(ttsSessionId)
                "ITtsSetPlaybackRateNotification" -> SetPlaybackRate(ttsSessionId, field(node, "playbackRate").asDouble())
                "ITtsSetVolumeNotification" -> SetVolume(ttsSessionId, field(node, "volume").asDouble())
                "ITtsSetMutedNotification" -> SetMuted(ttsSessionId, field(node, "muted").asBoolean())
                else -> throw IOException("JsonParser: Unexpected type when parsing TtsIncomingNotification: '$type'")
            }
        }

        private fun field(node: ObjectNode, name: String) =
            node.get(name) ?: throw IOException("JsonParser: Property missing when parsing TtsIncomingNotification: '$name'")
    }
}
