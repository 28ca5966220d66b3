package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Defines weights to allow customize how much different elements influence the final mapping of an SMIL timeline to a text position
 * document.
 */
public data class EpubWordsContentPositionTimelineMappingOptions (
    /**
     * Internal weight assigned for audio elements found in the text position document found using the supplied SMIL timeline.
     */
    public val audioElementWeight: Int = 10,
    /**
     * Internal weight assigned for iframe elements found in the text position document found using the supplied SMIL timeline.
     */
    public val iframeElementWeight: Int = 10,
    /**
     * Internal weight assigned for image elements found in the text position document found using the supplied SMIL timeline.
     */
    public val imageElementWeight: Int = 10,
    /**
     * Internal weight assigned for video elements found in the text position document found using the supplied SMIL timeline.
     */
    public val videoElementWeight: Int = 10,
) {
    /**
     * Parsing falls back to 10 for each absent weight, matching the constructor defaults, so a
     * partial JSON object yields the same options as calling the constructor with the same
     * omissions.
     */
    internal companion object {
        /**
         * A present but non-numeric weight is not rejected: Jackson's asInt() turns it into 0
         * rather than the default 10.
         */
        fun parse(node: ObjectNode) = EpubWordsContentPositionTimelineMappingOptions(
            audioElementWeight = node.get("audioElementWeight")?.asInt() ?: 10,
            iframeElementWeight = node.get("iframeElementWeight")?.asInt() ?: 10,
            imageElementWeight = node.get("imageElementWeight")?.asInt() ?: 10,
            videoElementWeight = node.get("videoElementWeight")?.asInt() ?: 10,
        )
    }

    /**
     * Writes only field name and value pairs; the caller must open and close the enclosing JSON
     * object around this call.
     */
    @Throws(IOException::class)
    public fun serialize(generator: JsonGenerator) {
        // All four weights are always written, so parsing the output back gives an equal instance.
        generator.writeFieldName("audioElementWeight")
        generator.writeNumber(audioElementWeight)
        generator.writeFieldName("iframeElementWeight")
        generator.writeNumber(iframeElementWeight)
        generator.writeFieldName("imageElementWeight")
        generator.writeNumber(imageElementWeight)
        generator.writeFieldName("videoElementWeight")
        generator.writeNumber(videoElementWeight)
    }
}
