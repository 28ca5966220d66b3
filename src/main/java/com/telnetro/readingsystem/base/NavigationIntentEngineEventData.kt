/*
 * Converts a navigation-intent engine event to and from JSON with Jackson: serialize writes the
 * base event fields through the superclass and then this class's own fields, and the companion
 * parse rebuilds the event from an ObjectNode. The two sides mirror each other. Nullable
 * properties are always written, as an explicit JSON null when unset, and parse requires every key
 * except objectType. A present null is accepted, but a missing key raises IOException, so output
 * from serialize always parses back.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException
import app.locator.SimpleLocatorData

class NavigationIntentEngineEventData(
   objectType: EngineEventDataObjectType = EngineEventDataObjectType.NAVIGATION_INTENT_ENGINE_EVENT,
   type: EngineEventDataType,
   val internalNavigation: Boolean,
   val locator: SimpleLocatorData,
   val readerDocumentIndexInSpine: Int?,
   val relatedEvent: MouseEngineEventData?,
   val sourceReaderDocumentIndexInSpine: Int?
): ReaderViewEngineEventData(objectType = objectType, type = type) {
   /**
    * Writes field/value pairs only, into an object the caller has already opened. The super call
    * comes first so the base fields lead the object.
    */
   override fun serialize(generator: JsonGenerator) {
      super.serialize(generator)
      generator.writeFieldName("internalNavigation")
      generator.writeBoolean(this.internalNavigation)
      generator.writeFieldName("locator")
      // The locator is a nested JSON object. SimpleLocatorData.serialize writes fields only, so
      // this method opens and closes the object around it.
      generator.writeStartObject()
      this.locator.serialize(generator)
      generator.writeEndObject()
      if (this.readerDocumentIndexInSpine != null) {
         generator.writeFieldName("readerDocumentIndexInSpine")
         generator.writeNumber(this.readerDocumentIndexInSpine)
      } else {
         // An explicit null is written rather than leaving the key out, because parse throws when
         // this key is absent.
         generator.writeNullField("readerDocumentIndexInSpine")
      }
      if (this.relatedEvent != null) {
         generator.writeFieldName("relatedEvent")
         generator.writeStartObject()
         this.relatedEvent.serialize(generator)
         generator.writeEndObject()
      } else {
         generator.writeNullField("relatedEvent")
      }
      if (this.sourceReaderDocumentIndexInSpine != null) {
         generator.writeFieldName("sourceReaderDocumentIndexInSpine")
         generator.writeNumber(this.sourceReaderDocumentIndexInSpine)
      } else {
         generator.writeNullField("sourceReaderDocumentIndexInSpine")
      }
   }
   companion object {
      fun parse(node: ObjectNode): NavigationIntentEngineEventData {
         val objectTypeNode = node.get("objectType")
         // objectType is the only key that may be missing; input without it falls back to the
         // default for this event kind.
         val objectType: EngineEventDataObjectType = if (objectTypeNode == null) EngineEventDataObjectType.NAVIGATION_INTENT_ENGINE_EVENT else EngineEventDataObjectType.parse(objectTypeNode)

         val typeNode = node.get("type")
         val type: EngineEventDataType = if (typeNode != null) EngineEventDataType.parse(typeNode) else throw IOException(
            "JsonParser: Property missing when parsing " + "NavigationIntentEngineEventData" + ": 'type'"
         )

         val internalNavigationNode = node.get("internalNavigation")
         // A present value that is not a boolean is not rejected; Jackson's asBoolean coerces it.
         val internalNavigation: Boolean = if (internalNavigationNode != null) internalNavigationNode.asBoolean() else throw IOException(
            "JsonParser: Property missing when parsing " + "NavigationIntentEngineEventData" + ": 'internalNavigation'"
         )

         val locatorNode = node.get("locator")
         val locator: SimpleLocatorData = if (locatorNode != null) {
            // Anything other than an object, such as an array or string, is rejected, and its JSON
            // text is included in the message.
            if (locatorNode is ObjectNode) SimpleLocatorData.parse(locatorNode) else throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: " + locatorNode.toString())
         } else throw IOException(
            "JsonParser: Property missing when parsing " + "NavigationIntentEngineEventData" + ": 'locator'"
         )

         val readerDocumentIndexInSpineNode = node.get("readerDocumentIndexInSpine")
         // There are three cases. A missing key throws. A JSON null gives null. Any other value
         // goes through asInt, so 3 gives 3 and a value asInt cannot convert gives 0.
         val readerDocumentIndexInSpine: Int? = if (readerDocumentIndexInSpineNode == null) throw IOException(
            "JsonParser: Property missing when parsing " + "NavigationIntentEngineEventData" + ": 'readerDocumentIndexInSpine'"
         ) else {
            if (readerDocumentIndexInSpineNode.isNull) null else readerDocumentIndexInSpineNode.asInt()
         }

         val relatedEventNode = node.get("relatedEvent")
         val relatedEvent: MouseEngineEventData? = if (relatedEventNode == null) throw IOException(
            "JsonParser: Property missing when parsing " + "NavigationIntentEngineEventData" + ": 'relatedEvent'"
         ) else {
            // relatedEvent follows the same rules as the index fields, except that a non-null
            // value must be an object passed to MouseEngineEventData.parse, and anything else
            // throws.
            if (relatedEventNode.isNull) null else (if (relatedEventNode is ObjectNode) MouseEngineEventData.parse(
               relatedEventNode
            ) else throw IOException(
               "JsonParser: Expected an object when parsing " + "MouseEngineEventData" + ". Actual: " + relatedEventNode.toString()
            ))
         }

         val sourceReaderDocumentIndexInSpineNode = node.get("sourceReaderDocumentIndexInSpine")
         val sourceReaderDocumentIndexInSpine: Int? = if (sourceReaderDocumentIndexInSpineNode == null) throw IOException(
            "JsonParser: Property missing when parsing " + "NavigationIntentEngineEventData" + ": 'sourceReaderDocumentIndexInSpine'"
         ) else {
            if (sourceReaderDocumentIndexInSpineNode.isNull) null else sourceReaderDocumentIndexInSpineNode.asInt()
         }

         // Arguments are positional and follow the constructor order, with objectType first.
         return NavigationIntentEngineEventData(objectType, type, internalNavigation, locator, readerDocumentIndexInSpine, relatedEvent, sourceReaderDocumentIndexInSpine)
      }
   }
}
