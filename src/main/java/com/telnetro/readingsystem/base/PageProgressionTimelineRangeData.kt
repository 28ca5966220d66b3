/*
 * Pairs two timeline positions as the end and start of a range and maps the pair to and from JSON.
 * Each position is written as a nested object: this class opens and closes the object, and the
 * position fills in only its fields. parse walks the same nesting and hands each child to the
 * position parser.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

public data class PageProgressionTimelineRangeData(val end: PageProgressionTimelinePositionData,
    val start: PageProgressionTimelinePositionData) {
  public fun serialize(generator: JsonGenerator) {
    // End is written before start, but parse looks both up by name, so the order in the input does
    // not matter.
    generator.writeFieldName("end")
    generator.writeStartObject()
    end.serialize(generator)
    generator.writeEndObject()

    generator.writeFieldName("start")
    generator.writeStartObject()
    start.serialize(generator)
    generator.writeEndObject()
  }

  public companion object {
    public fun parse(node: ObjectNode): PageProgressionTimelineRangeData {
      val endNode = node.get("end")
      val end: PageProgressionTimelinePositionData
      if (endNode != null) {
        // A number or array in this slot is rejected because the position parser accepts only an
        // ObjectNode.
        if (endNode !is ObjectNode) {
          throw IOException("JsonParser: Expected an object when parsing PageProgressionTimelinePositionData. Actual: $endNode")
        }
        end = PageProgressionTimelinePositionData.parse(endNode)
      } else {
        throw IOException("JsonParser: Property missing when parsing PageProgressionTimelineRangeData: 'end'")
      }

      val startNode = node.get("start")
      val start: PageProgressionTimelinePositionData
      if (startNode != null) {
        if (startNode !is ObjectNode) {
          throw IOException("JsonParser: Expected an object when parsing PageProgressionTimelinePositionData. Actual: $startNode")
        }
        start = PageProgressionTimelinePositionData.parse(startNode)
      } else {
        throw IOException("JsonParser: Property missing when parsing PageProgressionTimelineRangeData: 'start'")
      }

      return PageProgressionTimelineRangeData(end = end, start = start)
    }
  }
}
