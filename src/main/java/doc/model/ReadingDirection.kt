package doc.model

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

/**
 * The axis along which a swipe renderer moves between pages: horizontal (X), vertical (Y), or the
 * engine's default for the publication.
 */
enum class ReadingDirection(val key: String) {
  X("X"),
  Y("Y"),
  DEFAULT("DEFAULT");

  fun writeTo(generator: JsonGenerator) {
    generator.writeString(key)
  }

  companion object {
    /**
     * Filled by ReadingDirectionLookup on first parse, keyed by each constant's key.
     */
    private val valuesByKey by lazy(ReadingDirectionLookup)

    @Throws(IOException::class)
    fun parse(node: JsonNode): ReadingDirection {
      // Keys must match exactly; any other text throws IOException.
      return valuesByKey[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value " +
          "for ReadingDirection: '${node}'")
    }
  }
}
