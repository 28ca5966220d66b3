/*
 * Holds and serializes an EPUB's parsed publication data: the shared PublicationData fields plus
 * the package metadata and the cover href. writeTo appends metadataSource as a nested object and
 * coverImageUrl as a string after what the base class writes. parse reads the same fields back, so
 * the two must stay in step when a field is added.
 */
package app.epub

import app.publication.DefaultLayout
import app.publication.FlowMode
import app.publication.Orientation
import app.publication.PageProgressionDirection
import app.publication.PublicationData
import app.publication.SpineItem
import app.publication.SyntheticSpreadBehavior
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import epub.EpubPublicationMetadataData
import java.io.IOException

/**
 * An EPUB as the engine parsed it: its rendition properties, spine and package metadata, and the
 * href of its cover image ("" when it has none).
 */
class EpubPublicationData(
    defaultLayout: DefaultLayout,
    pageProgressionDirection: PageProgressionDirection,
    preferredFlowMode: FlowMode,
    preferredOrientation: Orientation,
    preferredSyntheticSpreadBehavior: SyntheticSpreadBehavior,
    spine: List<SpineItem>,
    val metadataSource: EpubPublicationMetadataData,
    val coverImageUrl: String = "",
) : PublicationData(defaultLayout, pageProgressionDirection, preferredFlowMode, preferredOrientation, preferredSyntheticSpreadBehavior, spine) {

    /**
     * Writes fields into an object the caller has already started, with the base fields first.
     */
    override fun writeTo(generator: JsonGenerator) {
        super.writeTo(generator)
        generator.writeFieldName("metadataSource")
        // The braces are written here, and metadataSource.writeTo fills them in.
        generator.writeStartObject()
        metadataSource.writeTo(generator)
        generator.writeEndObject()
        // Always written, even when empty, because parse reads this field with required.
        generator.writeFieldName("coverImageUrl")
        generator.writeString(coverImageUrl)
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): EpubPublicationData = with(Fields(node, "EpubPublicationData")) {
            EpubPublicationData(
                defaultLayout, pageProgressionDirection, preferredFlowMode, preferredOrientation,
                preferredSyntheticSpreadBehavior, spine, EpubPublicationMetadataData.parse(requiredObject("metadataSource")),
                required("coverImageUrl").asText(),
            )
        }
    }
}
