/*
 * Maps the console log levels to and from their lowercase wire strings, writing the string on
 * serialize and looking it up on parse.
 */
package com.telnetro.nativebridge.message.console

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode

import java.io.IOException

enum class ConsoleNotificationLogType(val value: String) {
    LOG("log"),
    ERROR("error"),
    WARN("warn"),
    INFO("info"),
    DEBUG("debug"),
    ONERROR("onerror");

    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeString(this.value)
    }

    companion object {
        /**
         * Built once on first use from every constant's value. Lookups are case-sensitive, so
         * "LOG", or a number such as 5 (read as "5"), finds no entry and makes parse throw.
         */
        private val valueMapper: Map<String, ConsoleNotificationLogType> by lazy {
            val mapper = HashMap<String, ConsoleNotificationLogType>()
            values().forEach {
                mapper[it.value] = it
            }
            return@lazy mapper
        }

        @Throws(IOException::class)
        fun parse(node: JsonNode): ConsoleNotificationLogType {
            return valueMapper[node.asText()]
                ?: throw IOException("JsonParser: Unexpected enum value for ConsoleNotificationLogType: '${node}'")
        }
    }
}
