package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Configures media overlay options
 */
data class EpubMediaOverlayOptions(
    /**
     * A CSS class for the ancestor of the active element.
     *
     * Default value: null (serialized as a JSON null)
     */
    val activeElementAncestorClass: String? = null,

    /**
     * A CSS class to use for the active element.
     *
     * Default value: "-epub-media-overlay-active"
     */
    val fallbackActiveElementClass: String = "-epub-media-overlay-active",

    /**
     * A CSS class to use while playback is active.
     *
     * Default value: "-epub-media-overlay-playing"
     */
    val fallbackPlaybackActiveClass: String = "-epub-media-overlay-playing"
){
    companion object {
        fun parse(node: ObjectNode): EpubMediaOverlayOptions {
            // An explicit JSON null is filtered out so it parses as Kotlin null rather than
            // asText's "null" string.
            val activeElementAncestorClass = node["activeElementAncestorClass"]
                ?.takeIf { !it.isNull }
                ?.asText()

            // Only a missing key gets the default; an explicit null here is not filtered and
            // becomes the text "null".
            val fallbackActiveElementClass = node["fallbackActiveElementClass"]
                ?.asText()
                ?: "-epub-media-overlay-active"

            val fallbackPlaybackActiveClass = node["fallbackPlaybackActiveClass"]
                ?.asText()
                ?: "-epub-media-overlay-playing"

            return EpubMediaOverlayOptions(
                activeElementAncestorClass,
                fallbackActiveElementClass,
                fallbackPlaybackActiveClass
            )
        }
    }

    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        if (activeElementAncestorClass != null) {
            generator.writeFieldName("activeElementAncestorClass")
            generator.writeString(activeElementAncestorClass)
        } else {
            generator.writeNullField("activeElementAncestorClass")
        }

        generator.writeFieldName("fallbackActiveElementClass")
        generator.writeString(fallbackActiveElementClass)

        generator.writeFieldName("fallbackPlaybackActiveClass")
        generator.writeString(fallbackPlaybackActiveClass)
    }
}
