/*
 * Maps the two text directions to and from their JSON string form, which is each constant's text
 * value.
 */
package doc.model

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

enum class TextDirection(val text: String) {
  LTR("LTR"), RTL("RTL");

  @Throws(IOException::class)
  fun writeTo(generator: JsonGenerator) {
    generator.writeString(text)
  }

  companion object {
    // Serialized value to constant, built on first use.
    private val lookup: Map<String, TextDirection> by lazy {
      values().map { it.text to it }.toMap()
    }

    @Throws(IOException::class)
    fun fromJson(node: JsonNode): TextDirection {
      // Matching is exact and case-sensitive, so "rtl" throws; non-string nodes are compared by
      // their asText form.
      return lookup[node.asText()]
          ?: throw IOException(
              "JsonParser: Unexpected enum value for TextDirection: '" + node + "'")
    }
  }
}
