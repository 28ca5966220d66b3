/*
 * Holds two optional integer properties of an encrypted entry and converts them between a Jackson
 * tree and streamed JSON. It follows the same rule as the other models: every key is required on
 * input, but a value may be null.
 */
package xml.encryption

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Xml Encryption properties model
 */
data class XmlEncryptionProperties(
    val compressionMethod: Int?,
    val originalLength: Int?
) {
    companion object PropertiesParser {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): XmlEncryptionProperties {
            val compressionMethod = (node["compressionMethod"] ?: throw IOException(
                "JsonParser: Property missing when parsing XmlEncryptionProperties: 'compressionMethod'"
            )).run {
                // asInt converts rather than checks: a text value of 12 gives 12, 3.9 gives 3, and
                // a value it cannot convert gives 0 instead of an error.
                if (isNull) null else this.asInt()
            }
            val originalLength = (node["originalLength"] ?: throw IOException(
                "JsonParser: Property missing when parsing XmlEncryptionProperties: 'originalLength'"
            )).run {
                if (isNull) null else this.asInt()
            }
            return XmlEncryptionProperties(
                compressionMethod = compressionMethod,
                originalLength = originalLength
            )
        }
    }

    @Throws(IOException::class)
    fun writeJson(generator: JsonGenerator) {
        // Null is kept as an explicit null field so that the key is still present when parse reads
        // it back.
        if (compressionMethod != null) {
            generator.writeFieldName("compressionMethod")
            generator.writeNumber(compressionMethod)
        } else {
            generator.writeNullField("compressionMethod")
        }
        if (originalLength != null) {
            generator.writeFieldName("originalLength")
            generator.writeNumber(originalLength)
        } else {
            generator.writeNullField("originalLength")
        }
    }
}
