/*
 * Converts the single-page swipe renderer options to and from JSON with Jackson. serialize writes
 * every field, in constructor order, into an object that the caller has already opened. The
 * companion parse reads an ObjectNode back one field at a time. The two nullable animation
 * durations are written as explicit JSON nulls, and parse maps both a missing key and a JSON null
 * to a Kotlin null. Defaults are kept both in the constructor and in parse, so they must be
 * changed together.
 */
package com.telnetro.readingsystem.renderer

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import doc.model.ReadingDirection
import java.io.IOException

public data class SinglePageSwipeRendererOptions(
  val direction: ReadingDirection = ReadingDirection.Y,
  val minMarginBetweenPages: Int = 24,
  val rubberBandElasticity: Double = 0.65,
  val showPageBackgroundShadow: Boolean = false,
  val useWindowDimensionsForPageContainers: Boolean = true,
  val animationDurationMs: Double? = null,
  val disableAnimations: Boolean = false,
  val goToAnimationDurationMs: Int? = null,
  val ignoreAspectRatio: Boolean = false,
  val pageBackgroundColor: String = "#ffffff"
) {

    /**
     * Emits only field name and value pairs, and the caller opens and closes the enclosing object.
     * No field is ever skipped: all ten fields are written on every call.
     */
    @Throws(IOException::class)
    public fun serialize(generator: JsonGenerator) {


        run {
          generator.writeFieldName("direction")
          this.direction.writeTo(generator)
        }
        run {
          generator.writeFieldName("minMarginBetweenPages")
          generator.writeNumber(this.minMarginBetweenPages)
        }
        run {
          generator.writeFieldName("rubberBandElasticity")
          generator.writeNumber(this.rubberBandElasticity)
        }
        run {
          generator.writeFieldName("showPageBackgroundShadow")
          generator.writeBoolean(this.showPageBackgroundShadow)
        }
        run {
          generator.writeFieldName("useWindowDimensionsForPageContainers")
          generator.writeBoolean(this.useWindowDimensionsForPageContainers)
        }

        // A null duration is written as an explicit null field rather than left out, and parse
        // accepts either form.
        if (animationDurationMs != null) {
            generator.writeFieldName("animationDurationMs")
            generator.writeNumber(this.animationDurationMs)
        } else {
            generator.writeNullField("animationDurationMs")
        }
        run {
          generator.writeFieldName("disableAnimations")
          generator.writeBoolean(this.disableAnimations)
        }

        if (goToAnimationDurationMs != null) {
            generator.writeFieldName("goToAnimationDurationMs")
            generator.writeNumber(this.goToAnimationDurationMs)
        } else {
            generator.writeNullField("goToAnimationDurationMs")
        }
        run {
          generator.writeFieldName("ignoreAspectRatio")
          generator.writeBoolean(this.ignoreAspectRatio)
        }
        run {
          generator.writeFieldName("pageBackgroundColor")
          generator.writeString(this.pageBackgroundColor)
        }
    }

    public companion object {
        @Throws(IOException::class)
        public fun parse(node: ObjectNode): SinglePageSwipeRendererOptions {
            // Each field falls back to its constructor default only when its key is absent; a node
            // that is present, even a JSON null, is converted instead.
            val directionNode: JsonNode? = node.get("direction")
            val direction: ReadingDirection = if (directionNode == null) {
              ReadingDirection.Y
            } else {
              ReadingDirection.parse(directionNode)
            }
            val minMarginBetweenPagesNode: JsonNode? = node.get("minMarginBetweenPages")
            val minMarginBetweenPages: Int = if (minMarginBetweenPagesNode == null) {
              24
            } else {
              // asInt never throws: an explicit JSON null or non-numeric text gives 0 rather than
              // the default 24, and a fractional number such as 24.9 is cut down to 24.
              minMarginBetweenPagesNode.asInt()
            }
            val rubberBandElasticityNode: JsonNode? = node.get("rubberBandElasticity")
            val rubberBandElasticity: Double = if (rubberBandElasticityNode == null) {
              0.65
            } else {
              rubberBandElasticityNode.asDouble()
            }
            val showPageBackgroundShadowNode: JsonNode? = node.get("showPageBackgroundShadow")
            val showPageBackgroundShadow: Boolean = if (showPageBackgroundShadowNode == null) {
              false
            } else {
              showPageBackgroundShadowNode.asBoolean()
            }
            val useWindowDimensionsForPageContainersNode: JsonNode? = node.get("useWindowDimensionsForPageContainers")
            val useWindowDimensionsForPageContainers: Boolean = if (useWindowDimensionsForPageContainersNode == null) {
              // This is the only Boolean field whose default is true. An absent key keeps window
              // dimensions in use, while an explicit JSON null turns them off, because asBoolean
              // gives false for it.
              true
            } else {
              useWindowDimensionsForPageContainersNode.asBoolean()
            }
            val animationDurationMsNode: JsonNode? = node.get("animationDurationMs")
            // Unlike the other fields, this one also checks isNull, so both an absent key and the
            // null written by serialize come back as a Kotlin null.
            val animationDurationMs: Double? = if (animationDurationMsNode == null || animationDurationMsNode.isNull) {
              null
            } else {
              animationDurationMsNode.asDouble()
            }
            val disableAnimationsNode: JsonNode? = node.get("disableAnimations")
            val disableAnimations: Boolean = if (disableAnimationsNode == null) {
              false
            } else {
              disableAnimationsNode.asBoolean()
            }
            val goToAnimationDurationMsNode: JsonNode? = node.get("goToAnimationDurationMs")
            val goToAnimationDurationMs: Int? = if (goToAnimationDurationMsNode == null || goToAnimationDurationMsNode.isNull) {
              null
            } else {
              // A value stored as 300.7 comes back as 300, because asInt drops the fractional
              // part.
              goToAnimationDurationMsNode.asInt()
            }
            val ignoreAspectRatioNode: JsonNode? = node.get("ignoreAspectRatio")
            val ignoreAspectRatio: Boolean = if (ignoreAspectRatioNode == null) {
              false
            } else {
              ignoreAspectRatioNode.asBoolean()
            }
            val pageBackgroundColorNode: JsonNode? = node.get("pageBackgroundColor")
            val pageBackgroundColor: String = if (pageBackgroundColorNode == null) {
              "#ffffff"
            } else {
              pageBackgroundColorNode.asText()
            }
          
            return SinglePageSwipeRendererOptions(
                direction,
                minMarginBetweenPages,
                rubberBandElasticity,
                showPageBackgroundShadow,
                useWindowDimensionsForPageContainers,
                animationDurationMs,
                disableAnimations,
                goToAnimationDurationMs,
                ignoreAspectRatio,
                pageBackgroundColor,
            )

        }
    }
}
