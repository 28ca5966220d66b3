/*
 * Writes a key and secret pair as two string fields into a JSON object that is already open, and
 * rebuilds the pair from a parsed object node, using the same field names both ways so its output
 * parses back unchanged.
 */
package com.telnetro.nativebridge.message.readingsystemengine

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class ReadingSystemEngineLicenseOptions(
    val licenseApiKey: String,
    val licenseApiSecret: String
) {

    /**
     * Writes only the field/value pairs and no braces, so the caller must open and close the
     * enclosing object, as Configuration.serialize does.
     */
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("licenseApiKey")
        generator.writeString(licenseApiKey)

        generator.writeFieldName("licenseApiSecret")
        generator.writeString(licenseApiSecret)
    }

    companion object {
        fun parse(node: ObjectNode): ReadingSystemEngineLicenseOptions {
            // Only an absent field throws; asText coerces any other node to text, so a number 42
            // is accepted as "42".
            val licenseApiKeyNode = node.get("licenseApiKey") ?: throw IOException("JsonParser: Property missing when parsing ReadingSystemEngineLicenseOptions: 'licenseApiKey'")
            val licenseApiKey = licenseApiKeyNode.asText()

            val licenseApiSecretNode = node.get("licenseApiSecret") ?: throw IOException("JsonParser: Property missing when parsing ReadingSystemEngineLicenseOptions: 'licenseApiSecret'")
            val licenseApiSecret = licenseApiSecretNode.asText()

            return ReadingSystemEngineLicenseOptions(
                licenseApiKey = licenseApiKey,
                licenseApiSecret = licenseApiSecret
            )
        }
    }
}
