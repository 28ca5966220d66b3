/*
 * Writes integer start and end fields into an already open JSON object and reads them back; parse
 * throws IOException when either key is absent.
 */
package doc.model

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class IntegerRange(val start: Int, val end: Int) {
  fun writeTo(generator: JsonGenerator): Unit {
    generator.writeFieldName("start")
    generator.writeNumber(start)
    generator.writeFieldName("end")
    generator.writeNumber(end)
  }

  companion object {
    fun parse(node: ObjectNode): IntegerRange {
      val startNode = node.get("start") ?: throw IOException("JsonParser: Property missing when " +
          "parsing IntegerRange: 'start'")
      // asInt converts rather than validates, so a present but non-numeric value yields 0 instead
      // of an error.
      val start = startNode.asInt()
      val endNode = node.get("end") ?: throw IOException("JsonParser: Property missing when parsing " +
          "IntegerRange: 'end'")
      val end = endNode.asInt()
      return IntegerRange(start, end)
    }
  }
}
