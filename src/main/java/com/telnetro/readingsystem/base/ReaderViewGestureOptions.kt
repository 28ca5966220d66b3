/*
 * Groups the pan/zoom and swipe-navigation gesture settings and converts them to and from JSON
 * with Jackson. parse reads each child from an ObjectNode. It uses a default instance when a key
 * is absent and throws IOException when a value is not an object. serialize writes both children
 * as nested objects and leaves the fields inside each to the child's own serialize. It writes only
 * field names and values, so the caller must already have opened the enclosing object.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Options for controlling the reader view pan and zoom gestures, and gestures for page navigation
 * @param panZoom Options for controlling the reader view pan and zoom gestures
 * @param swipeNavigation Options for controlling gestures for page navigation
 */
data class ReaderViewGestureOptions(
    val panZoom: ReaderViewPanZoomGestureOptions = ReaderViewPanZoomGestureOptions(),
    val swipeNavigation: ReaderViewSwipeNavigationGestureOptions = ReaderViewSwipeNavigationGestureOptions()
) {
    /**
     * @hide
     */
    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): ReaderViewGestureOptions {
            val panZoomNode = node.get("panZoom")
            val panZoom: ReaderViewPanZoomGestureOptions
            if (panZoomNode == null) {
                panZoom = ReaderViewPanZoomGestureOptions()
            } else {
                // An explicit JSON null comes back from get as a NullNode rather than Kotlin null,
                // so it fails this check and throws instead of falling back to the default.
                if (panZoomNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing ReaderViewPanZoomGestureOptions. Actual: $panZoomNode")
                }
                panZoom = ReaderViewPanZoomGestureOptions.parse(panZoomNode)
            }
            val swipeNavigationNode = node.get("swipeNavigation")
            val swipeNavigation: ReaderViewSwipeNavigationGestureOptions
            if (swipeNavigationNode == null) {
                swipeNavigation = ReaderViewSwipeNavigationGestureOptions()
            } else {
                if (swipeNavigationNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing ReaderViewSwipeNavigationGestureOptions. Actual: $swipeNavigationNode")
                }
                swipeNavigation =
                    ReaderViewSwipeNavigationGestureOptions.parse(swipeNavigationNode)
            }
            // Both children are always filled in, so an empty object {} parses to two default
            // instances.
            return ReaderViewGestureOptions(panZoom, swipeNavigation)
        }
    }

    /**
     * @hide
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        // Serialize child 'panZoom'
        generator.writeFieldName("panZoom")
        // The braces for the child are written here, not by the child, just as this method itself
        // writes bare fields into an object its caller opened.
        generator.writeStartObject()
        panZoom.serialize(generator)
        generator.writeEndObject()
        // Serialize child 'swipeNavigation'
        generator.writeFieldName("swipeNavigation")
        generator.writeStartObject()
        swipeNavigation.serialize(generator)
        generator.writeEndObject()
    }
}
