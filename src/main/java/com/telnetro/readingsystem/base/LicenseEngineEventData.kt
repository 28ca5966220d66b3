/*
 * Carries a license engine event's publication token, optional reason and user token on top of the
 * shared engine event fields, and moves it to and from JSON. serialize appends the three own
 * fields after the inherited ones, and parse reads them back from an ObjectNode. The two methods
 * must agree on property names and on how a missing reason is written.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/** Contains information about an event emitted by the license engine. */
class LicenseEngineEventData(_objectType: EngineEventDataObjectType = EngineEventDataObjectType.LICENSE_ENGINE_EVENT, _type: EngineEventDataType, val publicationToken: String, val reason: String?, val userToken: String) : EngineEventData(_objectType, _type) {
    override fun serialize(generator: JsonGenerator) {
        // Calling super first places the inherited fields before publicationToken, reason and
        // userToken.
        super.serialize(generator)
        generator.writeFieldName("publicationToken")
        generator.writeString(this.publicationToken)
        if (this.reason != null) {
            generator.writeFieldName("reason")
            generator.writeString(this.reason)
        } else {
            // A null reason is still written as an explicit JSON null, because parse rejects a
            // node that lacks the reason key.
            generator.writeNullField("reason")
        }
        generator.writeFieldName("userToken")
        generator.writeString(this.userToken)
    }

    companion object {
        fun parse(node: ObjectNode): LicenseEngineEventData {
            // objectType is the only optional property; when it is absent it falls back to the
            // same default as the constructor.
            val objectType = if (node.has("objectType")) {
                EngineEventDataObjectType.parse(node.get("objectType"))
            } else {
                EngineEventDataObjectType.LICENSE_ENGINE_EVENT
            }

            val type = if (node.has("type")) {
                EngineEventDataType.parse(node.get("type"))
            } else {
                throw IOException("JsonParser: Property missing when parsing LicenseEngineEventData: 'type'")
            }

            val publicationToken = if (node.has("publicationToken")) {
                // asText does not require a string node; a number such as 42 is read as its text
                // form "42".
                node.get("publicationToken").asText()
            } else {
                throw IOException("JsonParser: Property missing when parsing LicenseEngineEventData: 'publicationToken'")
            }

            // The key is mandatory but its value may be null: {"reason": null} yields null, while
            // omitting the key throws.
            val reason = if (node.has("reason")) {
                val nullNode = node.get("reason")
                if (nullNode.isNull) {
                    null
                } else {
                    nullNode.asText()
                }
            } else {
                throw IOException("JsonParser: Property missing when parsing LicenseEngineEventData: 'reason'")
            }

            val userToken = if (node.has("userToken")) {
                node.get("userToken").asText()
            } else {
                throw IOException("JsonParser: Property missing when parsing LicenseEngineEventData: 'userToken'")
            }

            return LicenseEngineEventData(objectType, type, publicationToken, reason, userToken)
        }
    }
}
