package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Customization options for adding custom page breaks.
 *
 * @property breakAfterRules A list of entries that determine where and how page breaks will be added after a node in the dom.
 * @property breakBeforeRules A list of entries that determine where and how page breaks will be added before a node in the dom.
 * @property breakMarkersRules A list of entries that determine where and how page breaks will be added *at* a node in the dom.
 */
public data class CustomForcedPageBreakOptions(
  public val breakAfterRules: List<CustomForcedPageBreakOptionsRuleDef> = listOf(),
  public val breakBeforeRules: List<CustomForcedPageBreakOptionsRuleDef> = listOf(),
  public val breakMarkersRules: List<CustomForcedPageBreakOptionsRuleDef> = listOf(),
) {


  /**
   * Writes all three arrays every time, even when empty, so the output always carries every key.
   * The caller must already have opened the enclosing object; this writes only field names and
   * values, never its own braces.
   */
  public fun serialize(generator: JsonGenerator) {
    generator.writeFieldName("breakAfterRules")
    generator.writeStartArray()
    for (entry in this.breakAfterRules) {
      generator.writeStartObject()
      // Each rule writes only its fields, so the braces around it are written here. Dropping them
      // would leave bare field names inside an array.
      entry.serialize(generator)
      generator.writeEndObject()
    }
    generator.writeEndArray()
    generator.writeFieldName("breakBeforeRules")
    generator.writeStartArray()
    for (entry in this.breakBeforeRules) {
      generator.writeStartObject()
      entry.serialize(generator)
      generator.writeEndObject()
    }
    generator.writeEndArray()
    generator.writeFieldName("breakMarkersRules")
    generator.writeStartArray()
    for (entry in this.breakMarkersRules) {
      generator.writeStartObject()
      entry.serialize(generator)
      generator.writeEndObject()
    }
    generator.writeEndArray()
  }


  public companion object {
    @Throws(IOException::class)
    public fun parse(node: ObjectNode): CustomForcedPageBreakOptions {
      // A missing key gives an empty list, the same as the constructor default. An explicit JSON
      // null is not missing, and it iterates as no elements, so it also yields an empty list.
      val breakAfterRulesNode: JsonNode? = node.get("breakAfterRules")
      val breakAfterRules: List<CustomForcedPageBreakOptionsRuleDef>
      if (breakAfterRulesNode == null) {
        breakAfterRules = listOf()
      } else {
        breakAfterRules = mutableListOf()
        // Iterating a non-array node gives its values for an object and nothing for a scalar. Only
        // the element check below rejects input, so a string here passes as an empty list.
        for (subNode in breakAfterRulesNode) {
          // Every element must be an object, because the rule parser reads named properties. One
          // bad entry fails the whole parse, and no partial list is kept.
          if (subNode !is ObjectNode) throw IOException(
            "JsonParser: Expected an object when parsing CustomForcedPageBreakOptionsRuleDef. Actual: ${subNode}"
          )
          breakAfterRules.add(CustomForcedPageBreakOptionsRuleDef.parse(subNode))
        }
      }
      val breakBeforeRulesNode: JsonNode? = node.get("breakBeforeRules")
      val breakBeforeRules: List<CustomForcedPageBreakOptionsRuleDef>
      if (breakBeforeRulesNode == null) {
        breakBeforeRules = listOf()
      } else {
        breakBeforeRules = mutableListOf()
        for (subNode in breakBeforeRulesNode) {
          if (subNode !is ObjectNode) throw IOException(
            "JsonParser: Expected an object when parsing CustomForcedPageBreakOptionsRuleDef. Actual: ${subNode}"
          )
          breakBeforeRules.add(CustomForcedPageBreakOptionsRuleDef.parse(subNode))
        }
      }
      val breakMarkersRulesNode: JsonNode? = node.get("breakMarkersRules")
      val breakMarkersRules: List<CustomForcedPageBreakOptionsRuleDef>
      if (breakMarkersRulesNode == null) {
        breakMarkersRules = listOf()
      } else {
        breakMarkersRules = mutableListOf()
        for (subNode in breakMarkersRulesNode) {
          if (subNode !is ObjectNode) throw IOException(
            "JsonParser: Expected an object when parsing CustomForcedPageBreakOptionsRuleDef. Actual: ${subNode}"
          )
          breakMarkersRules.add(CustomForcedPageBreakOptionsRuleDef.parse(subNode))
        }
      }
      return CustomForcedPageBreakOptions(
        breakAfterRules = breakAfterRules,
        breakBeforeRules = breakBeforeRules,
        breakMarkersRules = breakMarkersRules,
      )
    }
  }
}
