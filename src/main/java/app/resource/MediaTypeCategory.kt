/*
 * Pairs four wildcard category strings with enum constants and converts them to and from JSON
 * strings by exact lookup in a lazily built map, as the media type enum does.
 */
package app.resource

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

enum class MediaTypeCategory(val value: String) {
    FONT("font/*"),
    IMAGE("image/*"),
    VIDEO("video/*"),
    AUDIO("audio/*");

    fun writeTo(generator: JsonGenerator) {
        generator.writeString(this.value)
    }

    companion object {
        private val lookup: Lazy<HashMap<String, MediaTypeCategory>> = lazy {
            HashMap<String, MediaTypeCategory>().also { map ->
                values().forEach { enumValue ->
                    map[enumValue.value] = enumValue
                }
            }
        }

        private fun mapByValue() = lookup.value

        /**
         * Only the four wildcard strings match; a concrete type such as 'image/png' throws
         * IOException.
         */
        fun parse(node: JsonNode): MediaTypeCategory =
            mapByValue()[node.asText()]
                ?: throw IOException("JsonParser: Unexpected enum value for MediaTypeCategory: '${node}'")
    }
}
