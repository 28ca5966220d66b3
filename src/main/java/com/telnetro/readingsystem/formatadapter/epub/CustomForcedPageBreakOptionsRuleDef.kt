package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * A rule used to customize page breaks before and after a set CSS selector.
 *
 * @property breakMode Determines the type of page break that will be added
 * @property selector CSS selector that matches the element(s) that you wish to forcefully add a page break around.
 */
public data class CustomForcedPageBreakOptionsRuleDef(
  public val breakMode: ForcedBreakMode,
  public val selector: String,
) {


  /**
   * As with the options class, the caller opens and closes the object around these two fields.
   */
  public fun serialize(generator: JsonGenerator) {
    generator.writeFieldName("breakMode")
    this.breakMode.serialize(generator)
    generator.writeFieldName("selector")
    generator.writeString(this.selector)
  }


  public companion object {
    @Throws(IOException::class)
    public fun parse(node: ObjectNode): CustomForcedPageBreakOptionsRuleDef {
      // Both properties are required and have no default. A missing one throws, and the order of
      // checks means a missing breakMode is reported before selector.
      val breakModeNode: JsonNode? = node.get("breakMode")
      val breakMode: ForcedBreakMode
      if (breakModeNode == null) {
        throw IOException("JsonParser: Property missing when parsing CustomForcedPageBreakOptionsRuleDef: 'breakMode'")
      } else {
        breakMode = ForcedBreakMode.parse(breakModeNode)
      }
      val selectorNode: JsonNode? = node.get("selector")
      val selector: String
      if (selectorNode == null) {
        throw IOException("JsonParser: Property missing when parsing CustomForcedPageBreakOptionsRuleDef: 'selector'")
      } else {
        // Text conversion never fails here. A number becomes its digits, and a JSON null or an
        // object becomes whatever the node's text form is, so a present but non-string selector is
        // accepted rather than rejected.
        selector = selectorNode.asText()
      }
      return CustomForcedPageBreakOptionsRuleDef(
        breakMode = breakMode,
        selector = selector,
      )
    }
  }
}
