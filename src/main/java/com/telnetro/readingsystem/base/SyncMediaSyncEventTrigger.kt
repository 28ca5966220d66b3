package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

/**
 * Each constant's wire string equals its name; parse looks up the value, so renaming a constant
 * while keeping its value changes nothing on the wire.
 */
enum class SyncMediaSyncEventTrigger(val value: String) {
    READER_VIEW_SCROLL("READER_VIEW_SCROLL"),
    READER_VIEW_NAVIGATION("READER_VIEW_NAVIGATION"),
    SYNC_MEDIA_SEEK("SYNC_MEDIA_SEEK"),
    SYNC_MEDIA_PLAYBACK("SYNC_MEDIA_PLAYBACK");

    fun serialize(generator: JsonGenerator) {
        generator.writeString(value)
    }

    companion object {
        /**
         * Built lazily once from values(); if two constants shared a value, the later one would
         * win.
         */
        private val valueMapper: Map<String, SyncMediaSyncEventTrigger> by lazy {
            val mapper = HashMap<String, SyncMediaSyncEventTrigger>()
            for (enumValue in values()) {
                mapper[enumValue.value] = enumValue
            }
            mapper
        }

        /**
         * Matches the exact text of the node; an unknown or differently-cased string throws
         * IOException.
         */
        fun parse(node: JsonNode): SyncMediaSyncEventTrigger {
            return valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for SyncMediaSyncEventTrigger: '${node}'")
        }
    }
}
