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
     * Writes field entries only, with no enclosing start or end object, so the caller must already
     * have opened the object these fields belong to.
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

        // Unlike the Length fields of the scroll options, the nullable durations are always
        // written, as an explicit JSON null when unset.
        if (animationDurationMs != null) {
            generator.writeFieldName("animationDurationMs")
            generator.writeNumber(this.animationDurationMs.toDouble())
        } else {
            generator.writeNullField("animationDurationMs")
        }
        run {
          generator.writeFieldName("disableAnimations")
          generator.writeBoolean(this.disableAnimations)
        }

        if (goToAnimationDurationMs != null) {
            generator.writeFieldName("goToAnimationDurationMs")
            generator.writeNumber(this.goToAnimationDurationMs.toInt())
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
            val node0: JsonNode? = node.get("direction")
            val direction: ReadingDirection = if (node0 == null) {
              ReadingDirection.Y
            } else {
              ReadingDirection.parse(node0)
            }
            val node1: JsonNode? = node.get("minMarginBetweenPages")
            val minMarginBetweenPages: Int = if (node1 == null) {
              24
            } else {
              // asInt does not fail on a non-numeric value; it falls back to 0, so a malformed
              // margin parses as 0 rather than 24.
              node1.asInt()
            }
            val node2: JsonNode? = node.get("rubberBandElasticity")
            val rubberBandElasticity: Double = if (node2 == null) {
              0.65
            } else {
              // A malformed value falls back to 0.0 through asDouble, not to the 0.65 default,
              // which applies only when the key is missing.
              node2.asDouble()
            }
            val node3: JsonNode? = node.get("showPageBackgroundShadow")
            val showPageBackgroundShadow: Boolean = if (node3 == null) {
              false
            } else {
              node3.asBoolean()
            }
            val node4: JsonNode? = node.get("useWindowDimensionsForPageContainers")
            val useWindowDimensionsForPageContainers: Boolean = if (node4 == null) {
              true
            } else {
              node4.asBoolean()
            }
            val node5: JsonNode? = node.get("animationDurationMs")
            // Both a missing key and an explicit JSON null map to null, and serialize writes an
            // explicit null back, so an unset duration round-trips.
            val animationDurationMs: Double? = if (node5 == null || node5.isNull) {
              null
            } else {
              val res: Double = node5.asDouble()
              res
            }
            val node6: JsonNode? = node.get("disableAnimations")
            val disableAnimations: Boolean = if (node6 == null) {
              false
            } else {
              node6.asBoolean()
            }
            val node7: JsonNode? = node.get("goToAnimationDurationMs")
            // A fractional number is truncated by asInt, so 1.9 parses as 1.
            val goToAnimationDurationMs: Int? = if (node7 == null || node7.isNull) {
              null
            } else {
              val res: Int = node7.asInt()
              res
            }
            val node8: JsonNode? = node.get("ignoreAspectRatio")
            val ignoreAspectRatio: Boolean = if (node8 == null) {
              false
            } else {
              node8.asBoolean()
            }
            val node9: JsonNode? = node.get("pageBackgroundColor")
            // Only a missing key gives the "#ffffff" default; an empty string is kept as it is.
            val pageBackgroundColor: String = if (node9 == null) {
              "#ffffff"
            } else {
              node9.asText()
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
