/*
 * Describes a resource reached by URL, with optional range support, media type, base-relative path
 * and size, and converts it to and from JSON fields. Its properties are private and it is not a
 * data class, so it supplies its own equals, hashCode and toString over all five properties.
 * writeTo emits only non-null optional fields plus the url, and parse requires url while leaving
 * the other absent fields null.
 */
package app.resource

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

class WebResourceMetadata(
    private val acceptsRanges: Boolean?,
    private val mediaType: String?,
    private val pathRelativeToBaseUrl: String?,
    private val size: Long?,
    private val url: String
) {

    /**
     * Writes field pairs only; the caller must have started a JSON object and closes it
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
        pathRelativeToBaseUrl?.let { value ->
            generator.writeFieldName("pathRelativeToBaseUrl")
            generator.writeString(value)
        }
        size?.let { value ->
            generator.writeFieldName("size")
            generator.writeNumber(value)
        }
        generator.writeFieldName("url")
        generator.writeString(url)
    }

    /**
     * Compares all five properties, treating two nulls as equal, so two instances parsed from the
     * same JSON are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is WebResourceMetadata) return false

        if (acceptsRanges != other.acceptsRanges) return false
        if (mediaType != other.mediaType) return false
        if (pathRelativeToBaseUrl != other.pathRelativeToBaseUrl) return false
        if (size != other.size) return false
        if (url != other.url) return false

        return true
    }

    override fun hashCode(): Int {
        // Folds properties in declaration order with multiplier 31, a null counting as 0; with
        // every optional property null, the result equals url.hashCode().
        var result = acceptsRanges?.hashCode() ?: 0
        result = 31 * result + (mediaType?.hashCode() ?: 0)
        result = 31 * result + (pathRelativeToBaseUrl?.hashCode() ?: 0)
        result = 31 * result + (size?.hashCode() ?: 0)
        result = 31 * result + url.hashCode()
        return result
    }

    override fun toString(): String {
        return "WebResourceMetadata(acceptsRanges=$acceptsRanges, mediaType=$mediaType, pathRelativeToBaseUrl=$pathRelativeToBaseUrl, size=$size, url=$url)"
    }

    companion object {
        fun parse(node: ObjectNode): WebResourceMetadata {
            val acceptsRanges = node.get("acceptsRanges")?.asBoolean()
            val mediaType = node.get("mediaType")?.asText()
            val pathRelativeToBaseUrl = node.get("pathRelativeToBaseUrl")?.asText()
            // As in parse elsewhere, asLong turns a non-numeric size into 0 rather than failing.
            val size = node.get("size")?.asLong()
            val url = node.get("url")?.asText()
                ?: throw IOException("JsonParser: Property missing when parsing WebResourceMetadata: 'url'")

            return WebResourceMetadata(
                acceptsRanges = acceptsRanges,
                mediaType = mediaType,
                pathRelativeToBaseUrl = pathRelativeToBaseUrl,
                size = size,
                url = url
            )
        }
    }
}
