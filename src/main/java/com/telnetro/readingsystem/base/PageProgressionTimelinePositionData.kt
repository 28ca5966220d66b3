/*
 * Holds one point on a page progression timeline, as a fractional offset plus a page index, and
 * converts it to and from JSON with Jackson. serialize writes only the two fields, so the caller
 * must open and close the enclosing object.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

public data class PageProgressionTimelinePositionData(val offset: Double, val pageIndex: Int) {
  public fun serialize(generator: JsonGenerator) {
    generator.writeFieldName("offset")
    generator.writeNumber(this.offset)
    generator.writeFieldName("pageIndex")
    generator.writeNumber(this.pageIndex)
  }

  public companion object {
    /**
     * Reads an already parsed object node and throws IOException as soon as either field is
     * absent, checking offset first.
     */
    public fun parse(node: ObjectNode): PageProgressionTimelinePositionData {
      val offsetNode = node.get("offset")
      val offset: Double
      if (offsetNode != null) {
        // A non-numeric value is not rejected here, because asDouble converts what it can and
        // falls back to 0.0.
        offset = offsetNode.asDouble()
      } else {
        throw IOException("JsonParser: Property missing when parsing PageProgressionTimelinePositionData: 'offset'")
      }

      val pageIndexNode = node.get("pageIndex")
      val pageIndex: Int
      if (pageIndexNode != null) {
        pageIndex = pageIndexNode.asInt()
      } else {
        throw IOException("JsonParser: Property missing when parsing PageProgressionTimelinePositionData: 'pageIndex'")
      }

      return PageProgressionTimelinePositionData(offset = offset, pageIndex = pageIndex)
    }
  }
}
