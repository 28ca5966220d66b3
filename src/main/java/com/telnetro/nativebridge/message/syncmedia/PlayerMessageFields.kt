package com.telnetro.nativebridge.message.syncmedia

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Reads the fields of a sync media player message, failing like the sibling parsers when one is
 * missing or not an object; [writeObject] writes a nested object field.
 */
internal class PlayerMessageFields(private val node: ObjectNode, private val messageName: String) {
    fun get(name: String): JsonNode =
        node.get(name) ?: throw IOException("JsonParser: Property missing when parsing $messageName: '$name'")

    fun obj(name: String): ObjectNode = get(name).let {
        it as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing $messageName.$name. Actual: $it")
    }

    fun objOrNull(name: String): ObjectNode? = if (node.get(name)?.isNull != false) null else obj(name)

    companion object {
        inline fun writeObject(generator: JsonGenerator, name: String, fields: () -> Unit) {
            generator.writeFieldName(name)
            generator.writeStartObject()
            fields()
            generator.writeEndObject()
        }
    }
}
