/*
 * Maps an encrypted-entry record to and from JSON with Jackson: parse reads a tree node into the
 * data class, and writeJson streams the same keys back out. The nested properties, key info and
 * element tree are handed to their own parse and write methods. The two directions match only
 * while each nested type writes exactly the keys its parse reads. Every key must be present on
 * input, and only encryptionProperties and keyInfo may hold JSON null.
 */
package xml.encryption

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import doc.model.XmlElementNode
import java.io.IOException

/**
 * Xml Encryption model
 */
data class XmlEncryptionEntry(
    val algorithmName: String,
    val cipherRefUrl: String,
    val cipherRefUrlRaw: String,
    val encryptionProperties: XmlEncryptionProperties?,
    val keyInfo: XmlEncryptionKeyInfo?,
    val nodeTree: XmlElementNode
) {
    /**
     * A named companion, so callers write XmlEncryptionEntry.parse(node). Each absent key raises
     * an IOException naming that key, and the first missing key stops parsing.
     */
    companion object EntryParser {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): XmlEncryptionEntry {
            // asText does no type check, so a number such as 5 is read as the text 5 rather than
            // rejected.
            val algorithmName = (node["algorithmName"] ?: throw IOException(
                "JsonParser: Property missing when parsing XmlEncryptionEntry: 'algorithmName'"
            )).asText()
            val cipherRefUrl = (node["cipherRefUrl"] ?: throw IOException(
                "JsonParser: Property missing when parsing XmlEncryptionEntry: 'cipherRefUrl'"
            )).asText()
            val cipherRefUrlRaw = (node["cipherRefUrlRaw"] ?: throw IOException(
                "JsonParser: Property missing when parsing XmlEncryptionEntry: 'cipherRefUrlRaw'"
            )).asText()
            val encryptionProperties = (node["encryptionProperties"] ?: throw IOException(
                "JsonParser: Property missing when parsing XmlEncryptionEntry: 'encryptionProperties'"
            )).run {
                // A JSON null leaves the field null, while any other non-object, such as a string,
                // is rejected.
                if (isNull) null
                else if (this is ObjectNode) XmlEncryptionProperties.parse(this)
                else throw IOException(
                    "JsonParser: Expected an object when parsing XmlEncryptionProperties. Actual: $this"
                )
            }
            val keyInfo = (node["keyInfo"] ?: throw IOException(
                "JsonParser: Property missing when parsing XmlEncryptionEntry: 'keyInfo'"
            )).run {
                if (isNull) null
                else if (this is ObjectNode) XmlEncryptionKeyInfo.parse(this)
                else throw IOException(
                    "JsonParser: Expected an object when parsing XmlEncryptionKeyInfo. Actual: $this"
                )
            }
            val nodeTree = (node["nodeTree"] ?: throw IOException(
                "JsonParser: Property missing when parsing XmlEncryptionEntry: 'nodeTree'"
            )).run {
                // There is no null branch here: a JSON null is not an ObjectNode, so a null
                // nodeTree fails with the "Expected an object" error.
                if (this is ObjectNode) XmlElementNode.fromJson(this)
                else throw IOException(
                    "JsonParser: Expected an object when parsing XmlElementNodeData. Actual: ${this}"
                )
            }
            return XmlEncryptionEntry(
                algorithmName = algorithmName,
                cipherRefUrl = cipherRefUrl,
                cipherRefUrlRaw = cipherRefUrlRaw,
                encryptionProperties = encryptionProperties,
                keyInfo = keyInfo,
                nodeTree = nodeTree
            )
        }
    }

    /**
     * Writes only the fields, not the surrounding braces, so the caller must start the enclosing
     * object before this call and end it afterwards. Each nested value is wrapped in its own start
     * and end object here because the nested writers follow the same rule.
     */
    @Throws(IOException::class)
    fun writeJson(generator: JsonGenerator) {
        generator.writeFieldName("algorithmName")
        generator.writeString(algorithmName)
        generator.writeFieldName("cipherRefUrl")
        generator.writeString(cipherRefUrl)
        generator.writeFieldName("cipherRefUrlRaw")
        generator.writeString(cipherRefUrlRaw)
        if (encryptionProperties != null) {
            generator.writeFieldName("encryptionProperties")
            generator.writeStartObject()
            encryptionProperties.writeJson(generator)
            generator.writeEndObject()
        } else {
            // Null is written out explicitly rather than left out, because parse treats a missing
            // key as an error.
            generator.writeNullField("encryptionProperties")
        }
        if (keyInfo != null) {
            generator.writeFieldName("keyInfo")
            generator.writeStartObject()
            keyInfo.writeJson(generator)
            generator.writeEndObject()
        } else {
            generator.writeNullField("keyInfo")
        }
        generator.writeFieldName("nodeTree")
        generator.writeStartObject()
        nodeTree.writeTo(generator)
        generator.writeEndObject()
    }
}
