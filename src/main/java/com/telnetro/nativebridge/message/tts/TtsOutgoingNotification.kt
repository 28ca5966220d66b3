package com.telnetro.nativebridge.message.tts

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import com.telnetro.nativebridge.message.NativeBridgeMessage
import java.io.IOException

/**
 * What a registered synthesizer reports back to the engine on the TTS channel. Every notification
 * carries the ttsSessionId the synthesizer was registered under and the id of the utterance it is
 * about.
 */
sealed class TtsOutgoingNotification(type: String, val ttsSessionId: Int, val utteranceId: Int) : NativeBridgeMessage(type) {

    /**
     * Writes the base fields and both ids; subclasses append their own fields after this call.
     */
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
        generator.writeFieldName("ttsSessionId")
        generator.writeNumber(ttsSessionId)
        generator.writeFieldName("utteranceId")
        generator.writeNumber(utteranceId)
    }

    /**
     * The synthesizer reached the character at charIndex; length is left out when not known.
     */
    class OnUtteranceBoundary(ttsSessionId: Int, utteranceId: Int, val charIndex: Int, val length: Int?) :
        TtsOutgoingNotification("ITtsOnUtteranceBoundaryNotification", ttsSessionId, utteranceId) {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("charIndex")
            generator.writeNumber(charIndex)
            if (length != null) {
                generator.writeFieldName("length")
                generator.writeNumber(length)
            }
        }
    }

    class OnUtteranceEnd(ttsSessionId: Int, utteranceId: Int) :
        TtsOutgoingNotification("ITtsOnUtteranceEndNotification", ttsSessionId, utteranceId)

    class OnUtteranceError(ttsSessionId: Int, utteranceId: Int, val errorMessage: String) :
        TtsOutgoingNotification("ITtsOnUtteranceErrorNotification", ttsSessionId, utteranceId) {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("errorMessage")
            generator.writeString(errorMessage)
        }
    }

    class OnUtterancePaused(ttsSessionId: Int, utteranceId: Int) :
        TtsOutgoingNotification("ITtsOnUtterancePausedNotification", ttsSessionId, utteranceId)

    companion object {
        /**
         * Parses a message of any subclass, chosen by its "type" string.
         */
        @Throws(IOException::class)
        fun parse(node: ObjectNode): TtsOutgoingNotification {
            val type = node.get("type")?.asText()
            val ttsSessionId = int(node, "ttsSessionId")
            val utteranceId = int(node, "utteranceId")
            return when (type) {
                "ITtsOnUtteranceBoundaryNotification" ->
                    OnUtteranceBoundary(ttsSessionId, utteranceId, int(node, "charIndex"), node.get("length")?.takeUnless { it.isNull }?.asInt())
                "ITtsOnUtteranceEndNotification" -> OnUtteranceEnd(ttsSessionId, utteranceId)
                "ITtsOnUtteranceErrorNotification" -> OnUtteranceError(
                    ttsSessionId, utteranceId,
                    (node.get("errorMessage") ?: throw IOException("JsonParser: Property missing when parsing OnUtteranceError: 'errorMessage'")).asText()
                )
                "ITtsOnUtterancePausedNotification" -> OnUtterancePaused(ttsSessionId, utteranceId)
                else -> throw IOException("JsonParser: Unexpected type when parsing TtsOutgoingNotification: '$type'")
            }
        }

        private fun int(node: ObjectNode, name: String): Int =
            (node.get(name) ?: throw IOException("JsonParser: Property missing when parsing TtsOutgoingNotification: '$name'")).asInt()
    }
}
