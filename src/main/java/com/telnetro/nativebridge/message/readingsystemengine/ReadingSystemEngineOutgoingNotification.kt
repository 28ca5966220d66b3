/*
 * Defines the reading system engine notifications: each subclass passes a fixed type string to the
 * base constructor, writes its own fields after whatever the base writes, and rebuilds itself from
 * an ObjectNode through its companion parse. The braces around nested option objects are written
 * here, not by the nested serializers. Parsing requires each non-optional field to be present and
 * each nested field to be an object, throwing IOException otherwise, and reads the same field
 * names that serialize writes.
 */
package com.telnetro.nativebridge.message.readingsystemengine

import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.readingsystem.base.SyncMediaPlayerInitOptions
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

sealed class ReadingSystemEngineOutgoingNotification(type: String): NativeBridgeMessage(type) {

    /**
     * Adds nothing to the base output; each subclass calls it first so the base's output precedes
     * the subclass fields.
     */
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
    }

    /**
     * Carries license options, a touch-event flag and web client options; parse requires all
     * three.
     */
    class Configuration(
        val licenseOptions: ReadingSystemEngineLicenseOptions,
        val useTouchEventsOnIos: Boolean,
        val webClientOptions: WebClientOptions
    ) : ReadingSystemEngineOutgoingNotification("IReadingSystemEngineConfigurationNotification") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("licenseOptions")
            // The braces for the nested object are written here because
            // ReadingSystemEngineLicenseOptions.serialize emits only its fields.
            generator.writeStartObject()
            licenseOptions.serialize(generator)
            generator.writeEndObject()

            generator.writeFieldName("useTouchEventsOnIos")
            generator.writeBoolean(useTouchEventsOnIos)

            generator.writeFieldName("webClientOptions")
            generator.writeStartObject()
            webClientOptions.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            fun parse(node: ObjectNode): Configuration {
                val licenseOptionsNode = node.get("licenseOptions") ?: throw IOException("JsonParser: Property missing when parsing Configuration: 'licenseOptions'")
                // A present but non-object value, such as a string or JSON null, is rejected here
                // instead of being handed to the nested parser.
                if (licenseOptionsNode !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing ReadingSystemEngineLicenseOptions. Actual: $licenseOptionsNode")
                val licenseOptions = ReadingSystemEngineLicenseOptions.parse(licenseOptionsNode)

                val useTouchEventsOnIosNode = node.get("useTouchEventsOnIos") ?: throw IOException("JsonParser: Property missing when parsing Configuration: 'useTouchEventsOnIos'")
                // asBoolean coerces rather than validates: the text "true" gives true, while a
                // value such as "yes" gives false without an error.
                val useTouchEventsOnIos = useTouchEventsOnIosNode.asBoolean()

                val webClientOptionsNode = node.get("webClientOptions") ?: throw IOException("JsonParser: Property missing when parsing Configuration: 'webClientOptions'")
                if (webClientOptionsNode !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing WebClientOptions. Actual: $webClientOptionsNode")
                val webClientOptions = WebClientOptions.parse(webClientOptionsNode)

                return Configuration(
                    licenseOptions = licenseOptions,
                    useTouchEventsOnIos = useTouchEventsOnIos,
                    webClientOptions = webClientOptions
                )
            }
        }
    }

    /**
     * options defaults to null but comes before the required ids, so callers must use named
     * arguments to leave it out.
     */
    class CreateSyncMediaPlayer(
        val options: SyncMediaPlayerInitOptions? = null,
        val playerId: Int,
        val syncMediaTimelineId: Int
    ) : ReadingSystemEngineOutgoingNotification("IReadingSystemEngineCreateSyncMediaPlayerNotification") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            // Read once into a local so the null check and the nested write below use the same
            // value.
            val options = this.options
            // A null options value is left out entirely instead of being written as JSON null,
            // which matches parse treating an absent field as null.
            if (options != null) {
                generator.writeFieldName("options")
                generator.writeStartObject()
                options.serialize(generator)
                generator.writeEndObject()
            }

            generator.writeFieldName("playerId")
            generator.writeNumber(playerId)

            generator.writeFieldName("syncMediaTimelineId")
            generator.writeNumber(syncMediaTimelineId)
        }

        companion object {
            fun parse(node: ObjectNode): CreateSyncMediaPlayer {
                val optionsNode: JsonNode? = node.get("options")
                // Only a missing field yields null; an explicit JSON null is a node that is not an
                // ObjectNode, so it throws below.
                val options = if (optionsNode == null) {
                    null
                } else {
                    if (optionsNode !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing SyncMediaPlayerInitOptions. Actual: $optionsNode")
                    SyncMediaPlayerInitOptions.parse(optionsNode)
                }

                val playerIdNode = node.get("playerId") ?: throw IOException("JsonParser: Property missing when parsing CreateSyncMediaPlayer: 'playerId'")
                // asInt coerces: a number 3.9 becomes 3, the text "12" becomes 12, and non-numeric
                // text becomes 0 without an error.
                val playerId = playerIdNode.asInt()

                val syncMediaTimelineIdNode = node.get("syncMediaTimelineId") ?: throw IOException("JsonParser: Property missing when parsing CreateSyncMediaPlayer: 'syncMediaTimelineId'")
                val syncMediaTimelineId = syncMediaTimelineIdNode.asInt()

                return CreateSyncMediaPlayer(
                    options = options,
                    playerId = playerId,
                    syncMediaTimelineId = syncMediaTimelineId
                )
            }
        }
    }

    /**
     * Identifies the player to destroy only by playerId, the same kind of id that
     * CreateSyncMediaPlayer carries.
     */
    class DestroySyncMediaPlayer(
        val playerId: Int
    ) : ReadingSystemEngineOutgoingNotification("IReadingSystemEngineDestroySyncMediaPlayerNotification") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("playerId")
            generator.writeNumber(playerId)
        }

        companion object {
            fun parse(node: ObjectNode): DestroySyncMediaPlayer {
                val playerIdNode = node.get("playerId") ?: throw IOException("JsonParser: Property missing when parsing DestroySyncMediaPlayer: 'playerId'")
                val playerId = playerIdNode.asInt()

                return DestroySyncMediaPlayer(playerId = playerId)
            }
        }
    }

    class UnloadPublication(
        val publicationId: Int
    ) : ReadingSystemEngineOutgoingNotification("IReadingSystemEngineUnloadPublicationNotification") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("publicationId")
            generator.writeNumber(publicationId)
        }

        companion object {
            /**
             * As with the other ids, a missing publicationId throws, but because it is read with
             * asInt, a non-numeric value becomes 0.
             */
            fun parse(node: ObjectNode): UnloadPublication {
                val publicationIdNode = node.get("publicationId") ?: throw IOException("JsonParser: Property missing when parsing UnloadPublication: 'publicationId'")
                val publicationId = publicationIdNode.asInt()

                return UnloadPublication(publicationId = publicationId)
            }
        }
    }
}
