/*
 * Holds options controlling the page progression timeline and converts them to and from JSON with
 * Jackson. serialize always writes all three booleans, field by field, into an object the caller
 * has opened. parse reads them back, and any missing key gets the same default as the constructor.
 * As a result, parse never throws for missing keys, and an empty object gives the same options as
 * a default construction.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

data class PageProgressionTimelineOptions(
    // If true, recalculation of the page progression timeline is delayed until the pages are visible.
    val delayRecalculationUntilPagesVisible: Boolean = true,
   // If true, the page progression timeline is enabled.
   val enabled: Boolean = true,
    // If true, the complete rendition is rendered.
   val forceCompleteRendition: Boolean = false
) {
    /**
     * Fields only; no enclosing writeStartObject here.
     */
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("delayRecalculationUntilPagesVisible")
        generator.writeBoolean(this.delayRecalculationUntilPagesVisible)
      generator.writeFieldName("enabled")
      generator.writeBoolean(this.enabled)
        generator.writeFieldName("forceCompleteRendition")
        generator.writeBoolean(this.forceCompleteRendition)
    }
    companion object {
        fun parse(node: ObjectNode): PageProgressionTimelineOptions {
            val delayRecalculationUntilPagesVisibleNode = node.get("delayRecalculationUntilPagesVisible")
            // The fallback defaults must stay equal to the constructor's (true, true, false).
            // Otherwise parsing an empty object would differ from
            // PageProgressionTimelineOptions(), for example enabled turning false for {}.
            val delayRecalculationUntilPagesVisible: Boolean = if (delayRecalculationUntilPagesVisibleNode != null) delayRecalculationUntilPagesVisibleNode.asBoolean() else true
         val enabledNode = node.get("enabled")
         val enabled: Boolean = if (enabledNode != null) enabledNode.asBoolean() else true
         val forceCompleteRenditionNode = node.get("forceCompleteRendition")
            val forceCompleteRendition: Boolean = if (forceCompleteRenditionNode != null) forceCompleteRenditionNode.asBoolean() else false
         // Arguments are positional in constructor order.
         return PageProgressionTimelineOptions(delayRecalculationUntilPagesVisible, enabled, forceCompleteRendition)
      }
   }
}
