/*
 * Converts the vertical whitespace penalizer's list of penalty stops between Jackson JSON and a
 * data class. serialize writes a "stops" array with each stop wrapped in its own object, so the
 * caller must already have opened the enclosing object. parse reads the same shape back and hands
 * each element to VerticalWhiteSpacePenaltyStop.parse.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Options for the vertical whitespace penalizer rule
 * @constructor The constructor is only used internally by the Telnetro SDK.
 * @property stops List of penalty stops.
 */
public data class VerticalWhitespacePenalizerOptions internal constructor(
    val stops: List<VerticalWhiteSpacePenaltyStop> = listOf()
) {
    fun serialize(generator: JsonGenerator) {
      // The field is written even for an empty list, producing "stops": [] rather than leaving it
      // out.
      generator.writeFieldName("stops")
      generator.writeStartArray()
      for (stopsElement in stops) {
        generator.writeStartObject()
        stopsElement.serialize(generator)
        generator.writeEndObject()
      }
      generator.writeEndArray()
    }

    internal companion object {

        fun parse(node: ObjectNode): VerticalWhitespacePenalizerOptions {
            val stops: List<VerticalWhiteSpacePenaltyStop>

            val stopsNode = node.get("stops")
            if (stopsNode == null) {
                // A missing "stops" field gives the same empty list as the constructor default.
                stops = listOf()
            } else {
                val stopsNodes = stopsNode.iterator()
                val stopsProp = ArrayList<VerticalWhiteSpacePenaltyStop>()
                while (stopsNodes.hasNext()) {
                    val stopNode = stopsNodes.next()
                    // A single non-object element fails the whole parse with an IOException
                    // instead of being skipped.
                    if (stopNode !is ObjectNode) {
                        throw IOException("JsonParser: Expected an object when parsing VerticalWhiteSpacePenaltyStop. Actual: " + stopNode)
                    }
                    stopsProp.add(VerticalWhiteSpacePenaltyStop.parse(stopNode))
                }
                stops = stopsProp
            }

            return VerticalWhitespacePenalizerOptions(stops)
        }
    }
}
