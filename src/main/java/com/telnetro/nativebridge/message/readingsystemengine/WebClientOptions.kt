package com.telnetro.nativebridge.message.readingsystemengine

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * How the web client runs the engine: whether it fetches publication resources through the native
 * resource provider, and whether it reports diagnostics.
 */
data class WebClientOptions(
    val useNativeResourceProvider: Boolean,
    val diagnosticsEnabled: Boolean
) {

    /**
     * Writes only the fields; the caller opens and closes the enclosing object.
     */
    fun serialize(generator: JsonGenerator) {
        // The field names must match the ones parse reads below, or a round trip fails with a
        // missing-property error.
        generator.writeFieldName("useNativeResourceProvider")
        generator.writeBoolean(useNativeResourceProvider)

        generator.writeFieldName("diagnosticsEnabled")
        generator.writeBoolean(diagnosticsEnabled)
    }

    companion object {
        fun parse(node: ObjectNode): WebClientOptions {
            // asBoolean never returns null, so only an absent field throws. A present value is
            // coerced rather than rejected: 0 or "no" give false, 1 or "true" give true.
            val useNativeResourceProvider = node.get("useNativeResourceProvider")?.asBoolean()
                ?: throw IOException("JsonParser: Property missing when parsing WebClientOptions: 'useNativeResourceProvider'")
            val diagnosticsEnabled = node.get("diagnosticsEnabled")?.asBoolean()
                ?: throw IOException("JsonParser: Property missing when parsing WebClientOptions: 'diagnosticsEnabled'")
            return WebClientOptions(useNativeResourceProvider, diagnosticsEnabled)
        }
    }
}
