/*
 * Represents an XML element as a node tree that round-trips through JSON. writeTo appends the
 * element's fields after the base fields, wrapping each attribute and child in its own object and
 * delegating to its writeTo, so a tree serializes depth-first. fromJson rebuilds the tree, parsing
 * attributes through AttributeData.parse and choosing each child's subtype from its nodeType,
 * recursing into nested elements. Every key is required on read, which is why writeTo writes
 * namespaceURI and prefix as explicit nulls instead of omitting them.
 */
package doc.model

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

class XmlElementNode(
    private val attributes: List<AttributeData>,
    private val childNodes: List<NodeBase>,
    private val namespaceUri: String?,
    private val nodeName: String,
    private val prefix: String?) : NodeBase(NodeType.XML_ELEMENT) {
  @Throws(IOException::class)
  override fun writeTo(generator: JsonGenerator) {
    super.writeTo(generator)
    generator.writeFieldName("attributes")
    generator.writeStartArray()
    for (entry in attributes) {
      generator.writeStartObject()
      entry.writeTo(generator)
      generator.writeEndObject()
    }
    generator.writeEndArray()
    generator.writeFieldName("childNodes")
    generator.writeStartArray()
    for (entry in childNodes) {
      // Children may themselves be elements, so this call recurses through the whole subtree
      // inside the array.
      generator.writeStartObject()
      entry.writeTo(generator)
      generator.writeEndObject()
    }
    generator.writeEndArray()
    if (namespaceUri != null) {
      generator.writeFieldName("namespaceURI")
      generator.writeString(namespaceUri)
    } else {
      // An absent namespace is still written as a null field because fromJson throws when the key
      // is missing.
      generator.writeNullField("namespaceURI")
    }
    generator.writeFieldName("nodeName")
    generator.writeString(nodeName)
    if (prefix != null) {
      generator.writeFieldName("prefix")
      generator.writeString(prefix)
    } else {
      generator.writeNullField("prefix")
    }
  }

  companion object {
    @Throws(IOException::class)
    fun fromJson(node: ObjectNode): XmlElementNode {
      val attributesJsonNode = node.get("attributes")
          ?: throw IOException(
              "JsonParser: Property missing when parsing XmlElementNodeData: 'attributes'")
      val attributes = mutableListOf<AttributeData>()
      // Elements are added in array order, so attribute order is kept; an empty array gives an
      // empty list.
      for (jsonNode in attributesJsonNode) {
        if (jsonNode !is ObjectNode) {
          throw IOException(
              "JsonParser: Expected an object when parsing AttributeData. Actual: " + jsonNode)
        }
        attributes.add(AttributeData.parse(jsonNode))
      }
      val childNodesJsonNode = node.get("childNodes")
          ?: throw IOException(
              "JsonParser: Property missing when parsing XmlElementNodeData: 'childNodes'")
      val childNodes = mutableListOf<NodeBase>()
      for (jsonNode in childNodesJsonNode) {
        if (jsonNode !is ObjectNode) {
          throw IOException(
              "JsonParser: Expected an object when parsing NodeData. Actual: " + jsonNode)
        }
        // The subtype is chosen by the text of nodeType, so only "1" and "3" are accepted. A child
        // with no nodeType throws the unknown-subtype IOException.
        val subtypeValue = jsonNode.get("nodeType")?.asText()
        // Since asText is compared, nodeType 1 as a number and "1" as a string both select an
        // element; an element child re-enters fromJson, so nesting depth follows the JSON depth.
        childNodes.add(when (subtypeValue) {
          "1" -> XmlElementNode.fromJson(jsonNode)
          "3" -> TextNode.fromJson(jsonNode)
          else -> throw IOException(
              "JsonParser: Unknown subtype value when parsing NodeData: '" + subtypeValue + "'")
        })
      }
      val namespaceUriJsonNode = node.get("namespaceURI")
          ?: throw IOException(
              "JsonParser: Property missing when parsing XmlElementNodeData: 'namespaceURI'")
      // JSON null maps to a null namespace; any other value goes through asText, so a number 2
      // becomes "2".
      val namespaceUri = if (namespaceUriJsonNode.isNull) null else namespaceUriJsonNode.asText()
      val nodeNameJsonNode = node.get("nodeName")
          ?: throw IOException(
              "JsonParser: Property missing when parsing XmlElementNodeData: 'nodeName'")
      val nodeName = nodeNameJsonNode.asText()
      val prefixJsonNode = node.get("prefix")
          ?: throw IOException(
              "JsonParser: Property missing when parsing XmlElementNodeData: 'prefix'")
      val prefix = if (prefixJsonNode.isNull) null else prefixJsonNode.asText()
      return XmlElementNode(attributes, childNodes, namespaceUri, nodeName, prefix)
    }
  }
}
