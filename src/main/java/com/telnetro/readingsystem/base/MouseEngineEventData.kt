/*
 * Holds one mouse event reported by the reader view and converts it to and from JSON. serialize
 * writes the base-class fields and then every mouse field, in declaration order, into a JSON
 * object the caller has already opened. parse reads the same keys back from an ObjectNode by name,
 * so key order in the input does not matter. Every key except objectType must be present, even for
 * the two nullable members. serialize writes those two as explicit JSON nulls, so a written event
 * parses back. Nested values are handed to their own types' serialize and parse methods.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/** 
 * Mouse engine event detail data.
 */
open class MouseEngineEventData(
  objectType: EngineEventDataObjectType = EngineEventDataObjectType.MOUSE_ENGINE_EVENT,
  // Type used to specify the type of event data.
  type: EngineEventDataType,
  // The mouse button whose state change triggered the event.
  val button: Int,
  // Which mouse buttons were pressed when this event was triggered.
  val buttons: Int,
  val clientX: Double,
  val clientY: Double,
  // Indicates if the ctrl key was pressed when the mouse event was triggered.
  val ctrlKey: Boolean,
  // Information about the media resource that this event belongs to
  val mediaResource: EngineEventMediaResourceData?,
  // Indicates if the meta key was pressed when the mouse event was triggered.
  val metaKey: Boolean,
  val pageX: Double,
  val pageY: Double,
  // The state of the engine event.
  val readerDocumentEventState: ReaderDocumentEventState,
  val relativeClientX: Double,
  val relativeClientY: Double,
  val relativeScreenX: Double,
  val relativeScreenY: Double,
  val screenX: Double,
  val screenY: Double,
  // Information about a potential target
  val target: EngineEventTargetData?,
  // Indicates if this mouse event was triggered through a user generated action.
  val userGenerated: Boolean
) : ReaderViewEngineEventData(objectType, type) {
  /**
   * Kotlin has no checked exceptions, so the annotation is what lets Java callers catch the
   * IOException the generator may throw.
   */
  @Throws(IOException::class)
  override fun serialize(generator: JsonGenerator) {
    // The base fields come first, and this method writes only field/value pairs, so the caller
    // must call writeStartObject before it and writeEndObject after it.
    super.serialize(generator)
    generator.writeFieldName("button")
    generator.writeNumber(button)
    generator.writeFieldName("buttons")
    generator.writeNumber(buttons)
    generator.writeFieldName("clientX")
    generator.writeNumber(clientX)
    generator.writeFieldName("clientY")
    generator.writeNumber(clientY)
    generator.writeFieldName("ctrlKey")
    generator.writeBoolean(ctrlKey)
    // A null mediaResource is written as "mediaResource": null rather than left out, because parse
    // throws when the key is missing but accepts a JSON null.
    if (mediaResource != null) {
      generator.writeFieldName("mediaResource")
      // The nested serialize writes only fields, like this one does, so the braces of the nested
      // object are opened and closed here.
      generator.writeStartObject()
      mediaResource.serialize(generator)
      generator.writeEndObject()
    } else {
      generator.writeNullField("mediaResource")
    }
    generator.writeFieldName("metaKey")
    generator.writeBoolean(metaKey)
    generator.writeFieldName("pageX")
    generator.writeNumber(pageX)
    generator.writeFieldName("pageY")
    generator.writeNumber(pageY)
    generator.writeFieldName("readerDocumentEventState")
    // No object is opened around this value, so the state's serialize must write one complete JSON
    // value on its own, or the generator throws at the next writeFieldName.
    readerDocumentEventState.serialize(generator)
    generator.writeFieldName("relativeClientX")
    generator.writeNumber(relativeClientX)
    generator.writeFieldName("relativeClientY")
    generator.writeNumber(relativeClientY)
    generator.writeFieldName("relativeScreenX")
    generator.writeNumber(relativeScreenX)
    generator.writeFieldName("relativeScreenY")
    generator.writeNumber(relativeScreenY)
    generator.writeFieldName("screenX")
    generator.writeNumber(screenX)
    generator.writeFieldName("screenY")
    generator.writeNumber(screenY)
    // This follows the same pattern as mediaResource: a null target is kept as an explicit null
    // field so that parse still finds the key.
    if (target != null) {
      generator.writeFieldName("target")
      generator.writeStartObject()
      target.serialize(generator)
      generator.writeEndObject()
    } else {
      generator.writeNullField("target")
    }
    generator.writeFieldName("userGenerated")
    generator.writeBoolean(userGenerated)
  }
  companion object {
    @Throws(IOException::class)
    fun parse(node: ObjectNode): MouseEngineEventData {
      val objectTypeNode: JsonNode? = node.get("objectType")
      val objectTypeVar: EngineEventDataObjectType
      // Only objectType may be absent; every other key below is required.
      objectTypeVar = if (objectTypeNode == null) {
        // When the objectType property is absent, use the default value.
        EngineEventDataObjectType.MOUSE_ENGINE_EVENT
      } else {
        EngineEventDataObjectType.parse(objectTypeNode)
      }
      val typeNode: JsonNode? = node.get("type")
      val typeVar: EngineEventDataType
      typeVar = if (typeNode == null) {
        throw IOException("JsonParser: Property missing when parsing MouseEngineEventData: 'type'")
      } else {
        EngineEventDataType.parse(typeNode)
      }
      val buttonNode: JsonNode? = node.get("button")
      val buttonVar: Int
      buttonVar = if (buttonNode == null) {
        throw IOException("JsonParser: Property missing when parsing MouseEngineEventData: 'button'")
      } else {
        // asInt does not check the JSON type. Jackson converts a numeric string, so "2" gives 2,
        // and it returns 0 for text it cannot convert, for a JSON null or for an object. So "abc"
        // reads as button 0 with no error.
        buttonNode.asInt()
      }
      val buttonsNode: JsonNode? = node.get("buttons")
      val buttonsVar: Int
      buttonsVar = if (buttonsNode == null) {
        throw IOException("JsonParser: Property missing when parsing MouseEngineEventData: 'buttons'")
      } else {
        buttonsNode.asInt()
      }
      val clientXNode: JsonNode? = node.get("clientX")
      val clientXVar: Double
      clientXVar = if (clientXNode == null) {
        throw IOException("JsonParser: Property missing when parsing MouseEngineEventData: 'clientX'")
      } else {
        // asDouble converts the same way: "12.5" gives 12.5, while unconvertible text, a null or
        // an object gives 0.0. A coordinate is never rejected once its key exists.
        clientXNode.asDouble()
      }
      val clientYNode: JsonNode? = node.get("clientY")
      val clientYVar: Double
      clientYVar = if (clientYNode == null) {
        throw IOException("JsonParser: Property missing when parsing MouseEngineEventData: 'clientY'")
      } else {
        clientYNode.asDouble()
      }
      val ctrlKeyNode: JsonNode? = node.get("ctrlKey")
      val ctrlKeyVar: Boolean
      ctrlKeyVar = if (ctrlKeyNode == null) {
        throw IOException("JsonParser: Property missing when parsing MouseEngineEventData: 'ctrlKey'")
      } else {
        // asBoolean yields false for anything but a true boolean, a non-zero number or the text
        // "true", so a malformed flag mostly reads as false.
        ctrlKeyNode.asBoolean()
      }
      val mediaResourceNode: JsonNode? = node.get("mediaResource")
      val mediaResourceVar: EngineEventMediaResourceData?
      mediaResourceVar = if (mediaResourceNode == null) {
        throw IOException("JsonParser: Property missing when parsing MouseEngineEventData: 'mediaResource'")
      } else {
        // There are three cases. A missing key has already thrown above, a JSON null becomes a
        // Kotlin null, and any value that is not an object, such as a string or number, throws
        // rather than being converted.
        if (mediaResourceNode.isNull) {
          null
        } else {
          if (mediaResourceNode is ObjectNode) {
            EngineEventMediaResourceData.parse(mediaResourceNode)
          } else {
            throw IOException("JsonParser: Expected an object when parsing EngineEventMediaResourceData. Actual: " + mediaResourceNode)
          }
        }
      }
      val metaKeyNode: JsonNode? = node.get("metaKey")
      val metaKeyVar: Boolean
      metaKeyVar = if (metaKeyNode == null) {
        throw IOException("JsonParser: Property missing when parsing MouseEngineEventData: 'metaKey'")
      } else {
        // metaKey uses the same lenient conversion as ctrlKey, so a malformed value reads as false
        // instead of failing.
        metaKeyNode.asBoolean()
      }
      val pageXNode: JsonNode? = node.get("pageX")
      val pageXVar: Double
      pageXVar = if (pageXNode == null) {
        throw IOException("JsonParser: Property missing when parsing MouseEngineEventData: 'pageX'")
      } else {
        pageXNode.asDouble()
      }
      val pageYNode: JsonNode? = node.get("pageY")
      val pageYVar: Double
      pageYVar = if (pageYNode == null) {
        throw IOException("JsonParser: Property missing when parsing MouseEngineEventData: 'pageY'")
      } else {
        pageYNode.asDouble()
      }
      val readerDocumentEventStateNode: JsonNode? = node.get("readerDocumentEventState")
      val readerDocumentEventStateVar: ReaderDocumentEventState
      readerDocumentEventStateVar = if (readerDocumentEventStateNode == null) {
        throw IOException("JsonParser: Property missing when parsing MouseEngineEventData: 'readerDocumentEventState'")
      } else {
        // The state node is passed on as it is, with no object check, so which shapes are accepted
        // is decided by that type's own parse.
        ReaderDocumentEventState.parse(readerDocumentEventStateNode)
      }
      val relativeClientXNode: JsonNode? = node.get("relativeClientX")
      val relativeClientXVar: Double
      relativeClientXVar = if (relativeClientXNode == null) {
        throw IOException("JsonParser: Property missing when parsing MouseEngineEventData: 'relativeClientX'")
      } else {
        relativeClientXNode.asDouble()
      }
      val relativeClientYNode: JsonNode? = node.get("relativeClientY")
      val relativeClientYVar: Double
      relativeClientYVar = if (relativeClientYNode == null) {
        throw IOException("JsonParser: Property missing when parsing MouseEngineEventData: 'relativeClientY'")
      } else {
        relativeClientYNode.asDouble()
      }
      val relativeScreenXNode: JsonNode? = node.get("relativeScreenX")
      val relativeScreenXVar: Double
      relativeScreenXVar = if (relativeScreenXNode == null) {
        throw IOException("JsonParser: Property missing when parsing MouseEngineEventData: 'relativeScreenX'")
      } else {
        relativeScreenXNode.asDouble()
      }
      val relativeScreenYNode: JsonNode? = node.get("relativeScreenY")
      val relativeScreenYVar: Double
      relativeScreenYVar = if (relativeScreenYNode == null) {
        throw IOException("JsonParser: Property missing when parsing MouseEngineEventData: 'relativeScreenY'")
      } else {
        relativeScreenYNode.asDouble()
      }
      val screenXNode: JsonNode? = node.get("screenX")
      val screenXVar: Double
      screenXVar = if (screenXNode == null) {
        throw IOException("JsonParser: Property missing when parsing MouseEngineEventData: 'screenX'")
      } else {
        screenXNode.asDouble()
      }
      val screenYNode: JsonNode? = node.get("screenY")
      val screenYVar: Double
      screenYVar = if (screenYNode == null) {
        throw IOException("JsonParser: Property missing when parsing MouseEngineEventData: 'screenY'")
      } else {
        screenYNode.asDouble()
      }
      val targetNode: JsonNode? = node.get("target")
      val targetVar: EngineEventTargetData?
      targetVar = if (targetNode == null) {
        throw IOException("JsonParser: Property missing when parsing MouseEngineEventData: 'target'")
      } else {
        if (targetNode.isNull) {
          null
        } else {
          if (targetNode is ObjectNode) {
            // The subtype is chosen by the nested objectType; if that key is missing, the
            // unknown-subtype IOException below is thrown.
            val targetType: String? = targetNode.get("objectType")?.asText()
            // The match is exact. {"objectType":"SYNC_MEDIA_SEGMENT_TARGET"} yields a
            // SyncMediaSegmentTargetData, while a lower-case "engine_event_target" throws. Both
            // branches are assigned to targetVar, so SyncMediaSegmentTargetData has to be
            // assignable to EngineEventTargetData.
            when (targetType) {
              "ENGINE_EVENT_TARGET" -> EngineEventTargetData.parse(targetNode)
              "SYNC_MEDIA_SEGMENT_TARGET" -> SyncMediaSegmentTargetData.parse(targetNode)
              else -> throw IOException("JsonParser: Unknown subtype value when parsing EngineEventTargetData: '" + targetType + "'")
            }
          } else {
            throw IOException("JsonParser: Expected an object when parsing EngineEventTargetData. Actual: " + targetNode)
          }
        }
      }
      val userGeneratedNode: JsonNode? = node.get("userGenerated")
      val userGeneratedVar: Boolean
      userGeneratedVar = if (userGeneratedNode == null) {
        throw IOException("JsonParser: Property missing when parsing MouseEngineEventData: 'userGenerated'")
      } else {
        // This is the last required key; like the other flags, the text "true" reads as true.
        userGeneratedNode.asBoolean()
      }
      // The arguments are positional and must follow the constructor's order. Most of them are
      // Doubles, so swapping two coordinates, such as pageX and pageY, would still compile and
      // would silently exchange the values.
      return MouseEngineEventData(objectTypeVar, typeVar, buttonVar, buttonsVar, clientXVar, clientYVar, ctrlKeyVar, mediaResourceVar, metaKeyVar, pageXVar, pageYVar, readerDocumentEventStateVar, relativeClientXVar, relativeClientYVar, relativeScreenXVar, relativeScreenYVar, screenXVar, screenYVar, targetVar, userGeneratedVar)
    }
  }
}
