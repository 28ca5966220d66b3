/*
 * Pairs a double magnitude with a LengthUnit, writing value then unit into an already open JSON
 * object and reading both back with parse.
 */
package doc.model

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class Length(val value: Double, val unit: LengthUnit) {
  fun writeTo(generator: JsonGenerator): Unit {
    generator.writeFieldName("value")
    generator.writeNumber(value)
    generator.writeFieldName("unit")
    unit.writeTo(generator)
  }

  companion object {
    fun parse(node: ObjectNode): Length {
      val valueNode = node.get("value") ?: throw IOException("JsonParser: Property missing when " +
          "parsing Length: 'value'")
      val value = valueNode.asDouble()
      val unitNode = node.get("unit") ?: throw IOException("JsonParser: Property missing when " +
          "parsing Length: 'unit'")
      // LengthUnit.parse throws IOException for an unrecognised key, so parsing fails rather than
      // producing a Length without a unit.
      val unit = LengthUnit.parse(unitNode)
      return Length(value, unit)
    }
  }
}
