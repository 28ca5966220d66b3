/*
 * Holds and serializes a PDF's parsed publication data: the shared PublicationData fields plus its
 * document information. It mirrors the EPUB form without a cover field. writeTo adds
 * metadataSource as a nested object after the base fields, and parse rebuilds it through Fields
 * and PdfPublicationMetadataData.parse.
 */
package app.pdf

import app.publication.DefaultLayout
import app.publication.FlowMode
import app.publication.Orientation
import app.publication.PageProgressionDirection
import app.publication.PublicationData
import app.publication.SpineItem
import app.publication.SyntheticSpreadBehavior
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import pdf.PdfPublicationMetadataData
import java.io.IOException

/**
 * A PDF as the engine parsed it: its layout properties, spine and document information.
 */
class PdfPublicationData(
    defaultLayout: DefaultLayout,
    pageProgressionDirection: PageProgressionDirection,
    preferredFlowMode: FlowMode,
    preferredOrientation: Orientation,
    preferredSyntheticSpreadBehavior: SyntheticSpreadBehavior,
    spine: List<SpineItem>,
    val metadataSource: PdfPublicationMetadataData,
) : PublicationData(defaultLayout, pageProgressionDirection, preferredFlowMode, preferredOrientation, preferredSyntheticSpreadBehavior, spine) {

    /**
     * Writes fields into an object the caller opened. The base fields go first, so the order
     * matches the EPUB form.
     */
    override fun writeTo(generator: JsonGenerator) {
        super.writeTo(generator)
        generator.writeFieldName("metadataSource")
        // The braces are written here, and metadataSource.writeTo fills them in.
        generator.writeStartObject()
        metadataSource.writeTo(generator)
        generator.writeEndObject()
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): PdfPublicationData = with(Fields(node, "PdfPublicationData")) {
            PdfPublicationData(
                defaultLayout, pageProgressionDirection, preferredFlowMode, preferredOrientation,
                preferredSyntheticSpreadBehavior, spine, PdfPublicationMetadataData.parse(requiredObject("metadataSource")),
            )
        }
    }
}
