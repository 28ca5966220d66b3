/*
 * Jackson JSON round-trip for zip archive information. serialize wraps writeJson's three fields in
 * one object. deserialize parses the bytes to a tree, and fromJson rebuilds the value from it.
 * Both directions use the fixed names "dataChunkDescriptors", "signature" and "zipEntries", and
 * each list element and the signature is its own object. ByteRange, ZipArchiveSignature and
 * ZipEntry write and read their own fields inside objects opened here.
 */
package app.zip

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ObjectNode

import java.io.ByteArrayOutputStream
import java.io.IOException

import app.resource.ByteRange

/** Information about an embedded zip archive. */
data class ZipArchiveInformation internal constructor(
    /** A list of chunk descriptions that describe the zip archive stream within the file. */
    val dataChunkDescriptors: List<ByteRange>,

    /** A signature that can be used to identify the zip archive stream within the file. */
    val signature: ZipArchiveSignature,

    /** A list of entries of the zip archive. */
    val zipEntries: List<ZipEntry>

) {
    /**
     * Writes fields only, so the caller must have an object open; empty lists become [].
     */
    @Throws(IOException::class)
    internal fun writeJson(generator: JsonGenerator) {
        generator.writeFieldName("dataChunkDescriptors")
        generator.writeStartArray()
        for (dataChunkDescriptor in dataChunkDescriptors) {
            generator.writeStartObject()
            // writeTo emits only fields, so the object braces are written around it here.
            dataChunkDescriptor.writeTo(generator)
            generator.writeEndObject()
        }
        generator.writeEndArray()
        generator.writeFieldName("signature")
        generator.writeStartObject()
        signature.writeJson(generator)
        generator.writeEndObject()
        generator.writeFieldName("zipEntries")
        generator.writeStartArray()
        for (zipEntry in zipEntries) {
            generator.writeStartObject()
            zipEntry.writeTo(generator)
            generator.writeEndObject()
        }
        generator.writeEndArray()
    }

    /**
     * The information as the UTF-8 bytes of its JSON object, which [deserialize] reads back.
     */
    @Throws(IOException::class)
    fun serialize(): ByteArray {
        val out = ByteArrayOutputStream()
        // use closes the generator, which flushes its buffered output into out before toByteArray
        // reads it.
        ObjectMapper().factory.createGenerator(out).use { generator ->
            generator.writeStartObject()
            writeJson(generator)
            generator.writeEndObject()
        }
        return out.toByteArray()
    }

    companion object {
        /**
         * Reads the bytes [serialize] wrote; anything but a JSON object throws.
         */
        @Throws(IOException::class)
        fun deserialize(bytes: ByteArray): ZipArchiveInformation {
            // A root that is not an object fails the cast and becomes an IOException; malformed
            // JSON makes readTree throw.
            val node = ObjectMapper().readTree(bytes) as? ObjectNode
                ?: throw IOException("JsonParser: Expected an object when parsing ZipArchiveInformation")
            return fromJson(node)
        }


        @Throws(IOException::class)
        internal fun fromJson(node: ObjectNode): ZipArchiveInformation {
            // node[...] is null only when the key is absent; a present value that is not an array
            // is iterated as having no elements.
            val rawDataChunkDescriptors = node["dataChunkDescriptors"]
                ?: throw IOException("JsonParser: Property missing when parsing ZipArchiveInformation: 'dataChunkDescriptors'")
            val dataChunkDescriptors = mutableListOf<ByteRange>()
            for (rawDataChunkDescriptor in rawDataChunkDescriptors) {
                when {
                    // The first element that is not an object aborts the whole parse.
                    rawDataChunkDescriptor is ObjectNode -> dataChunkDescriptors.add(ByteRange.parse(rawDataChunkDescriptor))
                    else -> throw IOException("JsonParser: Expected an object when parsing ByteRange. Actual: $rawDataChunkDescriptor")
                }
            }

            val rawSignature = node["signature"]
                ?: throw IOException("JsonParser: Property missing when parsing ZipArchiveInformation: 'signature'")
            val signature: ZipArchiveSignature =
                when (rawSignature) {
                    is ObjectNode -> ZipArchiveSignature.fromJson(rawSignature)
                    else -> throw IOException("JsonParser: Expected an object when parsing ZipArchiveSignature. Actual: $rawSignature")
                }

            val rawZipEntries = node["zipEntries"]
                ?: throw IOException("JsonParser: Property missing when parsing ZipArchiveInformation: 'zipEntries'")
            val zipEntries = mutableListOf<ZipEntry>()
            for (rawZipEntry in rawZipEntries) {
                when {
                    rawZipEntry is ObjectNode -> zipEntries.add(ZipEntry.parse(rawZipEntry))
                    else -> throw IOException("JsonParser: Expected an object when parsing ZipEntry. Actual: $rawZipEntry")
                }
            }

            // The mutable lists built here are handed over as read-only List values.
            return ZipArchiveInformation(dataChunkDescriptors, signature, zipEntries)
        }
    }
}
