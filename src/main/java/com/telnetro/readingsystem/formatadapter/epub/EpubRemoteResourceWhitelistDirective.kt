/*
 * Pairs one source directive with its list of source strings and converts the pair to and from
 * JSON. serialize writes the directive through its enum and the sources as a string array, into an
 * object the caller opens. parse requires both keys and rebuilds the pair, so a round trip keeps
 * the order of the sources.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class EpubRemoteResourceWhitelistDirective(
    /**
     * The type of whitelist directive to be applied.
     */
    val directive: EpubRemoteResourceWhitelistDirectiveDirective,
    /**
     * Includes URLs of all domains which remote resources are allowed to be loaded from.
     */
    val sources: List<String>,
) {
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("directive")
        directive.serialize(generator)
        generator.writeFieldName("sources")
        generator.writeStartArray()
        for (value in sources) {
            generator.writeString(value)
        }
        generator.writeEndArray()
    }

    companion object {
        fun parse(node: ObjectNode): EpubRemoteResourceWhitelistDirective {
            val directive =
                node.get("directive") ?: throw IOException("JsonParser: Property missing when parsing EpubRemoteResourceWhitelistDirective: \'directive\'")
            val parsedDirective = EpubRemoteResourceWhitelistDirectiveDirective.parse(directive)
            val sources =
                node.get("sources") ?: throw IOException("JsonParser: Property missing when parsing EpubRemoteResourceWhitelistDirective: \'sources\'")
            // Each element is read with asText, so a number such as 80 becomes "80" rather than
            // failing.
            val parsedSources = sources.map { value -> value.asText() }
            return EpubRemoteResourceWhitelistDirective(parsedDirective, parsedSources)
        }
    }
}
