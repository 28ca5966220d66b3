/*
 * Stores a rectangle as x, y, width and height doubles, writing them in that order into an open
 * JSON object and parsing them back; parse throws IOException naming the first missing key.
 */
package doc.model

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class Rect(val x: Double, val y: Double, val width: Double, val height: Double) {
  fun writeTo(generator: JsonGenerator): Unit {
    generator.writeFieldName("x")
    generator.writeNumber(x)
    generator.writeFieldName("y")
    generator.writeNumber(y)
    generator.writeFieldName("width")
    generator.writeNumber(width)
    generator.writeFieldName("height")
    generator.writeNumber(height)
  }

  companion object {
    /**
     * Keys are checked in the order x, y, width, height, so an object lacking both y and height
     * reports 'y'; asDouble converts present values without rejecting non-numeric ones.
     */
    fun parse(node: ObjectNode): Rect {
      val xNode = node.get("x") ?: throw IOException("JsonParser: Property missing when " +
          "parsing Rect: 'x'")
      val x = xNode.asDouble()
      val yNode = node.get("y") ?: throw IOException("JsonParser: Property missing when parsing " +
          "Rect: 'y'")
      val y = yNode.asDouble()
      val widthNode = node.get("width") ?: throw IOException("JsonParser: Property missing when " +
          "parsing Rect: 'width'")
      val width = widthNode.asDouble()
      val heightNode = node.get("height") ?: throw IOException("JsonParser: Property missing when " +
          "parsing Rect: 'height'")
      val height = heightNode.asDouble()
      return Rect(x, y, width, height)
    }
  }
}
