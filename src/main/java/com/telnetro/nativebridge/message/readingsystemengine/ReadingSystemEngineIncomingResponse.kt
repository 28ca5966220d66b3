/*
 * Models the engine's replies to load requests, for EPUB, EPUB with a resource provider, and PDF,
 * as a sealed hierarchy of immutable messages. The companion parse reads "type" from the node and
 * hands the same node to the matching subclass parser. That parser checks that every property is
 * present and has the right shape, and throws IOException otherwise. Each subclass's serialize
 * calls the base serializer and then writes its properties into an object the caller has already
 * opened. Nested values get explicit start and end markers, because their own writers emit fields
 * only. Every property a subclass writes is one its parser requires.
 */
package com.telnetro.nativebridge.message.readingsystemengine

import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.readingsystem.base.ReaderPublicationData
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException
import xml.encryption.XmlEncryptionEntry
import app.epub.EpubPublicationData
import app.pdf.PdfPublicationData

/**
 * Each subclass fixes its own type string through this constructor, so the base class carries no
 * payload of its own.
 */
internal sealed class ReadingSystemEngineIncomingResponse(type: String) : NativeBridgeMessage(type = type) {
    internal class LoadEpub(
        val readerPublication: ReaderPublicationData,
        val publication: EpubPublicationData,
        val publicationId: Int,
    ) : ReadingSystemEngineIncomingResponse(type = "IReadingSystemEngineLoadEpubResponse") {
        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): LoadEpub {
                // Both object properties follow one rule: an absent key throws the 'missing'
                // error, while a present non-object, JSON null included, throws the 'expected an
                // object' error.
                val readerPublication = node.get("readerPublication")?.let {
                    it as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing ReaderPublicationData. Actual: $it")
                    ReaderPublicationData.parse(it)
                } ?: throw IOException("JsonParser: Property missing when parsing LoadEpub: 'readerPublication'")
                val publication = node.get("publication")?.let {
                    it as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing EpubPublicationData. Actual: $it")
                    EpubPublicationData.parse(it)
                } ?: throw IOException("JsonParser: Property missing when parsing LoadEpub: 'publication'")
                // asInt does not check the type, so a present null or non-numeric value yields 0
                // rather than an error, and a numeric string such as "7" yields 7.
                val publicationId = node.get("publicationId")?.asInt()
                    ?: throw IOException("JsonParser: Property missing when parsing LoadEpub: 'publicationId'")
                // Properties are read in a fixed order and the first failure stops parsing, so a
                // node lacking both readerPublication and publicationId reports only
                // readerPublication.
                return LoadEpub(readerPublication = readerPublication, publication = publication, publicationId = publicationId)
            }
        }

        /**
         * Output order matches parse order (readerPublication, publication, publicationId), after
         * whatever the base serializer writes.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator = generator)
            generator.writeFieldName("readerPublication")
            generator.writeStartObject()
            // ReaderPublicationData uses serialize and EpubPublicationData uses writeTo, but both
            // write fields only, hence the explicit braces around each.
            this.readerPublication.serialize(generator)
            generator.writeEndObject()
            generator.writeFieldName("publication")
            generator.writeStartObject()
            this.publication.writeTo(generator)
            generator.writeEndObject()
            generator.writeFieldName("publicationId")
            generator.writeNumber(this.publicationId)
        }
    }

    /**
     * Same as LoadEpub plus the XML encryption entries, a list that is never null but may be
     * empty.
     */
    internal class LoadEpubWithResourceProvider(
        val readerPublication: ReaderPublicationData,
        val publication: EpubPublicationData,
        val publicationId: Int,
        val xmlEncryptionEntries: List<XmlEncryptionEntry>,
    ) : ReadingSystemEngineIncomingResponse(type = "IReadingSystemEngineLoadEpubWithResourceProviderResponse") {
        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): LoadEpubWithResourceProvider {
                val readerPublication = node.get("readerPublication")?.let {
                    it as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing ReaderPublicationData. Actual: $it")
                    ReaderPublicationData.parse(it)
                } ?: throw IOException("JsonParser: Property missing when parsing LoadEpubWithResourceProvider: 'readerPublication'")
                val publication = node.get("publication")?.let {
                    it as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing EpubPublicationData. Actual: $it")
                    EpubPublicationData.parse(it)
                } ?: throw IOException("JsonParser: Property missing when parsing LoadEpubWithResourceProvider: 'publication'")
                val publicationId = node.get("publicationId")?.asInt()
                    ?: throw IOException("JsonParser: Property missing when parsing LoadEpubWithResourceProvider: 'publicationId'")
                // Unlike resourceManifest in NativeResourceProviderOptions, an explicit JSON null
                // does not give null here. Mapping over a null node gives an empty list, so null
                // reads back as no entries.
                val xmlEncryptionEntries = node.get("xmlEncryptionEntries")?.let {
                    // An array with an element that is not an object, such as [{}, 3], throws on
                    // the 3 before XmlEncryptionEntry.parse sees it. If the property is an object
                    // rather than an array, its values are iterated instead.
                    it.map { element ->
                        element as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing XmlEncryptionEntry. Actual: $element")
                        XmlEncryptionEntry.parse(element)
                    }
                } ?: throw IOException("JsonParser: Property missing when parsing LoadEpubWithResourceProvider: 'xmlEncryptionEntries'")
                return LoadEpubWithResourceProvider(readerPublication = readerPublication, publication = publication, publicationId = publicationId, xmlEncryptionEntries = xmlEncryptionEntries)
            }
        }

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator = generator)
            generator.writeFieldName("readerPublication")
            generator.writeStartObject()
            this.readerPublication.serialize(generator)
            generator.writeEndObject()
            generator.writeFieldName("publication")
            generator.writeStartObject()
            this.publication.writeTo(generator)
            generator.writeEndObject()
            generator.writeFieldName("publicationId")
            generator.writeNumber(this.publicationId)
            // The array is always written, even when empty, so an input of "xmlEncryptionEntries":
            // null comes back out as [].
            generator.writeFieldName("xmlEncryptionEntries")
            generator.writeStartArray()
            this.xmlEncryptionEntries.forEach {
                generator.writeStartObject()
                // XmlEncryptionEntry writes its fields through writeJson rather than writeTo, and
                // the braces come from here.
                it.writeJson(generator)
                generator.writeEndObject()
            }
            generator.writeEndArray()
        }
    }

    /**
     * Same shape as LoadEpub but carries PdfPublicationData, and its parser follows the same
     * presence and shape rules.
     */
    internal class LoadPdf(
        val readerPublication: ReaderPublicationData,
        val publication: PdfPublicationData,
        val publicationId: Int,
    ) : ReadingSystemEngineIncomingResponse(type = "IReadingSystemEngineLoadPdfResponse") {
        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): LoadPdf {
                val readerPublication = node.get("readerPublication")?.let {
                    it as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing ReaderPublicationData. Actual: $it")
                    ReaderPublicationData.parse(it)
                } ?: throw IOException("JsonParser: Property missing when parsing LoadPdf: 'readerPublication'")
                val publication = node.get("publication")?.let {
                    it as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing PdfPublicationData. Actual: $it")
                    PdfPublicationData.parse(it)
                } ?: throw IOException("JsonParser: Property missing when parsing LoadPdf: 'publication'")
                val publicationId = node.get("publicationId")?.asInt()
                    ?: throw IOException("JsonParser: Property missing when parsing LoadPdf: 'publicationId'")
                return LoadPdf(readerPublication = readerPublication, publication = publication, publicationId = publicationId)
            }
        }

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator = generator)
            generator.writeFieldName("readerPublication")
            generator.writeStartObject()
            this.readerPublication.serialize(generator)
            generator.writeEndObject()
            generator.writeFieldName("publication")
            generator.writeStartObject()
            // PdfPublicationData also writes fields only, so this method supplies its braces.
            this.publication.writeTo(generator)
            generator.writeEndObject()
            generator.writeFieldName("publicationId")
            generator.writeNumber(this.publicationId)
        }
    }

    /**
     * Adds nothing to the base serializer, and each subclass override calls through here.
     */
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator = generator)
    }

    companion object {
        /**
         * Parses a message of any subclass, chosen by its "type" string.
         */
        @Throws(IOException::class)
        fun parse(node: ObjectNode): ReadingSystemEngineIncomingResponse {
            // Dispatch is by exact string match, so a missing "type", or a value such as
            // "IReadingSystemEngineLoadEpub" without the suffix, falls to the error branch.
            return when (val type = node.get("type")?.asText()) {
                "IReadingSystemEngineLoadEpubResponse" -> LoadEpub.parse(node)
                "IReadingSystemEngineLoadEpubWithResourceProviderResponse" -> LoadEpubWithResourceProvider.parse(node)
                "IReadingSystemEngineLoadPdfResponse" -> LoadPdf.parse(node)
                else -> throw IOException("JsonParser: Unexpected type when parsing ReadingSystemEngineIncomingResponse: '$type'")
            }
        }
    }
}
