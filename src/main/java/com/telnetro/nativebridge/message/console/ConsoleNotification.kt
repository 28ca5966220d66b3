/*
 * Carries one console log entry across the native bridge as JSON: serialize appends its fields to
 * an object the caller has already opened, and parse rebuilds an instance from a parsed object
 * node. The log type and message are required and always written, while stack and url are written
 * only when non-null and read only when their keys are present.
 */
package com.telnetro.nativebridge.message.console

import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode

import java.io.IOException

class ConsoleNotification(
    val logType: ConsoleNotificationLogType,
    val message: String,
    val stack: String? = null,
    val url: String? = null
) : NativeBridgeMessage("IConsoleNotification") {

    /**
     * Fields are written after the base class's output, so the generator must already be inside an
     * open object, since Jackson's writeFieldName fails otherwise.
     */
    @Throws(IOException::class)
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
        generator.writeFieldName("logType")
        logType.serialize(generator)
        generator.writeFieldName("message")
        generator.writeString(message)
        stack?.apply {
            generator.writeFieldName("stack")
            generator.writeString(this)
        }
        url?.apply {
            generator.writeFieldName("url")
            generator.writeString(this)
        }
    }

    companion object  {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): ConsoleNotification {
            // logType is checked before message, so when both keys are missing the error names
            // logType.
            node.get("logType")?.let {
                val logType = ConsoleNotificationLogType.parse(it)

                node.get("message")?.let {
                    val message = it.asText()

                    // An absent key leaves stack null, but a key holding JSON null still yields a
                    // non-null string from asText.
                    var stack: String? = null
                    node.get("stack")?.let {
                        stack = it.asText()
                    }

                    var url: String? = null
                    node.get("url")?.let {
                        url = it.asText()
                    }

                    return ConsoleNotification(logType, message, stack, url)
                } ?: throw IOException("JsonParser: Property missing when parsing ConsoleNotification: 'message'")
            } ?: throw IOException("JsonParser: Property missing when parsing ConsoleNotification: 'logType'")
        }
    }
}
