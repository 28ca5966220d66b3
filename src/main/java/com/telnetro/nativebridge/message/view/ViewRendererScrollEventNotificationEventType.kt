package com.telnetro.nativebridge.message.view

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

/**
 * What a renderer scroll notification reports: scrolling started or was canceled (its end has a notification of its own).
 */
enum class ViewRendererScrollEventNotificationEventType(val value: String) {
    STARTED("STARTED"),
    CANCELED("CANCELED");

    fun serialize(generator: JsonGenerator) {
        generator.writeString(value)
    }

    companion object {
        /**
         * Built on first parse; each wire string maps to exactly one constant.
         */
        private val valueMapper: Map<String, ViewRendererScrollEventNotificationEventType> by lazy {
            values().associateBy { it.value }
        }

        @Throws(IOException::class)
        fun parse(node: JsonNode): ViewRendererScrollEventNotificationEventType {
            // Only an exact, case-sensitive match on the node's text is accepted; any other text
            // throws IOException quoting the node.
            return valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for ViewRendererScrollEventNotificationEventType: '$node'")
        }
    }
}
