/*
 * Maps the three wait behaviours to and from JSON strings. parse looks the node's text up in a map
 * keyed by each constant's value, built once on first use, and throws IOException for anything
 * unknown. serialize writes only the value string, so inside an object the caller writes the field
 * name first.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

enum class SyncMediaReaderViewSynchronizationWaitBehavior(val value: String) {
    // START ENUM_VALUES
    WAIT_OUTSIDE_ADJACENT("WAIT_OUTSIDE_ADJACENT"),

    WAIT_OUTSIDE_VISIBLE("WAIT_OUTSIDE_VISIBLE"),

    /**
        Never wait
     */
    DONT_WAIT("DONT_WAIT")
    // END ENUM_VALUES

    ;companion object {
        private val valueMapper: Map<String, SyncMediaReaderViewSynchronizationWaitBehavior> by lazy {
            val map = HashMap<String, SyncMediaReaderViewSynchronizationWaitBehavior>()
            values().forEach { enumValue ->
                map[enumValue.value] = enumValue
            }
            map
        }

        @Throws(IOException::class)
        fun parse(node: JsonNode): SyncMediaReaderViewSynchronizationWaitBehavior {
            // The lookup is exact and case-sensitive: "dont_wait" throws.
            return valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for SyncMediaReaderViewSynchronizationWaitBehavior: '$node'")
        }
    }

    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeString(this.value)
    }

}
