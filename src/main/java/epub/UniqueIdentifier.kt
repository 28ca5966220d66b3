/*
 * Holds the identifier as one string and writes or reads it as the "value" member of an object
 * whose braces the caller opens and closes.
 */
package epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * The identifier that an EPUB's package names as its unique identifier.
 */
data class UniqueIdentifier(val value: String) {
    fun writeTo(generator: JsonGenerator) {
        generator.writeFieldName("value")
        generator.writeString(value)
    }

    companion object {
        /**
         * A missing "value" member throws IOException.
         */
        @Throws(IOException::class)
        fun parse(node: ObjectNode): UniqueIdentifier = UniqueIdentifier(
            node.get("value")?.asText()
                ?: throw IOException("JsonParser: Property missing when parsing UniqueIdentifier: 'value'")
        )
    }
}
