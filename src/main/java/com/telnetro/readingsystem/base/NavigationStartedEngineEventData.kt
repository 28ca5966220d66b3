/*
 * Converts a navigation-started engine event to and from JSON with Jackson, using the same pattern
 * as the other engine event data classes. serialize appends the base fields through the
 * superclass, then two booleans and a navigation action, into an object the caller has opened.
 * parse reads those same keys back. objectType falls back to NAVIGATION_STARTED_ENGINE_EVENT when
 * missing, and every other key must be present or IOException is thrown.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

class NavigationStartedEngineEventData(
   objectType: EngineEventDataObjectType = EngineEventDataObjectType.NAVIGATION_STARTED_ENGINE_EVENT,
   type: EngineEventDataType,
   val dueToRenderingConfigChanged: Boolean,
   val navigationAction: NavigationAction,
   val replacedOngoingNavigation: Boolean
): ReaderViewEngineEventData(objectType = objectType, type = type) {
   /**
    * Writes fields only; the caller owns the enclosing writeStartObject/writeEndObject.
    */
   override fun serialize(generator: JsonGenerator) {
      super.serialize(generator)
      generator.writeFieldName("dueToRenderingConfigChanged")
      generator.writeBoolean(this.dueToRenderingConfigChanged)
      generator.writeFieldName("navigationAction")
      // There is no writeStartObject here, unlike nested objects elsewhere, so
      // NavigationAction.serialize must itself produce a complete JSON value after the field name.
      this.navigationAction.serialize(generator)
      generator.writeFieldName("replacedOngoingNavigation")
      generator.writeBoolean(this.replacedOngoingNavigation)
   }
   companion object {
      fun parse(node: ObjectNode): NavigationStartedEngineEventData {
         val objectTypeNode = node.get("objectType")
         // Missing objectType defaults to this class's own type; it is the only optional key.
         val objectType: EngineEventDataObjectType = if (objectTypeNode == null) EngineEventDataObjectType.NAVIGATION_STARTED_ENGINE_EVENT else EngineEventDataObjectType.parse(objectTypeNode)

         val typeNode = node.get("type")
         val type: EngineEventDataType = if (typeNode != null) EngineEventDataType.parse(typeNode) else throw IOException(
            "JsonParser: Property missing when parsing " + "NavigationStartedEngineEventData" + ": 'type'"
         )

         val dueToRenderingConfigChangedNode = node.get("dueToRenderingConfigChanged")
         // A present but non-boolean value is coerced by Jackson's asBoolean rather than rejected.
         val dueToRenderingConfigChanged: Boolean = if (dueToRenderingConfigChangedNode != null) dueToRenderingConfigChangedNode.asBoolean() else throw IOException(
            "JsonParser: Property missing when parsing " + "NavigationStartedEngineEventData" + ": 'dueToRenderingConfigChanged'"
         )

         val navigationActionNode = node.get("navigationAction")
         // NavigationAction.parse takes the raw node, so no ObjectNode check is made here; the
         // shape is left to that parser.
         val navigationAction: NavigationAction = if (navigationActionNode != null) NavigationAction.parse(navigationActionNode) else throw IOException(
            "JsonParser: Property missing when parsing " + "NavigationStartedEngineEventData" + ": 'navigationAction'"
         )

         val replacedOngoingNavigationNode = node.get("replacedOngoingNavigation")
         val replacedOngoingNavigation: Boolean = if (replacedOngoingNavigationNode != null) replacedOngoingNavigationNode.asBoolean() else throw IOException(
            "JsonParser: Property missing when parsing " + "NavigationStartedEngineEventData" + ": 'replacedOngoingNavigation'"
         )

         // Arguments are positional in constructor order.
         return NavigationStartedEngineEventData(objectType, type, dueToRenderingConfigChanged, navigationAction, replacedOngoingNavigation)
      }
   }
}
