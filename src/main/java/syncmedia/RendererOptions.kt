package syncmedia

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

/**
 * Options for the renderer that reads a TTS timeline's content blocks aloud (on the wire: SyncMediaTtsContentBlockRendererOptions).
 * It carries no settings yet, so it is sent as an empty object and the engine uses its defaults.
 */
class RendererOptions {
    /**
     * Writes no fields, so with the caller's braces the engine receives an empty object.
     */
    fun serialize(generator: JsonGenerator) {}

    companion object {
        /**
         * The node's fields are ignored, so any object parses.
         */
        fun parse(node: ObjectNode): RendererOptions = RendererOptions()
    }
}
