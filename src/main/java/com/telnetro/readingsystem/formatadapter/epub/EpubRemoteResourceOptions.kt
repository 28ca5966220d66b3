/*
 * Holds the remote-resource settings for EPUB content: a policy type plus a list of whitelist
 * directives. It converts them to and from JSON. serialize writes the two fields into an object
 * the caller has already opened, and each directive writes its own fields inside an object opened
 * and closed here. parse reads them back from an ObjectNode and falls back to the constructor
 * defaults when a key is absent.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class EpubRemoteResourceOptions(
    /**
     * The type of policy to be applied to remote resources.
     *
     * @defaultValue `DENY_ALL`
     */
    val policyType: EpubRemoteResourcePolicyType = EpubRemoteResourcePolicyType.DENY_ALL,
    /**
     * Whitelist directives for remote resources.
     * @defaultValue []
     */
    val whitelistDirectives: List<EpubRemoteResourceWhitelistDirective> = emptyList(),
) {
    /**
     * Writes only field and value pairs, so it must be called between the caller's
     * writeStartObject and writeEndObject.
     */
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("policyType")
        policyType.serialize(generator)
        generator.writeFieldName("whitelistDirectives")
        generator.writeStartArray()
        for (value in whitelistDirectives) {
            generator.writeStartObject()
            value.serialize(generator)
            generator.writeEndObject()
        }
        generator.writeEndArray()
    }

    companion object {
        fun parse(node: ObjectNode): EpubRemoteResourceOptions {
            val policyType = node.get("policyType")

            // An absent key gives the same DENY_ALL as the constructor default, while an
            // unrecognised string makes the enum parse throw IOException.
            val parsedPolicyType =
                if (policyType == null) EpubRemoteResourcePolicyType.DENY_ALL else EpubRemoteResourcePolicyType.parse(
                    policyType
                )
            val whitelistDirectives = node.get("whitelistDirectives")

            // An absent key gives an empty list, and any element that is not an object, such as a
            // bare string, stops parsing with IOException.
            val parsedWhitelistDirectives =
                if (whitelistDirectives == null) emptyList() else whitelistDirectives.map { value ->
                    when (value) {
                        is ObjectNode -> {
                            EpubRemoteResourceWhitelistDirective.parse(value)
                        }
                        else -> throw IOException("JsonParser: Expected an object when parsing EpubRemoteResourceWhitelistDirective. Actual: $value")
                    }
                }
            return EpubRemoteResourceOptions(parsedPolicyType, parsedWhitelistDirectives)
        }
    }
}
