/*
 * Describes a resource by its required path plus optional range support, media type and size, and
 * converts it to and from JSON fields. writeTo emits only non-null fields and always the path, and
 * parse leaves absent fields null, so writing then parsing restores equal values.
 */
package app.resource

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class ResourceMetadata(
    val acceptsRanges: Boolean? = null,

    val mediaType: String? = null,

    /**
     * Path to the `resource`.
     */
    val path: String,

    val size: Long? = null
) {
    /**
     * Writes field pairs only, so the caller must have started a JSON object and must close it
     * afterwards.
     */
    fun writeTo(generator: JsonGenerator) {
        acceptsRanges?.let { value ->
            generator.writeFieldName("acceptsRanges")
            generator.writeBoolean(value)
        }
        mediaType?.let { value ->
            generator.writeFieldName("mediaType")
            generator.writeString(value)
        }
        generator.writeFieldName("path")
        generator.writeString(path)
        size?.let { value ->
            generator.writeFieldName("size")
            generator.writeNumber(value)
        }
    }

    companion object {
        fun parse(node: ObjectNode): ResourceMetadata {
            // asBoolean and asLong coerce instead of rejecting, so a present but mistyped field
            // such as size "abc" becomes 0 rather than an error.
            val acceptsRanges = node.get("acceptsRanges")?.asBoolean()
            val mediaType = node.get("mediaType")?.asText()
            val path = node.get("path")?.asText()
                ?: throw IOException("JsonParser: Property missing when parsing ResourceMetadata: 'path'")
            val size = node.get("size")?.asLong()

            return ResourceMetadata(
                acceptsRanges = acceptsRanges,
                mediaType = mediaType,
                path = path,
                size = size
            )
        }
    }
}
