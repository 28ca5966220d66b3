package syncmedia

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

/**
 * Options for how content is transformed into a TTS timeline's text (on the wire: SyncMediaTtsTimelineContentTransformationOptions).
 * It carries no settings yet, so it is sent as an empty object and the engine uses its defaults.
 */
class ContentTransformOptions {
    /**
     * Writes no fields, so with the caller's braces the engine receives an empty object.
     */
    fun serialize(generator: JsonGenerator) {}

    companion object {
        /**
         * The node's fields are ignored, so any object parses.
         */
        fun parse(node: ObjectNode): ContentTransformOptions = ContentTransformOptions()
    }
}
