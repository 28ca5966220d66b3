/*
 * Defines the three load requests and converts each to and from JSON. Each subclass passes its
 * type string to the base class and calls the base serializer first. It then writes its own fields
 * flat, wrapping each options value in a named object through writeObject. Each companion parse
 * looks fields up by name, so JSON field order does not matter, and hands nested objects to the
 * option types' own parse methods. A missing property, or a non-object where an object belongs,
 * ends parsing with an IOException naming the request and the field.
 */
package com.telnetro.nativebridge.message.readingsystemengine

import app.zip.ZipResourceProviderOptions
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.readingsystem.base.ReadingSessionOptions
import com.telnetro.readingsystem.formatadapter.epub.EpubReaderPublicationOptions
import com.telnetro.readingsystem.formatadapter.pdf.PdfReaderPublicationOptions
import pdf.PdfPublicationOptions
import java.io.IOException

/**
 * Load requests sent over the native bridge. The engine reads the publication's bytes back
 * through RANDOM_ACCESS_DATA_SOURCE, using publicationId as the source id, or its resources
 * through the native resource provider.
 */
internal sealed class ReadingSystemEngineOutgoingRequest(type: String) : NativeBridgeMessage(type = type) {
    /**
     * Carries an id and a byte length. encryptionMethodNames is written as a JSON array in list
     * order, so an empty list still yields [] rather than being left out.
     */
    internal class LoadEpub(
        val publicationId: Int,
        val size: Long,
        val encryptionMethodNames: List<String>,
        val readerPublicationOptions: EpubReaderPublicationOptions,
        val readingSessionOptions: ReadingSessionOptions,
        val zipResourceProviderOptions: ZipResourceProviderOptions,
    ) : ReadingSystemEngineOutgoingRequest(type = "IReadingSystemEngineLoadEpubRequest") {
        /**
         * For publicationId 7, size 1048576 and names ["a"] this writes
         * "publicationId":7,"size":1048576,"encryptionMethodNames":["a"] and then three named
         * objects, all after the base message's output, inside an object the caller has already
         * opened.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator = generator)
            generator.writeFieldName("publicationId")
            generator.writeNumber(publicationId)
            generator.writeFieldName("size")
            generator.writeNumber(size)
            generator.writeFieldName("encryptionMethodNames")
            generator.writeStartArray()
            encryptionMethodNames.forEach { generator.writeString(it) }
            generator.writeEndArray()
            writeObject(generator, "readerPublicationOptions") { readerPublicationOptions.serialize(it) }
            writeObject(generator, "readingSessionOptions") { readingSessionOptions.serialize(it) }
            // zipResourceProviderOptions is written with writeTo rather than serialize, but it too
            // must write fields only, since writeObject supplies the braces.
            writeObject(generator, "zipResourceProviderOptions") { zipResourceProviderOptions.writeTo(it) }
        }

        companion object {
            /**
             * A publicationId or size that is JSON null or non-numeric is not rejected: asInt and
             * asLong turn it into 0, while numeric text such as "12" is read as 12.
             */
            @Throws(IOException::class)
            fun parse(node: ObjectNode): LoadEpub {
                val owner = "LoadEpub"
                // encryptionMethodNames maps over the node's children: an array gives its
                // elements' text, a string or number gives an empty list because scalar nodes have
                // no children, and an object gives its values.
                return LoadEpub(
                    publicationId = required(node, owner, "publicationId").asInt(),
                    size = required(node, owner, "size").asLong(),
                    encryptionMethodNames = required(node, owner, "encryptionMethodNames").map { it.asText() },
                    readerPublicationOptions = EpubReaderPublicationOptions.parse(requiredObject(node, owner, "readerPublicationOptions")),
                    readingSessionOptions = ReadingSessionOptions.parse(requiredObject(node, owner, "readingSessionOptions")),
                    zipResourceProviderOptions = ZipResourceProviderOptions.parse(requiredObject(node, owner, "zipResourceProviderOptions")),
                )
            }
        }
    }

    /**
     * Shares the id and size header with LoadEpub but has no encryption names; instead it carries
     * two PDF option objects, one from the pdf module and one from the reader format adapter.
     */
    internal class LoadPdf(
        val publicationId: Int,
        val size: Long,
        val readingSessionOptions: ReadingSessionOptions,
        val publicationOptions: PdfPublicationOptions,
        val readerPublicationOptions: PdfReaderPublicationOptions,
    ) : ReadingSystemEngineOutgoingRequest(type = "IReadingSystemEngineLoadPdfRequest") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator = generator)
            generator.writeFieldName("publicationId")
            generator.writeNumber(publicationId)
            generator.writeFieldName("size")
            generator.writeNumber(size)
            writeObject(generator, "readingSessionOptions") { readingSessionOptions.serialize(it) }
            writeObject(generator, "publicationOptions") { publicationOptions.serialize(it) }
            writeObject(generator, "readerPublicationOptions") { readerPublicationOptions.serialize(it) }
        }

        companion object {
            /**
             * A missing publicationOptions fails with "Property missing when parsing LoadPdf:
             * 'publicationOptions'", while one that holds a string passes the presence check and
             * fails the object check instead.
             */
            @Throws(IOException::class)
            fun parse(node: ObjectNode): LoadPdf {
                val owner = "LoadPdf"
                return LoadPdf(
                    publicationId = required(node, owner, "publicationId").asInt(),
                    size = required(node, owner, "size").asLong(),
                    readingSessionOptions = ReadingSessionOptions.parse(requiredObject(node, owner, "readingSessionOptions")),
                    publicationOptions = PdfPublicationOptions.parse(requiredObject(node, owner, "publicationOptions")),
                    readerPublicationOptions = PdfReaderPublicationOptions.parse(requiredObject(node, owner, "readerPublicationOptions")),
                )
            }
        }
    }

    /**
     * Loads an EPUB whose resources the engine fetches from the native resource provider, which
     * resourceProviderOptions describes; with preloadResources false it fetches each when needed.
     */
    internal class LoadEpubWithResourceProvider(
        val readerPublicationOptions: EpubReaderPublicationOptions,
        val readingSessionOptions: ReadingSessionOptions,
        val resourceProviderOptions: NativeResourceProviderOptions,
        val hashSignature: String,
        val preloadResources: Boolean,
    ) : ReadingSystemEngineOutgoingRequest(type = "IReadingSystemEngineLoadEpubWithResourceProviderRequest") {
        /**
         * Unlike the other two requests it writes no publicationId or size: three nested objects
         * come first, then hashSignature as a string and preloadResources as a boolean.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator = generator)
            writeObject(generator, "readerPublicationOptions") { readerPublicationOptions.serialize(it) }
            writeObject(generator, "readingSessionOptions") { readingSessionOptions.serialize(it) }
            writeObject(generator, "resourceProviderOptions") { resourceProviderOptions.serialize(it) }
            generator.writeFieldName("hashSignature")
            generator.writeString(hashSignature)
            generator.writeFieldName("preloadResources")
            generator.writeBoolean(preloadResources)
        }

        companion object {
            /**
             * asText accepts any node kind, so a hashSignature of 42 becomes "42". asBoolean gives
             * true for true, the text "true" or a non-zero number, and false otherwise, including
             * for JSON null.
             */
            @Throws(IOException::class)
            fun parse(node: ObjectNode): LoadEpubWithResourceProvider {
                val owner = "LoadEpubWithResourceProvider"
                return LoadEpubWithResourceProvider(
                    readerPublicationOptions = EpubReaderPublicationOptions.parse(requiredObject(node, owner, "readerPublicationOptions")),
                    readingSessionOptions = ReadingSessionOptions.parse(requiredObject(node, owner, "readingSessionOptions")),
                    resourceProviderOptions = NativeResourceProviderOptions.parse(requiredObject(node, owner, "resourceProviderOptions")),
                    hashSignature = required(node, owner, "hashSignature").asText(),
                    preloadResources = required(node, owner, "preloadResources").asBoolean(),
                )
            }
        }
    }

    private companion object {
        /**
         * Nested serializers write fields only, so the object is opened and closed here.
         */
        fun writeObject(generator: JsonGenerator, name: String, fields: (JsonGenerator) -> Unit) {
            generator.writeFieldName(name)
            generator.writeStartObject()
            fields(generator)
            generator.writeEndObject()
        }

        /**
         * Only an absent key fails here. A key present with JSON null yields a NullNode, which
         * passes and is left to the caller's asInt, asText or object check.
         */
        @Throws(IOException::class)
        fun required(node: ObjectNode, owner: String, name: String) =
            node.get(name) ?: throw IOException("JsonParser: Property missing when parsing $owner: '$name'")

        /**
         * Goes through required first, so an absent field gives the "Property missing" message and
         * a present non-object gives the "Expected an object" message with the node's JSON text,
         * e.g. Actual: "x".
         */
        @Throws(IOException::class)
        fun requiredObject(node: ObjectNode, owner: String, name: String): ObjectNode = required(node, owner, name).let {
            it as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing $owner.$name. Actual: $it")
        }
    }
}
