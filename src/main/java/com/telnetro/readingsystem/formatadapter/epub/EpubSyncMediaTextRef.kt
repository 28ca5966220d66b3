/*
 * Points at one text object in the synchronized-media structure by a path of container indices, a
 * node index, an object index and a selector string. It converts this reference to and from JSON.
 * serialize lets the base class write its fields first and then adds its own into the same object,
 * which the caller opens and closes. parse reads back only this class's four keys.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.telnetro.readingsystem.base.SyncMediaObjectRef
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

class EpubSyncMediaTextRef(
    val moContainerPath: List<Int>,
    val moNodeIndex: Int,
    val objectIndex: Int,
    val selector: String,
) : SyncMediaObjectRef("MO_TEXT") {
    override fun serialize(generator: JsonGenerator) {
        // Base fields come first, written into the same open object as the fields below.
        super.serialize(generator)
        generator.writeFieldName("moContainerPath")
        generator.writeStartArray()
        for (value in moContainerPath) {
            generator.writeNumber(value)
        }
        generator.writeEndArray()
        generator.writeFieldName("moNodeIndex")
        generator.writeNumber(moNodeIndex)
        generator.writeFieldName("objectIndex")
        generator.writeNumber(objectIndex)
        generator.writeFieldName("selector")
        generator.writeString(selector)
    }

    companion object {
        /**
         * All four keys are required, and a missing one throws IOException. Values are converted
         * leniently: asInt gives 0 for a value such as "abc", and an empty moContainerPath array
         * gives an empty list.
         */
        fun parse(node: ObjectNode): EpubSyncMediaTextRef {
            val moContainerPath =
                node.get("moContainerPath") ?: throw IOException("JsonParser: Property missing when parsing EpubSyncMediaTextRef: \'moContainerPath\'")
            val parsedMoContainerPath = moContainerPath.map { value -> value.asInt() }
            val moNodeIndex =
                node.get("moNodeIndex") ?: throw IOException("JsonParser: Property missing when parsing EpubSyncMediaTextRef: \'moNodeIndex\'")
            val parsedMoNodeIndex = moNodeIndex.asInt()
            val objectIndex =
                node.get("objectIndex") ?: throw IOException("JsonParser: Property missing when parsing EpubSyncMediaTextRef: \'objectIndex\'")
            val parsedObjectIndex = objectIndex.asInt()
            val selector = node.get("selector") ?: throw IOException("JsonParser: Property missing when parsing EpubSyncMediaTextRef: \'selector\'")
            val parsedSelector = selector.asText()
            return EpubSyncMediaTextRef(parsedMoContainerPath, parsedMoNodeIndex, parsedObjectIndex, parsedSelector)
        }
    }
}
