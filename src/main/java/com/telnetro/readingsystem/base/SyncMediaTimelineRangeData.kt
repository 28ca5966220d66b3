/*
 * Holds a pair of timeline positions, end and start, and moves them to and from JSON. serialize
 * writes both as nested objects into an object the caller has already opened, and parse rebuilds
 * the pair from a Jackson object node by handing each side to SyncMediaTimelinePositionData.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class SyncMediaTimelineRangeData (

    val end: SyncMediaTimelinePositionData,
    val start: SyncMediaTimelinePositionData,

) {

	/**
	 * Writes fields only, so the caller must open and close the enclosing object; each position is
	 * wrapped in its own braces here.
	 */
	fun serialize(generator: JsonGenerator) {
		generator.writeFieldName("end")
		generator.writeStartObject()
		this.end.serialize(generator)
		generator.writeEndObject()
		generator.writeFieldName("start")
		generator.writeStartObject()
		this.start.serialize(generator)
		generator.writeEndObject()
	}

	companion object {

		fun parse(node: ObjectNode): SyncMediaTimelineRangeData {
			val end = run {
				val valueNode = node.get("end") ?: throw IOException("JsonParser: Property missing when parsing SyncMediaTimelineRangeData: 'end'")
                if (valueNode !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing SyncMediaTimelinePositionData. Actual: $valueNode")
                SyncMediaTimelinePositionData.parse(valueNode)
			}
			val start = run {
				val valueNode = node.get("start") ?: throw IOException("JsonParser: Property missing when parsing SyncMediaTimelineRangeData: 'start'")
                if (valueNode !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing SyncMediaTimelinePositionData. Actual: $valueNode")
                SyncMediaTimelinePositionData.parse(valueNode)
			}
			// Arguments are positional in declared order, so end must come before start.
			return SyncMediaTimelineRangeData(end, start)
		}
	}
}
