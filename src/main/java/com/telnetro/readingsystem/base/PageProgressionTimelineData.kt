/*
 * Holds a snapshot of a page progression timeline and converts it to and from JSON with Jackson.
 * serialize writes the timeline type, page count and visible range into an object the caller has
 * already opened, nesting the range as its own object. parse reads the same three keys and throws
 * IOException if any is missing. Unlike the interface, this class requires a visible range, so
 * parse also rejects a range that is not a JSON object. The type value is handed to
 * PageProgressionTimelineType for its own conversion.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class PageProgressionTimelineData(
   val timelineType: PageProgressionTimelineType,
   val totalNumberOfPages: Int,
   val visibleTimelineRange: PageProgressionTimelineRangeData
) {
   /**
    * Writes fields only; the caller owns the enclosing object braces.
    */
   fun serialize(generator: JsonGenerator) {
      generator.writeFieldName("timelineType")
      this.timelineType.serialize(generator)
      generator.writeFieldName("totalNumberOfPages")
      generator.writeNumber(this.totalNumberOfPages)
      generator.writeFieldName("visibleTimelineRange")
      // The range's serialize writes fields only, so this method opens and closes its object.
      generator.writeStartObject()
      this.visibleTimelineRange.serialize(generator)
      generator.writeEndObject()
   }
   companion object {
      fun parse(node: ObjectNode): PageProgressionTimelineData {
         val timelineTypeNode = node.get("timelineType")
         val timelineType: PageProgressionTimelineType = if (timelineTypeNode != null) PageProgressionTimelineType.parse(timelineTypeNode) else throw IOException(
            "JsonParser: Property missing when parsing " + "PageProgressionTimelineData" + ": 'timelineType'"
         )

         val totalNumberOfPagesNode = node.get("totalNumberOfPages")
         // A present non-numeric value is coerced by asInt, so a value it cannot convert becomes 0
         // pages rather than an error.
         val totalNumberOfPages: Int = if (totalNumberOfPagesNode != null) totalNumberOfPagesNode.asInt() else throw IOException(
            "JsonParser: Property missing when parsing " + "PageProgressionTimelineData" + ": 'totalNumberOfPages'"
         )

         val visibleTimelineRangeNode = node.get("visibleTimelineRange")
         // A missing key and a non-object value both throw, so a JSON null range is rejected too.
         val visibleTimelineRange: PageProgressionTimelineRangeData = if (visibleTimelineRangeNode != null) {
            if (visibleTimelineRangeNode is ObjectNode) PageProgressionTimelineRangeData.parse(visibleTimelineRangeNode) else throw IOException("JsonParser: Expected an object when parsing PageProgressionTimelineRangeData. Actual: " + visibleTimelineRangeNode.toString())
         } else throw IOException(
            "JsonParser: Property missing when parsing " + "PageProgressionTimelineData" + ": 'visibleTimelineRange'"
         )

         // Arguments are positional in constructor order.
         return PageProgressionTimelineData(timelineType, totalNumberOfPages, visibleTimelineRange)
      }
   }
}
