/*
 * Models notifications that arrive from the reading system engine as a sealed hierarchy whose
 * single subclass carries license event data. The companion parse reads the "type" string and
 * hands the same node to the matching subclass parser, which reads the rest. Serialization goes
 * the other way: the subclass calls the base serializer and then writes its own fields.
 */
package com.telnetro.nativebridge.message.readingsystemengine

import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.readingsystem.base.LicenseEngineEventData
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

internal sealed class ReadingSystemEngineIncomingNotification(type: String) : NativeBridgeMessage(type = type) {
    internal class LicenseEvent(
        val licenseEvent: LicenseEngineEventData,
    ) : ReadingSystemEngineIncomingNotification(type = "IReadingSystemEngineLicenseEventNotification") {
        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): LicenseEvent {
                // An absent key throws the 'missing' error, while a present non-object, JSON null
                // included, throws the 'expected an object' error.
                val licenseEvent = node.get("licenseEvent")?.let {
                    it as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing LicenseEngineEventData. Actual: $it")
                    LicenseEngineEventData.parse(it)
                } ?: throw IOException("JsonParser: Property missing when parsing LicenseEvent: 'licenseEvent'")
                return LicenseEvent(licenseEvent = licenseEvent)
            }
        }

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator = generator)
            generator.writeFieldName("licenseEvent")
            // LicenseEngineEventData writes fields only, so this method supplies the enclosing
            // braces.
            generator.writeStartObject()
            this.licenseEvent.serialize(generator)
            generator.writeEndObject()
        }
    }

    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator = generator)
    }

    companion object {
        /**
         * Parses a message of any subclass, chosen by its "type" string.
         */
        @Throws(IOException::class)
        fun parse(node: ObjectNode): ReadingSystemEngineIncomingNotification {
            // An absent "type" gives a null subject, which is reported as 'null' in the error, as
            // is any unknown string.
            return when (val type = node.get("type")?.asText()) {
                "IReadingSystemEngineLicenseEventNotification" -> LicenseEvent.parse(node)
                else -> throw IOException("JsonParser: Unexpected type when parsing ReadingSystemEngineIncomingNotification: '$type'")
            }
        }
    }
}
