package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Contains information about a finished navigation. An event of this type has its EngineEventDataObjectType value set to NAVIGATION_ENDED_ENGINE_EVENT
 */
class NavigationEndedEngineEventData(
    objectType: EngineEventDataObjectType = EngineEventDataObjectType.NAVIGATION_ENDED_ENGINE_EVENT,
    // Specifies the type of event data.
    type: EngineEventDataType,
    // The navigation action associated with this event.
    val navigationAction: NavigationAction
) : ReaderViewEngineEventData(objectType, type) {
  /**
   * Writes fields into an object the caller has already opened, with the base fields written
   * first.
   */
  @Throws(IOException::class)
  override fun serialize(generator: JsonGenerator) {
    super.serialize(generator)
    generator.writeFieldName("navigationAction")
    // The action is written as its string value, the same form NavigationAction.parse reads back.
    navigationAction.serialize(generator)
  }
  companion object {
    @Throws(IOException::class)
    fun parse(node: ObjectNode): NavigationEndedEngineEventData {
      val objectTypeNode: JsonNode? = node.get("objectType")
      val objectTypeVar: EngineEventDataObjectType
      // A missing objectType defaults to NAVIGATION_ENDED_ENGINE_EVENT, matching the constructor
      // default.
      objectTypeVar = if (objectTypeNode == null) {
        // When the objectType property is absent, use the default value.
        EngineEventDataObjectType.NAVIGATION_ENDED_ENGINE_EVENT
      } else {
        EngineEventDataObjectType.parse(objectTypeNode)
      }
      val typeNode: JsonNode? = node.get("type")
      val typeVar: EngineEventDataType
      typeVar = if (typeNode == null) {
        throw IOException("JsonParser: Property missing when parsing NavigationEndedEngineEventData: 'type'")
      } else {
        EngineEventDataType.parse(typeNode)
      }
      val navigationActionNode: JsonNode? = node.get("navigationAction")
      val navigationActionVar: NavigationAction
      navigationActionVar = if (navigationActionNode == null) {
        throw IOException("JsonParser: Property missing when parsing NavigationEndedEngineEventData: 'navigationAction'")
      } else {
        // An unrecognised action string is rejected by NavigationAction.parse with an IOException.
        NavigationAction.parse(navigationActionNode)
      }
      return NavigationEndedEngineEventData(objectTypeVar, typeVar, navigationActionVar)
    }
  }
}
