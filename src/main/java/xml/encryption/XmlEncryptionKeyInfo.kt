/*
 * Converts the key-information part of an encrypted entry between a Jackson tree and streamed
 * JSON. It holds an optional list of retrieval methods, and each method is parsed and written by
 * its own type.
 */
package xml.encryption

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Xml Key Info model
 */
data class XmlEncryptionKeyInfo(
    val retrievalMethods: List<XmlEncryptionKeyRetrievalMethod>?
) {
    companion object KeyInfoParser {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): XmlEncryptionKeyInfo {
            val retrievalMethods = (node["retrievalMethods"] ?: throw IOException(
                "JsonParser: Property missing when parsing XmlEncryptionKeyInfo: 'retrievalMethods'"
            )).run {
                // Iterates the node's elements, so an array of three objects gives a list of three
                // methods in the same order. Any element that is not an object aborts the whole
                // parse.
                if (isNull) null
                    else this.map {
                        if (it is ObjectNode) XmlEncryptionKeyRetrievalMethod.parse(it)
                        else throw IOException(
                            "JsonParser: Expected an object when parsing XmlEncryptionKeyRetrievalMethod. Actual: $it"
                        )
                    }
            }
            return XmlEncryptionKeyInfo(
                retrievalMethods = retrievalMethods
            )
        }
    }

    @Throws(IOException::class)
    fun writeJson(generator: JsonGenerator) {
        // An empty list is written as [] and null is written as null, so parse gets back the same
        // distinction.
        if (retrievalMethods != null) {
            generator.writeFieldName("retrievalMethods")
            generator.writeStartArray()
            retrievalMethods.forEach {
                generator.writeStartObject()
                it.writeJson(generator)
                generator.writeEndObject()
            }
            generator.writeEndArray()
        } else {
            generator.writeNullField("retrievalMethods")
        }
    }
}
