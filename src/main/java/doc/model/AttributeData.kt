package doc.model

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * An attribute with its local name, optional namespace URI and prefix, and value.
 *
 * @see AttributeData.parse
 */
data class AttributeData(val localName: String, val namespaceURI: String?, val prefix: String?,
                    val value: String) {
  /**
   * Writes the fields of this [AttributeData] to the supplied [JsonGenerator].
   */
  fun writeTo(generator: JsonGenerator): Unit {
    // Fields are written without opening an object, so the caller must have started one.
    generator.writeFieldName("localName")
    generator.writeString(localName)
    // A null namespace is written as an explicit JSON null rather than omitted, because parse
    // rejects an absent property.
    if (namespaceURI != null) {
      generator.writeFieldName("namespaceURI")
      generator.writeString(namespaceURI)
    } else {
      generator.writeNullField("namespaceURI")
    }
    // Same rule as namespaceURI: null is written, never skipped.
    if (prefix != null) {
      generator.writeFieldName("prefix")
      generator.writeString(prefix)
    } else {
      generator.writeNullField("prefix")
    }
    generator.writeFieldName("value")
    generator.writeString(value)
  }

  companion object {
    /**
     * Parses a [AttributeData] model object from a JSON object node.
     * Throws an exception on a missing property in the JSON object node.
     *
     * @param node the JSON object node
     * @return [AttributeData]
     */
    fun parse(node: ObjectNode): AttributeData {
      // Every property must be present, even the nullable ones; a missing key throws IOException
      // rather than defaulting.
      val localNameNode = node.get("localName") ?: throw IOException("JsonParser: Property missing when " +
          "parsing AttributeData: 'localName'")
      val localNameProp = localNameNode.asText()
      val namespaceURINode = node.get("namespaceURI") ?: throw IOException("JsonParser: Property missing when " +
          "parsing AttributeData: 'namespaceURI'")
      // Only an explicit JSON null maps to null; any other node, e.g. a number, is converted with
      // asText.
      val namespaceURIProp = if (namespaceURINode.isNull) null else namespaceURINode.asText()
      val prefixNode = node.get("prefix") ?: throw IOException("JsonParser: Property missing when " +
          "parsing AttributeData: 'prefix'")
      val prefixProp = if (prefixNode.isNull) null else prefixNode.asText()
      val valueNode = node.get("value") ?: throw IOException("JsonParser: Property missing when " +
          "parsing AttributeData: 'value'")
      val valueProp = valueNode.asText()
      return AttributeData(localNameProp, namespaceURIProp, prefixProp, valueProp)
    }
  }
}
