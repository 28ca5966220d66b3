/*
 * Checks the bridge's JSON wire rules for the message classes. Messages round-trip through
 * serialize and parse; a missing required property fails with an IOException naming it, even when
 * nested; null optional fields are left out; enums map only by their exact wire strings. Every
 * message is written through write, which opens and closes the enclosing object around the
 * message's own fields. The result is then read back as a tree for parse or comparison.
 */
package com.telnetro.nativebridge.message

import app.epub.EpubPublicationData
import app.locator.SimpleLocatorData
import app.publication.DefaultLayout
import app.publication.FlowMode
import app.publication.Orientation
import app.publication.PageProgressionDirection
import app.publication.SpineItem
import app.publication.SyntheticSpreadBehavior
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ObjectNode
import com.telnetro.nativebridge.message.contentpositiontimeline.ContentPositionTimelineOutgoingRequest
import com.telnetro.nativebridge.message.readingsystemengine.ReadingSystemEngineIncomingResponse
import com.telnetro.readingsystem.base.ContentPositionTimelineUnit
import com.telnetro.readingsystem.base.EngineEventDataType
import com.telnetro.readingsystem.base.ReaderDocumentData
import com.telnetro.readingsystem.base.ReaderPublicationData
import com.telnetro.readingsystem.formatadapter.epub.CustomCssValuePenalizerRule
import com.telnetro.readingsystem.formatadapter.epub.CustomCssValuePenalizerRuleProperties
import doc.model.LocalizableString
import metadata.MetadataEntry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import epub.UniqueIdentifier
import epub.EpubPublicationMetadataData
import java.io.IOException
import java.io.StringWriter

class WireRulesTest {
    /**
     * Supplies the generator factory and reads the written text back as a tree.
     */
    private val mapper = ObjectMapper()

    /** Writes fields the way the bridge does: the caller opens and closes the object. */
    private fun write(fields: (JsonGenerator) -> Unit): ObjectNode {
        val out = StringWriter()
        // use closes the generator, which flushes it into the writer before the text is read back.
        mapper.factory.createGenerator(out).use { generator ->
            generator.writeStartObject()
            fields(generator)
            generator.writeEndObject()
        }
        return mapper.readTree(out.toString()) as ObjectNode
    }

    private val locator = SimpleLocatorData("epub:OEBPS/ch1.xhtml", listOf("#offset=4"))

    /**
     * This is a full LoadEpub response with a nested reader publication, spine and metadata. It is
     * reused as the baseline that the other tests alter.
     */
    private val loadEpub = ReadingSystemEngineIncomingResponse.LoadEpub(
        readerPublication = ReaderPublicationData(
            listOf(ContentPositionTimelineUnit.CHARACTERS), listOf(), "epub:", "hash",
            listOf(ReaderDocumentData(listOf(), 0, locator, true, 0)),
        ),
        publication = EpubPublicationData(
            DefaultLayout.REFLOWABLE, PageProgressionDirection.LTR, FlowMode.AUTO, Orientation.AUTO,
            SyntheticSpreadBehavior.AUTO, listOf(SpineItem("OEBPS/ch1.xhtml", "application/xhtml+xml")),
            EpubPublicationMetadataData(
                listOf(MetadataEntry("dc:title", LocalizableString(null, "en", "A Title"))),
                listOf(), listOf(), listOf(0), UniqueIdentifier("urn:uuid:1"),
            ),
        ),
        publicationId = 7,
    )

    @Test
    fun messagesSurviveSerializeThenParse() {
        // serialize writes only the fields, so it fits write's callback directly.
        val json = write(loadEpub::serialize)
        // The "type" field names the message kind.
        assertEquals("IReadingSystemEngineLoadEpubResponse", json["type"].asText())
        val parsed = ReadingSystemEngineIncomingResponse.LoadEpub.parse(json)
        assertEquals(7, parsed.publicationId)
        assertEquals(loadEpub.readerPublication, parsed.readerPublication)
        assertEquals(loadEpub.publication.spine, parsed.publication.spine)
        val metadata = parsed.publication.metadataSource
        assertEquals("A Title", metadata.all()[metadata.titleIndexes()[0]].value.value)
        assertEquals(UniqueIdentifier("urn:uuid:1"), metadata.uniqueIdentifier)
        // Writing the parsed message gives the same JSON, so parse keeps every field the
        // serializer wrote.
        assertEquals(json, write(parsed::serialize))

        // A nested locator is written as a balanced object of its own.
        val request = write(ContentPositionTimelineOutgoingRequest.FetchTimelinePosition(3, locator)::serialize)
        assertEquals(locator, ContentPositionTimelineOutgoingRequest.FetchTimelinePosition.parse(request).locator)
    }

    @Test
    fun aMissingRequiredPropertyFailsNamingIt() {
        val json = write(loadEpub::serialize)
        // When a top-level required field is removed, parse fails and the message quotes the
        // property name.
        json.remove("publicationId")
        val error = assertThrows(IOException::class.java) { ReadingSystemEngineIncomingResponse.LoadEpub.parse(json) }
        assertTrue(error.message!!.contains("'publicationId'"))

        val nested = write(loadEpub::serialize)
        (nested["publication"]["metadataSource"] as ObjectNode).remove("titleIndexes")
        val nestedError = assertThrows(IOException::class.java) { ReadingSystemEngineIncomingResponse.LoadEpub.parse(nested) }
        assertTrue(nestedError.message!!.contains("'titleIndexes'"))
    }

    @Test
    fun optionalFieldsAreLeftOutWhenNull() {
        // Both optional fields stay null and are omitted rather than written as JSON null. Parsing
        // the result still gives an equal rule.
        val rule = CustomCssValuePenalizerRule(penalty = 2, properties = listOf(CustomCssValuePenalizerRuleProperties.MARGIN_TOP))
        val json = write(rule::serialize)
        assertFalse(json.has("numericValueCondition"))
        assertFalse(json.has("values"))
        assertEquals(rule, CustomCssValuePenalizerRule.parse(json))
    }

    @Test
    fun enumsMapByTheirWireStringsAndRejectOthers() {
        // An enum serializes to a bare value, so the field name has to be written first.
        val json = write { EngineEventDataType.LICENSE_READING_SESSION_BLOCKED.serialize(it.apply { writeFieldName("t") }) }
        assertEquals("licenseReadingSessionBlocked", json["t"].asText())
        // EngineEventDataType uses camelCase wire strings, while NativeEnvelopeType uses its
        // upper-case names.
        assertEquals(EngineEventDataType.LICENSE_READING_SESSION_BLOCKED, EngineEventDataType.parse(json["t"]))
        assertEquals(NativeEnvelopeType.RESPONSE_ERROR, NativeEnvelopeType.parse(mapper.readTree("\"RESPONSE_ERROR\"")))
        // Matching is exact, so the constant name or a different case is rejected with
        // IOException.
        assertThrows(IOException::class.java) { EngineEventDataType.parse(mapper.readTree("\"LICENSE_READING_SESSION_BLOCKED\"")) }
        assertThrows(IOException::class.java) { NativeEnvelopeType.parse(mapper.readTree("\"response_error\"")) }
    }
}
