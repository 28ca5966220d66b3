/*
 * Converts a four-sided margin value to and from a JSON object keyed left, top, right and bottom.
 * writeTo emits the four sides as fields of an object the caller has already opened, each side
 * nested in its own object filled by Length.writeTo. fromJson reverses this, requiring every key
 * and handing each side to Length.parse. Both directions use the same key names, so writeTo output
 * wrapped in an object is accepted by fromJson.
 */
package doc.model

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class RectMargins(val left: Length, val top: Length, val right: Length, val bottom: Length) {
  @Throws(IOException::class)
  fun writeTo(generator: JsonGenerator) {
    // Only field names and values are written here, so the generator must already be inside an
    // open object or Jackson rejects the field name.
    generator.writeFieldName("left")
    generator.writeStartObject()
    left.writeTo(generator)
    generator.writeEndObject()
    generator.writeFieldName("top")
    generator.writeStartObject()
    top.writeTo(generator)
    generator.writeEndObject()
    generator.writeFieldName("right")
    generator.writeStartObject()
    right.writeTo(generator)
    generator.writeEndObject()
    generator.writeFieldName("bottom")
    generator.writeStartObject()
    bottom.writeTo(generator)
    generator.writeEndObject()
  }

  companion object {
    @Throws(IOException::class)
    fun fromJson(node: ObjectNode): RectMargins {
      val leftJsonNode = node.get("left")
          ?: throw IOException(
              "JsonParser: Property missing when parsing RectMargins: 'left'")
      // A present key holding a scalar, array or null fails here rather than inside Length.parse;
      // for example "left": 5 throws with Actual: 5.
      if (leftJsonNode !is ObjectNode) {
        throw IOException(
            "JsonParser: Expected an object when parsing Length. Actual: " +
                leftJsonNode
        )
      }
      val left = Length.parse(leftJsonNode)
      val topJsonNode = node.get("top")
          ?: throw IOException(
              "JsonParser: Property missing when parsing RectMargins: 'top'")
      if (topJsonNode !is ObjectNode) {
        throw IOException(
            "JsonParser: Expected an object when parsing Length. Actual: " +
                topJsonNode
        )
      }
      val top = Length.parse(topJsonNode)
      val rightJsonNode = node.get("right")
          ?: throw IOException(
              "JsonParser: Property missing when parsing RectMargins: 'right'")
      if (rightJsonNode !is ObjectNode) {
        throw IOException(
            "JsonParser: Expected an object when parsing Length. Actual: " +
                rightJsonNode
        )
      }
      val right = Length.parse(rightJsonNode)
      val bottomJsonNode = node.get("bottom")
          ?: throw IOException(
              "JsonParser: Property missing when parsing RectMargins: 'bottom'")
      if (bottomJsonNode !is ObjectNode) {
        throw IOException(
            "JsonParser: Expected an object when parsing Length. Actual: " +
                bottomJsonNode
        )
      }
      val bottom = Length.parse(bottomJsonNode)
      return RectMargins(left, top, right, bottom)
    }
  }
}
