/*
 * Binds an integer id to playback options and a timeline range, converting the whole group to and
 * from JSON. parse requires all three keys, checks that options and range are JSON objects, and
 * hands each to its own parse method. serialize writes id first and then wraps each nested
 * serialize call in its own object markers.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class SyncMediaPlaybackRangeData(
    val id: Int,
    val options: SyncMediaPlaybackRangeOptions,
    val range: SyncMediaTimelineRangeData,
) {
    companion object {
        fun parse(node: ObjectNode): SyncMediaPlaybackRangeData {
            return SyncMediaPlaybackRangeData(
                id = run {
                    val prop = node.get("id")
                    if (prop == null) {
                        throw IOException("JsonParser: Property missing when parsing SyncMediaPlaybackRangeData: 'id'")
                    } else {
                        // Only presence is checked here: a non-numeric id, such as a string that
                        // is not a number, is read by asInt() as 0 rather than rejected.
                        prop.asInt()
                    }
                },
                options = run {
                    val prop = node.get("options")
                    if (prop == null) {
                        throw IOException("JsonParser: Property missing when parsing SyncMediaPlaybackRangeData: 'options'")
                    } else {
                        // A key that holds a scalar or an array is rejected here, so the nested
                        // parser always receives an ObjectNode.
                        if (prop !is ObjectNode) {
                            throw IOException("JsonParser: Expected an object when parsing SyncMediaPlaybackRangeOptions. Actual: $prop")
                        }
                        SyncMediaPlaybackRangeOptions.parse(prop)
                    }
                },
                range = run {
                    val prop = node.get("range")
                    if (prop == null) {
                        throw IOException("JsonParser: Property missing when parsing SyncMediaPlaybackRangeData: 'range'")
                    } else {
                        if (prop !is ObjectNode) {
                            throw IOException("JsonParser: Expected an object when parsing SyncMediaTimelineRangeData. Actual: $prop")
                        }
                        SyncMediaTimelineRangeData.parse(prop)
                    }
                },
            )
        }
    }

    /**
     * The order of fields in the output does not matter to parse, which looks up each key by name.
     */
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("id")
        generator.writeNumber(this.id)
        generator.writeFieldName("options")
        generator.writeStartObject()
        this.options.serialize(generator)
        generator.writeEndObject()
        generator.writeFieldName("range")
        generator.writeStartObject()
        this.range.serialize(generator)
        generator.writeEndObject()
    }
}
