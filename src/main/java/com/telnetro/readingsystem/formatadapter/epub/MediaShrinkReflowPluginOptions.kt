package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Options used to configure the reflow plugin that makes media smaller in order to get more content on the screen
 */
data class MediaShrinkReflowPluginOptions (
    /**
     * The threshold of where content is considered risking to be split across a page boundary. Values close to 1 means
     * that the break will always be at the top of the element and values close to 0 means the other way around.
     */
    val activationThreshold: Double = .15,

    /**
     * The maximum amount the plugin will shrink content as a multiplication factor.
     */
    val maxShrinkFactor: Double = .7,

    /**
     * The higher this penalty is, the less the layout algorithm will prefer to shrink content in order to make more
     * content fit on the page.
     */
    val penaltyAtMaxShrinkage: Int = 10
) {

    /**
     * Missing keys fall back to the same defaults as the constructor, so an empty object parses to
     * the default options; keep both sets of defaults in step.
     */
    companion object {
        fun parse(objectNode: ObjectNode): MediaShrinkReflowPluginOptions {
            // asDouble turns non-numeric values into 0.0 rather than throwing, so a malformed
            // threshold silently becomes 0.
            return MediaShrinkReflowPluginOptions(
                activationThreshold = objectNode.get("activationThreshold")?.asDouble() ?: .15,

                maxShrinkFactor = objectNode.get("maxShrinkFactor")?.asDouble() ?: .7,

                penaltyAtMaxShrinkage = objectNode.get("penaltyAtMaxShrinkage")?.asInt() ?: 10
            )
        }
    }

    /**
     * All three fields are always written, even when they equal the defaults.
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("activationThreshold"); generator.writeNumber(activationThreshold)

        generator.writeFieldName("maxShrinkFactor"); generator.writeNumber(maxShrinkFactor)

        generator.writeFieldName("penaltyAtMaxShrinkage"); generator.writeNumber(penaltyAtMaxShrinkage)
    }
}
