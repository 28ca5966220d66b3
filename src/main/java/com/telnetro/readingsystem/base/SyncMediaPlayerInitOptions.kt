package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

public data class SyncMediaPlayerInitOptions constructor(
    /**
     * Control if default media object renderers are included.
     */
    public val addDefaultMediaObjectRenderers: Boolean = true,

    /**
     * Indicate how far ahead in time the player should aim for preloading media.
     */
    public val preloadAheadMs: Int = 20000,

    /**
     * Indicate how far behind in time the player should aim for preloading media.
     */
    public val preloadBehindMs: Int = 5000,
) {
    /**
     * Writes field name and value pairs into an object the caller has already opened.
     */
    public fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("addDefaultMediaObjectRenderers")
        generator.writeBoolean(this.addDefaultMediaObjectRenderers)
        generator.writeFieldName("preloadAheadMs")
        generator.writeNumber(this.preloadAheadMs)
        generator.writeFieldName("preloadBehindMs")
        generator.writeNumber(this.preloadBehindMs)
    }

    public companion object {
        /**
         * A missing key falls back to the constructor default, e.g. an empty object gives 20000 ms
         * ahead and 5000 ms behind. Keep these literals in step with the constructor.
         */
        public fun parse(node: ObjectNode): SyncMediaPlayerInitOptions {
            val addDefaultMediaObjectRenderers = if (node.has("addDefaultMediaObjectRenderers"))
                node["addDefaultMediaObjectRenderers"].asBoolean() else true

            // asInt() does not throw on a wrong type. A non-numeric value becomes 0, and a value
            // outside the Int range is not rejected by this code.
            val preloadAheadMs = if (node.has("preloadAheadMs"))
                node["preloadAheadMs"].asInt() else 20000

            val preloadBehindMs = if (node.has("preloadBehindMs"))
                node["preloadBehindMs"].asInt() else 5000

            return SyncMediaPlayerInitOptions(
                addDefaultMediaObjectRenderers = addDefaultMediaObjectRenderers,
                preloadAheadMs = preloadAheadMs,
                preloadBehindMs = preloadBehindMs
            )
        }
    }
}
