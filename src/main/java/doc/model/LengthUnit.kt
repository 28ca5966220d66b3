/*
 * Maps each length unit to the string key used in JSON; writeTo emits that key and parse looks it
 * up in a map built once on first use.
 */
package doc.model

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

enum class LengthUnit(val key: String) {
  CSS_PIXELS("CSS_PIXELS"),
  PERCENT("PERCENT"),
  DEVICE_PIXELS("DEVICE_PIXELS");

  fun writeTo(generator: JsonGenerator): Unit {
    generator.writeString(key)
  }

  companion object {
    fun parse(node: JsonNode): LengthUnit {
      return lookupMap().get(node.asText()) ?: throw IOException("JsonParser: Unexpected enum value " +
          "for LengthUnit: '${node}'")
    }

    /**
     * Filled from values() on the first parse and reused afterward; for example "PERCENT" maps to
     * PERCENT.
     */
    private val valuesByKey = lazy<Map<String, LengthUnit>> {
      val lookup = HashMap<String, LengthUnit>()
      for(value in LengthUnit.values()) {
        lookup.put(value.key, value)
      }
      lookup
    }

    private fun lookupMap(): Map<String, LengthUnit> {
      return valuesByKey.value
    }
  }
}
