/*
 * Lists the navigation actions and converts each one to and from its JSON string, which equals the
 * constant's name. serialize writes that string, and parse looks it up in a reverse map.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

/** 
 * Enum describing the possible actions when navigating to a document position
 */
enum class NavigationAction(val value: String) {
  NEXT_CONTENT_RANGE("NEXT_CONTENT_RANGE"),

  PREVIOUS_CONTENT_RANGE("PREVIOUS_CONTENT_RANGE"),

  NEXT_RENDERABLE_PAGE("NEXT_RENDERABLE_PAGE"),

  PREVIOUS_RENDERABLE_PAGE("PREVIOUS_RENDERABLE_PAGE"),

  CURRENT("CURRENT"),

  GOTO("GOTO");

  @Throws(IOException::class)
  fun serialize(generator: JsonGenerator) {
    generator.writeString(this.value)
  }
  companion object {
    /**
     * The map is built once, from all constants, on first use, so the first parse pays for
     * building it.
     */
    private val valueMapper: Map<String, NavigationAction> by lazy {
      val valueMap: MutableMap<String, NavigationAction> = HashMap<String, NavigationAction>()
      for (entry in values()) {
          valueMap.put(entry.value, entry)
      }
      valueMap
    }
    @Throws(IOException::class)
    fun parse(node: JsonNode): NavigationAction {
      // asText turns a number node into its digits, so 5 finds no match. The lookup is also
      // case-sensitive, so "goto" throws as well.
      val action: NavigationAction? = valueMapper[node.asText()]
      return if (action != null) {
          action
      } else {
          throw IOException("JsonParser: Unexpected enum value for NavigationAction: '" + node + "'")
      }
    }
  }
}
