/*
 * Lists the three ways a page progression timeline can be built, each serialized as the identical
 * string used in JSON.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

public enum class PageProgressionTimelineType(
  public val `value`: String,
) {
  FIXED_PAGES("FIXED_PAGES"),
  ESTIMATED_PAGES("ESTIMATED_PAGES"),
  RENDERED_PAGES("RENDERED_PAGES");

  public fun serialize(generator: JsonGenerator) {
    generator.writeString(value)
  }

  public companion object {
    /**
     * Built once on the first parse, this lookup maps JSON text back to a constant by exact,
     * case-sensitive match.
     */
    private val valueMapper: Map<String, PageProgressionTimelineType> by lazy {
      val mapper = HashMap<String, PageProgressionTimelineType>()
      for (enumValue in PageProgressionTimelineType.values()) {
        mapper[enumValue.value] = enumValue
      }
      mapper
    }

    public fun parse(node: JsonNode): PageProgressionTimelineType {
      // asText gives the text form of any node, so a number such as 1 becomes "1", matches
      // nothing, and throws.
      val resolvedValue = valueMapper[node.asText()]
      if (resolvedValue != null) {
        return resolvedValue
      } else {
        throw IOException("JsonParser: Unexpected enum value for PageProgressionTimelineType: '$node'")
      }
    }
  }
}
