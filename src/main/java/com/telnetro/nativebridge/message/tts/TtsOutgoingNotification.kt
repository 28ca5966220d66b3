/*
 * Models the four notifications a synthesizer sends about one utterance (a boundary reached, the
 * end, an error, a pause) and converts each to JSON and back. Writing runs top-down: the sealed
 * base writes the shared fields and the two ids, then a subclass appends any fields of its own.
 * Reading runs the other way: the companion parse looks at "type" and hands the whole node to the
 * matching subclass parse. That parse reads the ids itself and throws IOException naming the first
 * required property it cannot find.
 */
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
    @Throws(IOException::class)
    override fun serialize(generator: JsonGenerator) {
        // The base fields go first and the ids follow. Every parse looks properties up by name, so
        // this order shows only in the raw JSON text.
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
        /**
         * charIndex is written after the ids. A null length drops the field entirely instead of
         * writing JSON null, and parse reads both an absent field and a JSON null back as null, so
         * null survives a round trip. A length of 0 is not null, so it is written and read back as
         * 0.
         */
        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("charIndex")
            generator.writeNumber(charIndex)
            if (length != null) {
                generator.writeFieldName("length")
                generator.writeNumber(length)
            }
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): OnUtteranceBoundary {
                // Required properties are checked in this order, so a node missing both
                // ttsSessionId and charIndex is reported as missing ttsSessionId. The "type" field
                // is not read here, because the companion dispatcher has already chosen this
                // class.
                val ttsSessionIdNode = node.get("ttsSessionId") ?: throw IOException("JsonParser: Property missing when parsing OnUtteranceBoundary: 'ttsSessionId'")
                val utteranceIdNode = node.get("utteranceId") ?: throw IOException("JsonParser: Property missing when parsing OnUtteranceBoundary: 'utteranceId'")
                // Only the absence of charIndex is an error. A present value goes through asInt,
                // which converts numeric text and otherwise gives 0, so "charIndex": null yields 0
                // rather than null as length would.
                val charIndex = (node.get("charIndex") ?: throw IOException("JsonParser: Property missing when parsing OnUtteranceBoundary: 'charIndex'")).asInt()
                // takeUnless turns an explicit JSON null into null before asInt can turn it into
                // 0, and the safe call covers the absent field.
                val length = node.get("length")?.takeUnless { it.isNull }?.asInt()
                return OnUtteranceBoundary(ttsSessionId = ttsSessionIdNode.asInt(), utteranceId = utteranceIdNode.asInt(), charIndex = charIndex, length = length)
            }
        }
    }

    /**
     * Carries nothing beyond the two ids, so the inherited serialize writes all of it.
     */
    class OnUtteranceEnd(ttsSessionId: Int, utteranceId: Int) :
        TtsOutgoingNotification("ITtsOnUtteranceEndNotification", ttsSessionId, utteranceId) {
        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): OnUtteranceEnd {
                // Both ids are required. As in the other subclasses, a present but non-numeric id
                // becomes 0 through asInt instead of failing.
                val ttsSessionIdNode = node.get("ttsSessionId") ?: throw IOException("JsonParser: Property missing when parsing OnUtteranceEnd: 'ttsSessionId'")
                val utteranceIdNode = node.get("utteranceId") ?: throw IOException("JsonParser: Property missing when parsing OnUtteranceEnd: 'utteranceId'")
                return OnUtteranceEnd(ttsSessionId = ttsSessionIdNode.asInt(), utteranceId = utteranceIdNode.asInt())
            }
        }
    }

    /**
     * Reports a failed utterance with its errorMessage text, which serialize always writes and
     * parse requires.
     */
    class OnUtteranceError(ttsSessionId: Int, utteranceId: Int, val errorMessage: String) :
        TtsOutgoingNotification("ITtsOnUtteranceErrorNotification", ttsSessionId, utteranceId) {
        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("errorMessage")
            generator.writeString(errorMessage)
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): OnUtteranceError {
                val ttsSessionIdNode = node.get("ttsSessionId") ?: throw IOException("JsonParser: Property missing when parsing OnUtteranceError: 'ttsSessionId'")
                val utteranceIdNode = node.get("utteranceId") ?: throw IOException("JsonParser: Property missing when parsing OnUtteranceError: 'utteranceId'")
                // asText gives a number node's textual form, so "errorMessage": 42 is read as "42"
                // instead of being rejected.
                val errorMessage = (node.get("errorMessage") ?: throw IOException("JsonParser: Property missing when parsing OnUtteranceError: 'errorMessage'")).asText()
                return OnUtteranceError(ttsSessionId = ttsSessionIdNode.asInt(), utteranceId = utteranceIdNode.asInt(), errorMessage = errorMessage)
            }
        }
    }

    /**
     * Like OnUtteranceEnd, carries only the ids and relies on the base serialize.
     */
    class OnUtterancePaused(ttsSessionId: Int, utteranceId: Int) :
        TtsOutgoingNotification("ITtsOnUtterancePausedNotification", ttsSessionId, utteranceId) {
        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): OnUtterancePaused {
                val ttsSessionIdNode = node.get("ttsSessionId") ?: throw IOException("JsonParser: Property missing when parsing OnUtterancePaused: 'ttsSessionId'")
                val utteranceIdNode = node.get("utteranceId") ?: throw IOException("JsonParser: Property missing when parsing OnUtterancePaused: 'utteranceId'")
                return OnUtterancePaused(ttsSessionId = ttsSessionIdNode.asInt(), utteranceId = utteranceIdNode.asInt())
            }
        }
    }

    companion object {
        /**
         * Parses a message of any subclass, chosen by its "type" string.
         */
        @Throws(IOException::class)
        fun parse(node: ObjectNode): TtsOutgoingNotification {
            // Without a "type" field the safe call gives null, and the error message then shows
            // 'null'. Any string not listed here also throws, including the names of view
            // messages.
            return when (val type = node.get("type")?.asText()) {
                "ITtsOnUtteranceBoundaryNotification" -> OnUtteranceBoundary.parse(node)
                "ITtsOnUtteranceEndNotification" -> OnUtteranceEnd.parse(node)
                "ITtsOnUtteranceErrorNotification" -> OnUtteranceError.parse(node)
                "ITtsOnUtterancePausedNotification" -> OnUtterancePaused.parse(node)
                else -> throw IOException("JsonParser: Unexpected type when parsing TtsOutgoingNotification: '$type'")
            }
        }
    }
}
