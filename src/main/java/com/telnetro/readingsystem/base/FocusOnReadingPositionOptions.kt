/*
 * Holds three boolean focus flags and maps them to and from JSON properties of the same names.
 * serialize writes the three fields into an object the caller has opened and will close. parse
 * reads them back from an ObjectNode and requires every key to be present.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Options to use when focusing on an exact reading position.
 */
data class FocusOnReadingPositionOptions(
  val focusOnPageContainer: Boolean,
  val focusOnPageBodyElement: Boolean,
  val focusNearContentLocation: Boolean
) {
  /**
   * Field order is fixed, and no start or end object is written here.
   */
  @Throws(IOException::class)
  fun serialize(
    generator: JsonGenerator
  ) {
    generator.writeFieldName("focusOnPageContainer")
    generator.writeBoolean(this.focusOnPageContainer)

    generator.writeFieldName("focusOnPageBodyElement")
    generator.writeBoolean(this.focusOnPageBodyElement)

    generator.writeFieldName("focusNearContentLocation")
    generator.writeBoolean(this.focusNearContentLocation)

  }

  companion object {
    @Throws(IOException::class)
    fun parse(
      node: ObjectNode
    ): FocusOnReadingPositionOptions {
      // Only an absent key throws. A present value of the wrong type is coerced by asBoolean: the
      // text "true" becomes true, a nonzero number becomes true, and null, an object or any other
      // text becomes false.
      val focusOnPageContainerNode = node.get("focusOnPageContainer") ?: throw IOException("JsonParser: Property missing when parsing FocusOnReadingPositionOptions: 'focusOnPageContainer'")

      val focusOnPageContainer = focusOnPageContainerNode.asBoolean()

      val focusOnPageBodyElementNode = node.get("focusOnPageBodyElement") ?: throw IOException("JsonParser: Property missing when parsing FocusOnReadingPositionOptions: 'focusOnPageBodyElement'")

      val focusOnPageBodyElement = focusOnPageBodyElementNode.asBoolean()

      val focusNearContentLocationNode = node.get("focusNearContentLocation") ?: throw IOException("JsonParser: Property missing when parsing FocusOnReadingPositionOptions: 'focusNearContentLocation'")

      val focusNearContentLocation = focusNearContentLocationNode.asBoolean()

      return FocusOnReadingPositionOptions(
        focusOnPageContainer = focusOnPageContainer,
        focusOnPageBodyElement = focusOnPageBodyElement,
        focusNearContentLocation = focusNearContentLocation
      )
    }
  }
}
