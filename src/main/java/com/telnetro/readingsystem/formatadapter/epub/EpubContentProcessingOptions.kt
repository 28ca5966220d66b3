/*
 * Carries one EPUB content processing flag and moves it to and from JSON with Jackson, using the
 * same field name in serialize and parse.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

public data class EpubContentProcessingOptions(
    public val skipUnusedImagesInScriptedPublicationCss: Boolean = false
) {
    /**
     * Writes only the field, not the enclosing object, so it must run between the caller's start
     * and end object calls.
     */
    public fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("skipUnusedImagesInScriptedPublicationCss")
        generator.writeBoolean(this.skipUnusedImagesInScriptedPublicationCss)
    }

    public companion object {
        public fun parse(node: ObjectNode): EpubContentProcessingOptions {
            val skipUnusedImagesInScriptedPublicationCssNode = node["skipUnusedImagesInScriptedPublicationCss"]
            val skipUnusedImagesInScriptedPublicationCss: Boolean = skipUnusedImagesInScriptedPublicationCssNode?.asBoolean() ?: false
            return EpubContentProcessingOptions(skipUnusedImagesInScriptedPublicationCss)
        }
    }
}
