/*
 * Models the incoming request that asks for the bytes of a random access data source between two
 * offsets, together with its JSON form. Fetch writes sourceId, start and end after the base
 * message's output. The outer companion parse picks a subclass by the node's "type" text and hands
 * the whole node to that subclass's parse.
 */
package com.telnetro.nativebridge.message.randomaccessdatasource

import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

// Requests for reading data from a random access data source.
sealed class RandomAccessDataSourceIncomingRequest(type: String) : NativeBridgeMessage(type) {
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
    }

    // Fetch the bytes from start to end of a random access data source. The content is returned as base64 data in the response.
    class Fetch(
        val sourceId: Int,
        val start: Long,
        val end: Long,
    ) : RandomAccessDataSourceIncomingRequest("IRandomAccessDataSourceFetchRequest") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("sourceId")
            generator.writeNumber(sourceId)
            generator.writeFieldName("start")
            generator.writeNumber(start)
            generator.writeFieldName("end")
            generator.writeNumber(end)
        }
        companion object {
            fun parse(node: ObjectNode): Fetch {
                val sourceId = node.get("sourceId") ?: throw IOException("JsonParser: Property missing when parsing Fetch: 'sourceId'")
                val sourceId_ = sourceId.asInt()
                val start = node.get("start") ?: throw IOException("JsonParser: Property missing when parsing Fetch: 'start'")
                // Offsets are read as Long so values beyond Int's range, such as 3000000000, are
                // kept; a non-numeric value reads as 0 instead of failing.
                val start_ = start.asLong()
                val end = node.get("end") ?: throw IOException("JsonParser: Property missing when parsing Fetch: 'end'")
                val end_ = end.asLong()
                return Fetch(
                    sourceId = sourceId_,
                    start = start_,
                    end = end_,
                )
            }
        }
    }

    companion object {
        /**
         * Parses a message of any subclass, chosen by its "type" string.
         */
        @Throws(IOException::class)
        fun parse(node: ObjectNode): RandomAccessDataSourceIncomingRequest {
            // If "type" is absent, type is null and the IOException reports 'null'; any other
            // unknown string also throws. Example:
            // {"type":"IRandomAccessDataSourceFetchRequest","sourceId":3,"start":0,"end":1024}
            // becomes Fetch(3, 0, 1024).
            return when (val type = node.get("type")?.asText()) {
                "IRandomAccessDataSourceFetchRequest" -> Fetch.parse(node)
                else -> throw IOException("JsonParser: Unexpected type when parsing RandomAccessDataSourceIncomingRequest: '$type'")
            }
        }
    }
}
