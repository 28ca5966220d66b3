/*
 * Holds the reader view's configuration as an immutable value with a default for every setting,
 * and converts it to and from JSON through Jackson. serialize writes the settings as fields into a
 * JSON object that the caller has already opened. It wraps each nested options type in its own
 * object, and each of those types supplies only its fields. parse reverses this from an
 * ObjectNode: it falls back to the constructor defaults for absent keys, keeps explicit nulls for
 * the nullable settings, and rejects nested settings that are not JSON objects.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * The constructor defaults are repeated as literals in parse, so a changed default must be updated
 * in both places to keep parsing of absent keys consistent with construction.
 */
data class ReaderViewOptions(
    val defaultPageAspectRatio: Double = 0.66666666666,
    val defaultPageProgressionDirection: ReaderViewPageProgressionDirection = ReaderViewPageProgressionDirection.LTR,
    val defaultStartPageSpreadSlot: ReaderViewOptionsDefaultStartPageSpreadSlot = ReaderViewOptionsDefaultStartPageSpreadSlot.AUTO,
    val emitPointerMoveEventsOnHover: Boolean = false,
    val forcePageAspectRatio: Double? = null,
    val forcePageProgressionDirection: ReaderViewPageProgressionDirection? = null,
    val gestureOptions: ReaderViewGestureOptions = ReaderViewGestureOptions(),
    val pageProgressionTimelineOptions: PageProgressionTimelineOptions = PageProgressionTimelineOptions(),
    val publicationStyleOptions: PublicationStyleOptions = PublicationStyleOptions(),
    val refreshDelayMs: Int = 200,
    val rendererTransitionAnimationDurationMs: Int? = null,
    val rendererTransitionTimeoutMs: Int = 500,
    val transformManagerOptions: ReaderViewTransformManagerOptions = ReaderViewTransformManagerOptions(),
) {
    /**
     * Writes fields only, with no writeStartObject or writeEndObject around them. The caller must
     * open and close the enclosing object, the same way this method wraps the nested options
     * below.
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("defaultPageAspectRatio")
        generator.writeNumber(defaultPageAspectRatio)
        generator.writeFieldName("defaultPageProgressionDirection")
        defaultPageProgressionDirection.serialize(generator)
        generator.writeFieldName("defaultStartPageSpreadSlot")
        defaultStartPageSpreadSlot.serialize(generator)
        generator.writeFieldName("emitPointerMoveEventsOnHover")
        generator.writeBoolean(emitPointerMoveEventsOnHover)
        // Nullable settings are always written, as an explicit JSON null when unset, so every key
        // appears in the output. When parsed back, a null becomes null again.
        if (forcePageAspectRatio != null) {
            generator.writeFieldName("forcePageAspectRatio")
            generator.writeNumber(forcePageAspectRatio)
        } else {
            generator.writeNullField("forcePageAspectRatio")
        }
        if (forcePageProgressionDirection != null) {
            generator.writeFieldName("forcePageProgressionDirection")
            forcePageProgressionDirection.serialize(generator)
        } else {
            generator.writeNullField("forcePageProgressionDirection")
        }
        generator.writeFieldName("gestureOptions")
        // The nested serialize calls emit bare fields, so this method opens and closes the object
        // that holds them, one pair per nested options value.
        generator.writeStartObject()
        gestureOptions.serialize(generator)
        generator.writeEndObject()
        generator.writeFieldName("pageProgressionTimelineOptions")
        generator.writeStartObject()
        pageProgressionTimelineOptions.serialize(generator)
        generator.writeEndObject()
        generator.writeFieldName("publicationStyleOptions")
        generator.writeStartObject()
        publicationStyleOptions.serialize(generator)
        generator.writeEndObject()
        generator.writeFieldName("refreshDelayMs")
        generator.writeNumber(refreshDelayMs)
        if (rendererTransitionAnimationDurationMs != null) {
            generator.writeFieldName("rendererTransitionAnimationDurationMs")
            generator.writeNumber(rendererTransitionAnimationDurationMs)
        } else {
            generator.writeNullField("rendererTransitionAnimationDurationMs")
        }
        generator.writeFieldName("rendererTransitionTimeoutMs")
        generator.writeNumber(rendererTransitionTimeoutMs)
        generator.writeFieldName("transformManagerOptions")
        generator.writeStartObject()
        transformManagerOptions.serialize(generator)
        generator.writeEndObject()
    }

    companion object {
        /**
         * Each key is read independently with node.get, which returns Kotlin null only when the
         * key is absent. Unknown keys are ignored, and only a non-object nested value causes an
         * IOException here.
         */
        @Throws(IOException::class)
        fun parse(node: ObjectNode): ReaderViewOptions {
            // The fallback applies only when the key is missing. An explicit JSON null comes back
            // from get as a NullNode, whose asDouble gives 0.0 rather than 0.66666666666. The same
            // holds for the other non-nullable scalar reads.
            val defaultPageAspectRatio = node.get("defaultPageAspectRatio")?.asDouble() ?: 0.66666666666
            val defaultPageProgressionDirection = node.get("defaultPageProgressionDirection")?.let {
                ReaderViewPageProgressionDirection.parse(it)
            } ?: ReaderViewPageProgressionDirection.LTR
            val defaultStartPageSpreadSlot = node.get("defaultStartPageSpreadSlot")?.let {
                ReaderViewOptionsDefaultStartPageSpreadSlot.parse(it)
            } ?: ReaderViewOptionsDefaultStartPageSpreadSlot.AUTO
            val emitPointerMoveEventsOnHover = node.get("emitPointerMoveEventsOnHover")?.asBoolean() ?: false
            val forcePageAspectRatio = node.get("forcePageAspectRatio")?.let {
                // isNull separates an explicit null from a value, so an absent key and a null key
                // both end up as null. A value such as 1.5 becomes 1.5.
                if (it.isNull == true) { null } else { it.asDouble() }
            }
            val forcePageProgressionDirection = node.get("forcePageProgressionDirection")?.let {
                if (it.isNull == true) { null } else { ReaderViewPageProgressionDirection.parse(it) }
            }
            val gestureOptions = node.get("gestureOptions")?.let {
                // Nested options must be JSON objects. A value such as 3 or "x" throws an
                // IOException whose message includes the offending node, which stops the whole
                // parse.
                if (it !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing ReaderViewGestureOptions. Actual: $it")
                }
                ReaderViewGestureOptions.parse(it)
            } ?: ReaderViewGestureOptions()
            val pageProgressionTimelineOptions = node.get("pageProgressionTimelineOptions")?.let {
                if (it !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing PageProgressionTimelineOptions. Actual: $it")
                }
                PageProgressionTimelineOptions.parse(it)
            } ?: PageProgressionTimelineOptions()
            val publicationStyleOptions = node.get("publicationStyleOptions")?.let {
                if (it !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing PublicationStyleOptions. Actual: $it")
                }
                PublicationStyleOptions.parse(it)
            } ?: PublicationStyleOptions()
            // asInt coerces where Jackson can. The text "250" becomes 250, while a non-numeric
            // string or a boolean-like value falls back to Jackson's coercion result rather than
            // to 200.
            val refreshDelayMs = node.get("refreshDelayMs")?.asInt() ?: 200
            val rendererTransitionAnimationDurationMs = node.get("rendererTransitionAnimationDurationMs")?.let {
                if (it.isNull == true) { null } else { it.asInt() }
            }
            val rendererTransitionTimeoutMs = node.get("rendererTransitionTimeoutMs")?.asInt() ?: 500
            val transformManagerOptions = node.get("transformManagerOptions")?.let {
                if (it !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing ReaderViewTransformManagerOptions. Actual: $it")
                }
                ReaderViewTransformManagerOptions.parse(it)
            } ?: ReaderViewTransformManagerOptions()
            // Named arguments tie each parsed value to its property, so reordering the constructor
            // parameters does not silently swap values of the same type.
            return ReaderViewOptions(
                defaultPageAspectRatio = defaultPageAspectRatio,
                defaultPageProgressionDirection = defaultPageProgressionDirection,
                defaultStartPageSpreadSlot = defaultStartPageSpreadSlot,
                emitPointerMoveEventsOnHover = emitPointerMoveEventsOnHover,
                forcePageAspectRatio = forcePageAspectRatio,
                forcePageProgressionDirection = forcePageProgressionDirection,
                gestureOptions = gestureOptions,
                pageProgressionTimelineOptions = pageProgressionTimelineOptions,
                publicationStyleOptions = publicationStyleOptions,
                refreshDelayMs = refreshDelayMs,
                rendererTransitionAnimationDurationMs = rendererTransitionAnimationDurationMs,
                rendererTransitionTimeoutMs = rendererTransitionTimeoutMs,
                transformManagerOptions = transformManagerOptions,
            )
        }
    }
}
