/*
 * Holds one key retrieval method, a nullable type and URI, and converts it between a Jackson tree
 * and streamed JSON. Both keys are required on input, but either may be JSON null.
 */
package xml.encryption

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Xml Retrieval Method model
 */
data class XmlEncryptionKeyRetrievalMethod(
    val type: String?,
    val uri: String?
) {
    companion object RetrievalMethodParser {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): XmlEncryptionKeyRetrievalMethod {
            val type = (node["type"] ?: throw IOException(
                "JsonParser: Property missing when parsing XmlEncryptionKeyRetrievalMethod: 'type'"
            )).run {
                // asText turns a non-null scalar of any kind into text, so a numeric type such as
                // 3 is read as the string 3.
                if (isNull) null else this.asText()
            }
            val uri = (node["uri"] ?: throw IOException(
                "JsonParser: Property missing when parsing XmlEncryptionKeyRetrievalMethod: 'uri'"
            )).run {
                if (isNull) null else this.asText()
            }
            return XmlEncryptionKeyRetrievalMethod(
                type = type,
                uri = uri
            )
        }
    }

    @Throws(IOException::class)
    fun writeJson(generator: JsonGenerator) {
        // Nulls are written as explicit null fields because parse rejects a missing key.
        if (type != null) {
            generator.writeFieldName("type")
            generator.writeString(type)
        } else {
            generator.writeNullField("type")
        }
        if (uri != null) {
            generator.writeFieldName("uri")
            generator.writeString(uri)
        } else {
            generator.writeNullField("uri")
        }
    }
}
