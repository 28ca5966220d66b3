/*
 * Holds a point on a sync media timeline as a segment index plus a millisecond offset inside that
 * segment, and converts it to and from JSON fields. serialize writes only the two fields into an
 * object the caller opened. parse requires both keys and throws IOException if either is absent;
 * it reads them with asInt, so a non-numeric value becomes 0.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class SyncMediaTimelinePositionData(
    val segmentIndex: Int,
    val offsetWithinSegmentMs: Int,
) {

    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("segmentIndex")
        generator.writeNumber(this.segmentIndex)
        generator.writeFieldName("offsetWithinSegmentMs")
        generator.writeNumber(this.offsetWithinSegmentMs)
    }

    companion object {
        fun parse(node: ObjectNode): SyncMediaTimelinePositionData {
            val segmentIndex: Int =
                (node.get("segmentIndex")
                    ?: throw IOException("JsonParser: Property missing when parsing SyncMediaTimelinePositionData: 'segmentIndex'")).asInt()
            val offsetWithinSegmentMs: Int =
                (node.get("offsetWithinSegmentMs")
                    ?: throw IOException("JsonParser: Property missing when parsing SyncMediaTimelinePositionData: 'offsetWithinSegmentMs'")).asInt()
            return SyncMediaTimelinePositionData(
                segmentIndex,
                offsetWithinSegmentMs,
            )
        }
    }
}
