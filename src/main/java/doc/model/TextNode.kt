/*
 * Holds a text node's string and writes or reads it as the data field alongside the base node
 * fields.
 */
package doc.model

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

class TextNode(private val data: String) : NodeBase(NodeType.TEXT) {
  @Throws(IOException::class)
  override fun writeTo(generator: JsonGenerator) {
    // Base fields come first; data is appended to the same open object.
    super.writeTo(generator)
    generator.writeFieldName("data")
    generator.writeString(data)
  }

  companion object {
    @Throws(IOException::class)
    fun fromJson(node: ObjectNode): TextNode {
      val dataJsonNode = node.get("data")
          ?: throw IOException(
              "JsonParser: Property missing when parsing TextNodeData: 'data'")
      return TextNode(dataJsonNode.asText())
    }
  }
}
