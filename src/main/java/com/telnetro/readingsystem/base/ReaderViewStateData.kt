/*
 * Holds one snapshot of a reader view's state and converts it to and from Jackson JSON. parse
 * walks a tree ObjectNode key by key and hands nested values to each member type's own parse,
 * while serialize streams the same keys through a JsonGenerator in the same order. serialize
 * writes only fields, so the caller must open and close the enclosing object; nested object types
 * are wrapped by this class for the same reason. Because serialize emits every key, writing nulls
 * explicitly, its output carries every key that parse requires.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import app.locator.SimpleLocatorData
import java.io.IOException

/**
 * Nullable properties map to JSON keys that may hold null; non-null properties must hold a value,
 * although booleans are coerced rather than checked. Two lists, allowedGestureTypes and
 * visiblePages, are never null and come out empty when the JSON array is empty.
 */
data class ReaderViewStateData(
  val activeGestureType: ReaderViewGestureType?,
  val activeNavigationAction: NavigationAction?,
  val activeTransform: TransformData?,
  val allowedGestureTypes: List<ReaderViewGestureType>,
  val atEnd: Boolean,
  val atStart: Boolean,
  val canPerformGoTo: Boolean,
  val canPerformNext: Boolean,
  val canPerformPrevious: Boolean,
  val canTransform: Boolean,
  val contentSelectionEnabled: Boolean,
  val destroyed: Boolean,
  val offscreenContentRendering: Boolean,
  val pageProgressionDirection: ReaderViewPageProgressionDirection?,
  val readingPosition: SimpleLocatorData?,
  val responsiveRendererSelectionEnabled: Boolean,
  val scriptedContentDocumentEventHandlersEnabled: Boolean,
  val scrollState: ReaderViewScrollStateData?,
  val visibleContentRendering: Boolean,
  val visiblePages: List<VisiblePageData>,
  val visibleRange: SimpleLocatorData?
) {

  /**
   * parse sits on the companion so it is called as ReaderViewStateData.parse(node) before any
   * instance exists.
   */
  companion object {

    /**
     * Throws IOException naming the first absent key, checked in the order below, so a node
     * missing several keys reports only the earliest. A key present with JSON null is accepted for
     * the nullable properties and yields null. For a boolean it does not throw: {"atEnd": null}
     * gives atEnd = false through asBoolean.
     */
    fun parse(node: ObjectNode): ReaderViewStateData {
      // Variable declarations
      val activeGestureType: ReaderViewGestureType?
      val activeNavigationAction: NavigationAction?
      val activeTransform: TransformData?
      val allowedGestureTypes: List<ReaderViewGestureType>
      // Every local is a val assigned exactly once before the constructor call, so Kotlin's
      // definite-assignment check forces a new property to be both declared and assigned here.
      val atEnd: Boolean
      val atStart: Boolean
      val canPerformGoTo: Boolean
      val canPerformNext: Boolean
      val canPerformPrevious: Boolean
      val canTransform: Boolean
      val contentSelectionEnabled: Boolean
      val destroyed: Boolean
      val offscreenContentRendering: Boolean
      val pageProgressionDirection: ReaderViewPageProgressionDirection?
      val readingPosition: SimpleLocatorData?
      val responsiveRendererSelectionEnabled: Boolean
      val scriptedContentDocumentEventHandlersEnabled: Boolean
      val scrollState: ReaderViewScrollStateData?
      val visibleContentRendering: Boolean
      val visiblePages: List<VisiblePageData>
      val visibleRange: SimpleLocatorData?

      // Parse property: ActiveGestureType
      activeGestureType = node.get("activeGestureType").let {
        // node.get returns Kotlin null only when the key is absent; a key holding JSON null
        // arrives as a node and is handled by isNull below, which is how "missing" and "null" stay
        // distinct.
        if (it == null) {
          throw IOException("JsonParser: Property missing when parsing ReaderViewStateData: 'activeGestureType'")
        }

        // Explicit JSON null maps to a null property instead of reaching
        // ReaderViewGestureType.parse.
        if (it.isNull()) {
          null
        } else {
          // Enum-like types receive the raw JsonNode and decide how to read it themselves, unlike
          // object types, which are first checked to be an ObjectNode.
          ReaderViewGestureType.parse(it)
        }
      }

      // Parse property: ActiveNavigationAction
      activeNavigationAction = node.get("activeNavigationAction").let {
        if (it == null) {
          throw IOException("JsonParser: Property missing when parsing ReaderViewStateData: 'activeNavigationAction'")
        }

        if (it.isNull()) {
          null
        } else {
          NavigationAction.parse(it)
        }
      }

      // Parse property: ActiveTransform
      activeTransform = node.get("activeTransform").let {
        if (it == null) {
          throw IOException("JsonParser: Property missing when parsing ReaderViewStateData: 'activeTransform'")
        }

        if (it.isNull()) {
          null
        } else {
          // TransformData.parse takes an ObjectNode, so a string, number or array here fails with
          // the offending value in the message rather than a cast error.
          if (it !is ObjectNode) {
            throw IOException("JsonParser: Expected an object when parsing TransformData. Actual: $it")
          }

          TransformData.parse(it)
        }
      }

      // Parse property: AllowedGestureTypes
      allowedGestureTypes = node.get("allowedGestureTypes").let {
        if (it == null) {
          throw IOException("JsonParser: Property missing when parsing ReaderViewStateData: 'allowedGestureTypes'")
        }

        // Iterates the node's elements without checking that it is an array; each element goes to
        // ReaderViewGestureType.parse, and an empty array gives an empty list.
        it.map {
          ReaderViewGestureType.parse(it)
        }
      }

      // Parse property: AtEnd
      atEnd = node.get("atEnd").let {
        if (it == null) {
          throw IOException("JsonParser: Property missing when parsing ReaderViewStateData: 'atEnd'")
        }

        // asBoolean coerces rather than rejects: JSON true gives true, while null or a value
        // Jackson cannot read as a boolean gives false, so malformed input passes silently.
        it.asBoolean()
      }

      // Parse property: AtStart
      atStart = node.get("atStart").let {
        if (it == null) {
          throw IOException("JsonParser: Property missing when parsing ReaderViewStateData: 'atStart'")
        }

        it.asBoolean()
      }

      // Parse property: CanPerformGoTo
      canPerformGoTo = node.get("canPerformGoTo").let {
        if (it == null) {
          throw IOException("JsonParser: Property missing when parsing ReaderViewStateData: 'canPerformGoTo'")
        }

        it.asBoolean()
      }

      // Parse property: CanPerformNext
      canPerformNext = node.get("canPerformNext").let {
        if (it == null) {
          throw IOException("JsonParser: Property missing when parsing ReaderViewStateData: 'canPerformNext'")
        }

        it.asBoolean()
      }

      // Parse property: CanPerformPrevious
      canPerformPrevious = node.get("canPerformPrevious").let {
        if (it == null) {
          throw IOException("JsonParser: Property missing when parsing ReaderViewStateData: 'canPerformPrevious'")
        }

        it.asBoolean()
      }

      // Parse property: CanTransform
      canTransform = node.get("canTransform").let {
        if (it == null) {
          throw IOException("JsonParser: Property missing when parsing ReaderViewStateData: 'canTransform'")
        }

        it.asBoolean()
      }

      // Parse property: ContentSelectionEnabled
      contentSelectionEnabled = node.get("contentSelectionEnabled").let {
        if (it == null) {
          throw IOException("JsonParser: Property missing when parsing ReaderViewStateData: 'contentSelectionEnabled'")
        }

        it.asBoolean()
      }

      // Parse property: Destroyed
      destroyed = node.get("destroyed").let {
        if (it == null) {
          throw IOException("JsonParser: Property missing when parsing ReaderViewStateData: 'destroyed'")
        }

        it.asBoolean()
      }

      // Parse property: OffscreenContentRendering
      offscreenContentRendering = node.get("offscreenContentRendering").let {
        if (it == null) {
          throw IOException("JsonParser: Property missing when parsing ReaderViewStateData: 'offscreenContentRendering'")
        }

        it.asBoolean()
      }

      // Parse property: PageProgressionDirection
      pageProgressionDirection = node.get("pageProgressionDirection").let {
        if (it == null) {
          throw IOException("JsonParser: Property missing when parsing ReaderViewStateData: 'pageProgressionDirection'")
        }

        if (it.isNull()) {
          null
        } else {
          // Same null handling as the gesture type: JSON null yields null, anything else is left
          // to ReaderViewPageProgressionDirection.parse to accept or reject.
          ReaderViewPageProgressionDirection.parse(it)
        }
      }

      // Parse property: ReadingPosition
      readingPosition = node.get("readingPosition").let {
        if (it == null) {
          throw IOException("JsonParser: Property missing when parsing ReaderViewStateData: 'readingPosition'")
        }

        if (it.isNull()) {
          null
        } else {
          // readingPosition and visibleRange share SimpleLocatorData but are parsed independently,
          // so either can be null while the other is set.
          if (it !is ObjectNode) {
            throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: $it")
          }

          SimpleLocatorData.parse(it)
        }
      }

      // Parse property: ResponsiveRendererSelectionEnabled
      responsiveRendererSelectionEnabled = node.get("responsiveRendererSelectionEnabled").let {
        if (it == null) {
          throw IOException("JsonParser: Property missing when parsing ReaderViewStateData: 'responsiveRendererSelectionEnabled'")
        }

        it.asBoolean()
      }

      // Parse property: ScriptedContentDocumentEventHandlersEnabled
      scriptedContentDocumentEventHandlersEnabled = node.get("scriptedContentDocumentEventHandlersEnabled").let {
        if (it == null) {
          throw IOException("JsonParser: Property missing when parsing ReaderViewStateData: 'scriptedContentDocumentEventHandlersEnabled'")
        }

        it.asBoolean()
      }

      // Parse property: ScrollState
      scrollState = node.get("scrollState").let {
        if (it == null) {
          throw IOException("JsonParser: Property missing when parsing ReaderViewStateData: 'scrollState'")
        }

        if (it.isNull()) {
          null
        } else {
          if (it !is ObjectNode) {
            throw IOException("JsonParser: Expected an object when parsing ReaderViewScrollStateData. Actual: $it")
          }

          // Reached only for a non-null object, so ReaderViewScrollStateData.parse never sees JSON
          // null.
          ReaderViewScrollStateData.parse(it)
        }
      }

      // Parse property: VisibleContentRendering
      visibleContentRendering = node.get("visibleContentRendering").let {
        if (it == null) {
          throw IOException("JsonParser: Property missing when parsing ReaderViewStateData: 'visibleContentRendering'")
        }

        it.asBoolean()
      }

      // Parse property: VisiblePages
      visiblePages = node.get("visiblePages").let {
        if (it == null) {
          throw IOException("JsonParser: Property missing when parsing ReaderViewStateData: 'visiblePages'")
        }

        it.map {
          // Each element is checked on its own, so a single non-object entry in visiblePages
          // aborts the whole parse with an IOException.
          if (it !is ObjectNode) {
            throw IOException("JsonParser: Expected an object when parsing VisiblePageData. Actual: $it")
          }

          VisiblePageData.parse(it)
        }
      }

      // Parse property: VisibleRange
      visibleRange = node.get("visibleRange").let {
        if (it == null) {
          throw IOException("JsonParser: Property missing when parsing ReaderViewStateData: 'visibleRange'")
        }

        if (it.isNull()) {
          null
        } else {
          if (it !is ObjectNode) {
            throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: $it")
          }

          SimpleLocatorData.parse(it)
        }
      }

      // Named arguments keep each value bound to the right property whatever the constructor's
      // parameter order; the trailing comma is allowed by Kotlin.
      return ReaderViewStateData(
        activeGestureType = activeGestureType,
        activeNavigationAction = activeNavigationAction,
        activeTransform = activeTransform,
        allowedGestureTypes = allowedGestureTypes,
        atEnd = atEnd,
        atStart = atStart,
        canPerformGoTo = canPerformGoTo,
        canPerformNext = canPerformNext,
        canPerformPrevious = canPerformPrevious,
        canTransform = canTransform,
        contentSelectionEnabled = contentSelectionEnabled,
        destroyed = destroyed,
        offscreenContentRendering = offscreenContentRendering,
        pageProgressionDirection = pageProgressionDirection,
        readingPosition = readingPosition,
        responsiveRendererSelectionEnabled = responsiveRendererSelectionEnabled,
        scriptedContentDocumentEventHandlersEnabled = scriptedContentDocumentEventHandlersEnabled,
        scrollState = scrollState,
        visibleContentRendering = visibleContentRendering,
        visiblePages = visiblePages,
        visibleRange = visibleRange,
      )
    }
  }

  /**
   * Emits fields only, so the generator must already be inside an open object, or Jackson rejects
   * writeFieldName. Keys come out in the same order parse reads them, and every key is always
   * written.
   */
  fun serialize(generator: JsonGenerator) {
    // activeGestureType
    activeGestureType.let {
      // A null property is written as an explicit JSON null rather than omitted, because parse
      // throws when a key is missing.
      if (it != null) {
        generator.writeFieldName("activeGestureType")
        it.serialize(generator)
      } else {
        generator.writeNullField("activeGestureType")
      }
    }

    // activeNavigationAction
    activeNavigationAction.let {
      if (it != null) {
        generator.writeFieldName("activeNavigationAction")
        it.serialize(generator)
      } else {
        generator.writeNullField("activeNavigationAction")
      }
    }

    // activeTransform
    activeTransform.let {
      if (it != null) {
        generator.writeFieldName("activeTransform")
        // Nested object types write only their own fields, so this method opens and closes the
        // object around them; the enum-like values above are written directly after the field
        // name.
        generator.writeStartObject()
        it.serialize(generator)
        generator.writeEndObject()
      } else {
        generator.writeNullField("activeTransform")
      }
    }

    // allowedGestureTypes
    allowedGestureTypes.let {
      // The array is written even when the list is empty, producing [] so that parse still finds
      // the key.
      generator.writeFieldName("allowedGestureTypes")
      generator.writeStartArray()
      // Each gesture type writes its own value as an array element, with no field name.
      it.forEach {
        it.serialize(generator)
      }
      generator.writeEndArray()
    }

    // atEnd
    atEnd.let {
      generator.writeFieldName("atEnd")
      // Written as JSON true or false, which asBoolean in parse reads back unchanged.
      generator.writeBoolean(it)
    }

    // atStart
    atStart.let {
      generator.writeFieldName("atStart")
      generator.writeBoolean(it)
    }

    // canPerformGoTo
    canPerformGoTo.let {
      generator.writeFieldName("canPerformGoTo")
      generator.writeBoolean(it)
    }

    // canPerformNext
    canPerformNext.let {
      generator.writeFieldName("canPerformNext")
      generator.writeBoolean(it)
    }

    // canPerformPrevious
    canPerformPrevious.let {
      generator.writeFieldName("canPerformPrevious")
      generator.writeBoolean(it)
    }

    // canTransform
    canTransform.let {
      generator.writeFieldName("canTransform")
      generator.writeBoolean(it)
    }

    // contentSelectionEnabled
    contentSelectionEnabled.let {
      generator.writeFieldName("contentSelectionEnabled")
      generator.writeBoolean(it)
    }

    // destroyed
    destroyed.let {
      generator.writeFieldName("destroyed")
      generator.writeBoolean(it)
    }

    // offscreenContentRendering
    offscreenContentRendering.let {
      generator.writeFieldName("offscreenContentRendering")
      generator.writeBoolean(it)
    }

    // pageProgressionDirection
    pageProgressionDirection.let {
      if (it != null) {
        generator.writeFieldName("pageProgressionDirection")
        it.serialize(generator)
      } else {
        generator.writeNullField("pageProgressionDirection")
      }
    }

    // readingPosition
    readingPosition.let {
      if (it != null) {
        generator.writeFieldName("readingPosition")
        // Same wrapping as activeTransform: SimpleLocatorData writes only fields, so the object
        // boundaries are added here.
        generator.writeStartObject()
        it.serialize(generator)
        generator.writeEndObject()
      } else {
        generator.writeNullField("readingPosition")
      }
    }

    // responsiveRendererSelectionEnabled
    responsiveRendererSelectionEnabled.let {
      generator.writeFieldName("responsiveRendererSelectionEnabled")
      generator.writeBoolean(it)
    }

    // scriptedContentDocumentEventHandlersEnabled
    scriptedContentDocumentEventHandlersEnabled.let {
      generator.writeFieldName("scriptedContentDocumentEventHandlersEnabled")
      generator.writeBoolean(it)
    }

    // scrollState
    scrollState.let {
      // Null scrollState becomes "scrollState": null, matching parse's isNull branch for the same
      // key.
      if (it != null) {
        generator.writeFieldName("scrollState")
        generator.writeStartObject()
        it.serialize(generator)
        generator.writeEndObject()
      } else {
        generator.writeNullField("scrollState")
      }
    }

    // visibleContentRendering
    visibleContentRendering.let {
      generator.writeFieldName("visibleContentRendering")
      generator.writeBoolean(it)
    }

    // visiblePages
    visiblePages.let {
      generator.writeFieldName("visiblePages")
      generator.writeStartArray()
      it.forEach {
        // Each page is wrapped in its own object inside the array, matching parse's requirement
        // that every visiblePages element be an ObjectNode.
        generator.writeStartObject()
        it.serialize(generator)
        generator.writeEndObject()
      }
      generator.writeEndArray()
    }

    // visibleRange
    visibleRange.let {
      // Last key written; the caller closes the enclosing object after this returns.
      if (it != null) {
        generator.writeFieldName("visibleRange")
        generator.writeStartObject()
        it.serialize(generator)
        generator.writeEndObject()
      } else {
        generator.writeNullField("visibleRange")
      }
    }
  }
}
