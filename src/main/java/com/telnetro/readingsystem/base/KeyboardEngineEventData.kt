/*
 * Describes one keyboard event from the reader view, adding key identity, modifier states,
 * document state, an optional target and origin flags to the objectType and type kept by
 * ReaderViewEngineEventData. serialize first lets the base class write its fields, then appends
 * this class's fields in a fixed order into an object the caller has opened. parse reads the same
 * properties from an ObjectNode and falls back to KEYBOARD_ENGINE_EVENT when objectType is absent.
 * It picks the concrete target class from the target's own objectType value. Every other property
 * must be present, though target may be JSON null.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Event data for keyboard-related events
 */
class KeyboardEngineEventData(
  objectType: EngineEventDataObjectType = EngineEventDataObjectType.KEYBOARD_ENGINE_EVENT,
  type: EngineEventDataType,

  /**
   * Physical key code of the pressed key
   */
  val code: String,

  /**
   * Whether the user is composing text
   */
  val isComposing: Boolean,

  /**
   * The currently pressed key.
   */
  val key: String,

  /**
   * The numeric key code of the pressed key
   */
  val keyCode: Int,

  /**
   * The location of the key on the keyboard
   */
  val location: Int,

  /**
   * States of the different modifier keys
   */
  val modifiers: KeyboardModifierStates,

  /**
   * The document state
   */
  val readerDocumentEventState: ReaderDocumentEventState,

  /**
   * Whether the key is repeated or not
   */
  val repeated: Boolean,

  /**
   * The target of the event, if any
   */
  val target: EngineEventTargetData?,

  /**
   * Whether the event originates from a user action or not
   */
  val userGenerated: Boolean
) : ReaderViewEngineEventData(
  objectType = objectType,
  type = type
) {
  @Throws(IOException::class)
  override fun serialize(
    generator: JsonGenerator
  ) {
    // Calling the base first puts its fields ahead of code in the output; moving this call changes
    // the field order.
    super.serialize(generator)
    generator.writeFieldName("code")
    generator.writeString(this.code)

    generator.writeFieldName("isComposing")
    generator.writeBoolean(this.isComposing)

    generator.writeFieldName("key")
    generator.writeString(this.key)

    generator.writeFieldName("keyCode")
    generator.writeNumber(this.keyCode)

    generator.writeFieldName("location")
    generator.writeNumber(this.location)

    generator.writeFieldName("modifiers")
    // KeyboardModifierStates.serialize writes fields only, so the braces are added here.
    generator.writeStartObject()
    this.modifiers.serialize(generator)
    generator.writeEndObject()

    // Unlike modifiers and target, this value gets no braces here, so
    // ReaderDocumentEventState.serialize must emit a complete JSON value itself; parse likewise
    // passes its node on without an object check.
    generator.writeFieldName("readerDocumentEventState")
    this.readerDocumentEventState.serialize(generator)

    generator.writeFieldName("repeated")
    generator.writeBoolean(this.repeated)

    // A null target is still written, as "target": null, because parse treats a missing target key
    // as an error.
    if (this.target != null) {
        generator.writeFieldName("target")
        generator.writeStartObject()
        this.target.serialize(generator)
        generator.writeEndObject()
    } else {
        generator.writeNullField("target")
    }

    generator.writeFieldName("userGenerated")
    generator.writeBoolean(this.userGenerated)

  }

  companion object {
    @Throws(IOException::class)
    fun parse(
      node: ObjectNode
    ): KeyboardEngineEventData {
      val objectTypeNode = node.get("objectType")

      // objectType is the only optional key, so a document without it still parses as a keyboard
      // event.
      val objectType = if (objectTypeNode == null) {
        EngineEventDataObjectType.KEYBOARD_ENGINE_EVENT
      } else {
        EngineEventDataObjectType.parse(objectTypeNode)
      }

      val typeNode = node.get("type") ?: throw IOException("JsonParser: Property missing when parsing KeyboardEngineEventData: 'type'")

      val type = EngineEventDataType.parse(typeNode)

      // As with the other required keys, the elvis only catches an absent key; an explicit JSON
      // null passes this check and is then coerced by asText.
      val codeNode = node.get("code") ?: throw IOException("JsonParser: Property missing when parsing KeyboardEngineEventData: 'code'")

      val code = codeNode.asText()

      val isComposingNode = node.get("isComposing") ?: throw IOException("JsonParser: Property missing when parsing KeyboardEngineEventData: 'isComposing'")

      val isComposing = isComposingNode.asBoolean()

      val keyNode = node.get("key") ?: throw IOException("JsonParser: Property missing when parsing KeyboardEngineEventData: 'key'")

      val key = keyNode.asText()

      val keyCodeNode = node.get("keyCode") ?: throw IOException("JsonParser: Property missing when parsing KeyboardEngineEventData: 'keyCode'")

      // asInt coerces rather than rejects: the string "13" gives 13, the float 13.7 gives 13, and
      // non-numeric text gives 0.
      val keyCode = keyCodeNode.asInt()

      val locationNode = node.get("location") ?: throw IOException("JsonParser: Property missing when parsing KeyboardEngineEventData: 'location'")

      val location = locationNode.asInt()

      val modifiersNode = node.get("modifiers") ?: throw IOException("JsonParser: Property missing when parsing KeyboardEngineEventData: 'modifiers'")

      if (modifiersNode !is ObjectNode) {
        throw IOException("JsonParser: Expected an object when parsing KeyboardModifierStates. Actual: $modifiersNode")
      }

      val modifiers = KeyboardModifierStates.parse(modifiersNode)

      val readerDocumentEventStateNode = node.get("readerDocumentEventState") ?: throw IOException("JsonParser: Property missing when parsing KeyboardEngineEventData: 'readerDocumentEventState'")

      val readerDocumentEventState = ReaderDocumentEventState.parse(readerDocumentEventStateNode)

      val repeatedNode = node.get("repeated") ?: throw IOException("JsonParser: Property missing when parsing KeyboardEngineEventData: 'repeated'")

      val repeated = repeatedNode.asBoolean()

      val targetNode = node.get("target") ?: throw IOException("JsonParser: Property missing when parsing KeyboardEngineEventData: 'target'")

      val target: EngineEventTargetData?
      if (targetNode.isNull) {
        target = null
      } else {
        if (targetNode !is ObjectNode) {
          throw IOException("JsonParser: Expected an object when parsing EngineEventTargetData. Actual: $targetNode")
        }

        // The target's objectType picks which concrete class to build. If that key is missing, the
        // unknown-subtype IOException below is thrown.
        val subtype = targetNode.get("objectType")?.asText()
        target = when (subtype) {
          "ENGINE_EVENT_TARGET" -> {
            // ENGINE_EVENT_TARGET builds the base EngineEventTargetData, while
            // SYNC_MEDIA_SEGMENT_TARGET builds SyncMediaSegmentTargetData, which is stored here as
            // an EngineEventTargetData.
            EngineEventTargetData.parse(targetNode)
          }
          "SYNC_MEDIA_SEGMENT_TARGET" -> {
            SyncMediaSegmentTargetData.parse(targetNode)
          }
          else -> {
            throw IOException("JsonParser: Unknown subtype value when parsing EngineEventTargetData: '$subtype'")
          }
        }
      }

      val userGeneratedNode = node.get("userGenerated") ?: throw IOException("JsonParser: Property missing when parsing KeyboardEngineEventData: 'userGenerated'")

      val userGenerated = userGeneratedNode.asBoolean()

      // The parsed objectType is passed on even if it names another event kind; nothing here ties
      // it to KEYBOARD_ENGINE_EVENT.
      return KeyboardEngineEventData(
        objectType = objectType,
        type = type,
        code = code,
        isComposing = isComposing,
        key = key,
        keyCode = keyCode,
        location = location,
        modifiers = modifiers,
        readerDocumentEventState = readerDocumentEventState,
        repeated = repeated,
        target = target,
        userGenerated = userGenerated
      )
    }
  }
}
