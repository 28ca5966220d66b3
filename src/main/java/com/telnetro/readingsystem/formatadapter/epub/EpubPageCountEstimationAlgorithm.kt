/*
 * Models the choice of page count estimation method as a sealed hierarchy in which FileSize
 * carries only its type and Character also carries its options. Each subclass writes the "type"
 * field through the base serialize and then any fields of its own, all inside an object the caller
 * opens and closes. Each subclass's parse builds that subclass from its object node.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

sealed class EpubPageCountEstimationAlgorithm(val type: EpubPageCountEstimationAlgorithmType) {
    class FileSize: EpubPageCountEstimationAlgorithm(EpubPageCountEstimationAlgorithmType.FILE_SIZE) {
        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
        }

        companion object {
            fun parse(node: ObjectNode): FileSize {
                // The node is not read, so any fields in it are ignored.
                return FileSize()
            }
        }
    }

    class Character(
        val options: EpubCharacterPageCountEstimationOptions = EpubCharacterPageCountEstimationOptions()
    ): EpubPageCountEstimationAlgorithm(EpubPageCountEstimationAlgorithmType.CHARACTERS) {
        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): Character {
                // A missing key gives default options, but an explicit JSON null is a node that is
                // not an ObjectNode, so it throws.
                val options = node["options"]?.let {
                    if (it !is ObjectNode) {
                        throw IOException("JsonParser: Expected an object when parsing EpubCharacterPageCountEstimationOptions. Actual: $it")
                    }
                    EpubCharacterPageCountEstimationOptions.parse(it)
                } ?: EpubCharacterPageCountEstimationOptions()

                return Character(
                    options
                )
            }
        }

        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("options")
            generator.writeStartObject()
            options.serialize(generator)
            generator.writeEndObject()
        }
    }

    @Throws(IOException::class)
    open fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("type")
        type.serialize(generator)
    }
}
