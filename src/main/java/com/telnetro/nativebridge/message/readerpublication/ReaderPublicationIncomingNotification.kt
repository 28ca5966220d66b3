/*
 * Models two progress notifications that arrive over the native bridge and converts each between
 * Jackson JSON and a Kotlin object. Each carries an integer timeline id and a double progress
 * value. Reading starts at the companion parse, which picks a subclass from the "type" property
 * and passes the same node to that subclass's parse. Writing runs the inherited serialize first
 * and then appends the two fields in a fixed order. The subclasses differ only in their type
 * string and in the id field's name, syncMediaTimelineId versus timelineId.
 */
package com.telnetro.nativebridge.message.readerpublication

import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

sealed class ReaderPublicationIncomingNotification(type: String) : NativeBridgeMessage(type) {
    @Throws(IOException::class)
    override fun serialize(generator: JsonGenerator) {
        // Each subclass calls this before writing its own fields, so whatever the base writes
        // comes first.
        super.serialize(generator)
    }

    class SyncMediaTimelineCreateProgress (
        val syncMediaTimelineId: Int,
        val progress: Double
    ) : ReaderPublicationIncomingNotification("IReaderPublicationSyncMediaTimelineCreateProgressNotification") {
        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            // No object is opened or closed in this method, so an object must already be open for
            // these field name and value pairs to land in.
            super.serialize(generator)
            generator.writeFieldName("syncMediaTimelineId")
            run {
                generator.writeNumber(syncMediaTimelineId)
            }
            generator.writeFieldName("progress")
            run {
                generator.writeNumber(progress)
            }
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): SyncMediaTimelineCreateProgress {
                val syncMediaTimelineId: Int
                run {
                    // node.get returns null only when the key is absent; a JSON null value yields
                    // a NullNode, which passes this check and which asInt turns into 0.
                    val propertyNode: JsonNode = node.get("syncMediaTimelineId") ?: throw IOException("JsonParser: Property missing when parsing SyncMediaTimelineCreateProgress: 'syncMediaTimelineId'")
                    // asInt does not fail on wrong types: a non-numeric string gives 0, and a
                    // number such as 2.7 is truncated to 2.
                    syncMediaTimelineId = propertyNode.asInt()
                }
                val progress: Double
                run {
                    val propertyNode: JsonNode = node.get("progress") ?: throw IOException("JsonParser: Property missing when parsing SyncMediaTimelineCreateProgress: 'progress'")
                    // asDouble likewise falls back to 0.0 for a value it cannot read as a number,
                    // so a malformed progress is not reported as an error.
                    progress = propertyNode.asDouble()
                }
                return SyncMediaTimelineCreateProgress(
                    syncMediaTimelineId = syncMediaTimelineId,
                    progress = progress
                )
            }
        }
    }

    class ContentPositionTimelineCreateProgress (
        val timelineId: Int,
        val progress: Double
    ) : ReaderPublicationIncomingNotification("IReaderPublicationContentPositionTimelineCreateProgressNotification") {
        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("timelineId")
            run {
                generator.writeNumber(timelineId)
            }
            generator.writeFieldName("progress")
            run {
                generator.writeNumber(progress)
            }
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): ContentPositionTimelineCreateProgress {
                val timelineId: Int
                run {
                    val propertyNode: JsonNode = node.get("timelineId") ?: throw IOException("JsonParser: Property missing when parsing ContentPositionTimelineCreateProgress: 'timelineId'")
                    timelineId = propertyNode.asInt()
                }
                val progress: Double
                run {
                    val propertyNode: JsonNode = node.get("progress") ?: throw IOException("JsonParser: Property missing when parsing ContentPositionTimelineCreateProgress: 'progress'")
                    progress = propertyNode.asDouble()
                }
                return ContentPositionTimelineCreateProgress(
                    timelineId = timelineId,
                    progress = progress
                )
            }
        }
    }

    companion object {
        /**
         * Parses a message of any subclass, chosen by its "type" string.
         */
        @Throws(IOException::class)
        fun parse(node: ObjectNode): ReaderPublicationIncomingNotification {
            // Example: a node with type
            // "IReaderPublicationContentPositionTimelineCreateProgressNotification", timelineId 7
            // and progress 0.25 becomes ContentPositionTimelineCreateProgress(7, 0.25). An absent
            // type gives null and reaches the else branch, whose message then shows 'null'.
            return when (val type = node.get("type")?.asText()) {
                "IReaderPublicationSyncMediaTimelineCreateProgressNotification" -> SyncMediaTimelineCreateProgress.parse(node)
                "IReaderPublicationContentPositionTimelineCreateProgressNotification" -> ContentPositionTimelineCreateProgress.parse(node)
                else -> throw IOException("JsonParser: Unexpected type when parsing ReaderPublicationIncomingNotification: '$type'")
            }
        }
    }
}
