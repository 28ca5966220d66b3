package doc.model

import com.fasterxml.jackson.core.JsonGenerator

/**
 * Base class for document nodes.
 *
 * @property nodeType the type of this node
 */
abstract class NodeBase(private val nodeType: NodeType) {
  /**
   * Writes the `nodeType` field to the supplied [JsonGenerator].
   */
  open fun writeTo(generator: JsonGenerator): Unit {
    // Subclasses overriding writeTo should call this so the node type is written with their other
    // fields.
    generator.writeFieldName("nodeType")
    nodeType.writeTo(generator)
  }

  companion object {}
}
