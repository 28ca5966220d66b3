/*
 * Holds three integer chunk-size settings with defaults and converts them to and from JSON. Unlike
 * ZipEntry, parse never throws for a missing property. Instead, each absent field takes the same
 * default as the constructor.
 */
package app.zip

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

data class ZipResourceProviderOptions(
    val chunkCacheSize: Int = 4000 * 4000,
    val maxChunkSize: Int = 4000 * 100,
    val preferredChunkSize: Int = 4000 * 25,
) {
    fun writeTo(generator: JsonGenerator) {
        generator.writeFieldName("chunkCacheSize")
        generator.writeNumber(this.chunkCacheSize)

        generator.writeFieldName("maxChunkSize")
        generator.writeNumber(this.maxChunkSize)

        generator.writeFieldName("preferredChunkSize")
        generator.writeNumber(this.preferredChunkSize)
    }

    companion object Parser {
        fun parse(node: ObjectNode): ZipResourceProviderOptions {
            // These fallbacks repeat the constructor defaults. If the two drift apart, parsing an
            // empty node no longer gives the same result as ZipResourceProviderOptions().
            val chunkCacheSize = node.get("chunkCacheSize")?.asInt()
                ?: 4000 * 4000


            val maxChunkSize = node.get("maxChunkSize")?.asInt()
                ?: 4000 * 100


            val preferredChunkSize = node.get("preferredChunkSize")?.asInt()
                ?: 4000 * 25


            return ZipResourceProviderOptions(
                chunkCacheSize = chunkCacheSize,
                maxChunkSize = maxChunkSize,
                preferredChunkSize = preferredChunkSize,
            )
        }
    }
}
