package doc.model

import com.fasterxml.jackson.core.JsonGenerator

/**
 * Node types identifying instances of [NodeBase], written as their numeric code.
 */
enum class NodeType(val code: Int) {
  XML_ELEMENT(1),
  TEXT(3);

  fun writeTo(generator: JsonGenerator): Unit {
    // Written as the numeric code, e.g. TEXT is written as 3, not as its name.
    generator.writeNumber(code)
  }

  companion object {
    /**
     * Built once on first use; the codes are 1 and 3, and other codes have no entry.
     */
    private val valuesByCode = lazy<Map<Int, NodeType>> {
      val lookup = HashMap<Int, NodeType>()
      for(value in NodeType.values()) {
        lookup.put(value.code, value)
      }
      lookup
    }
  }
}
