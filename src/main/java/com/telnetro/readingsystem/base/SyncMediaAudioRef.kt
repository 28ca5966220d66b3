/*
 * Refers to a span of an audio object for synchronized media and converts it to and from JSON. The
 * base class receives the fixed string "AUDIO" and parse reads no discriminator, so the kind is
 * implied by which class parses the node. serialize writes the three subclass fields after the
 * base fields.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Times are held as Int milliseconds, so the largest representable time is Int.MAX_VALUE, which is
 * 2147483647 ms or about 24.8 days.
 */
public class SyncMediaAudioRef(
    /**
     * Media fragment end time in milliseconds, or null
     */
    public val endMs: Int?,
    /**
     * The index of the audio object
     */
    public val objectIndex: Int,
    /**
     * Media fragment start time in milliseconds
     */
    public val startMs: Int
) : SyncMediaObjectRef( 
    "AUDIO",
) {
    public companion object {
        @Throws(IOException::class)
        public fun parse(node: ObjectNode): SyncMediaAudioRef {
            // endMs
            var endMsTmp: JsonNode? = node.get("endMs")
            if (endMsTmp == null) {
                throw IOException("JsonParser: Property missing when parsing SyncMediaAudioRef: 'endMs'")
            }
            // endMs must be present but may be JSON null, which becomes Kotlin null. objectIndex
            // and startMs go through asInt, which yields 0 for unreadable values.
            var endMs: Int? = if (endMsTmp.isNull()) {
                null
            } else {
                
                endMsTmp.asInt()
            }
            // objectIndex
            var objectIndex: Int? = null
            var objectIndexTmp: JsonNode? = node.get("objectIndex")
            if (objectIndexTmp == null) {
                throw IOException("JsonParser: Property missing when parsing SyncMediaAudioRef: 'objectIndex'")
            }
            objectIndex = objectIndexTmp.asInt()
            // startMs
            var startMs: Int? = null
            var startMsTmp: JsonNode? = node.get("startMs")
            if (startMsTmp == null) {
                throw IOException("JsonParser: Property missing when parsing SyncMediaAudioRef: 'startMs'")
            }
            startMs = startMsTmp.asInt()
            return SyncMediaAudioRef(endMs,objectIndex,startMs)

        }
    }

    @Throws(IOException::class)
    public override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
        // Null is written as an explicit field rather than omitted, because parse rejects a
        // missing endMs key.
        if (this.endMs == null) {
            generator.writeNullField("endMs")
        } else {
            generator.writeFieldName("endMs")
            generator.writeNumber(this.endMs)
        }
        generator.writeFieldName("objectIndex")
        generator.writeNumber(this.objectIndex)
        generator.writeFieldName("startMs")
        generator.writeNumber(this.startMs)
    }

}
