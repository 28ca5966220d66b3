/*
 * Builds a Publication by copying layout, direction, spine and the preferred flow, orientation and
 * spread settings from PublicationData into read-only properties. The metadata class is chosen by
 * the data's runtime type.
 */
package app.reader

import app.epub.EpubPublicationData
import app.pdf.PdfPublicationData
import app.publication.DefaultLayout
import app.publication.FlowMode
import app.publication.Orientation
import app.publication.PageProgressionDirection
import app.publication.PublicationData
import app.publication.SpineItem
import app.publication.SyntheticSpreadBehavior
import com.telnetro.readingsystem.base.EpubPublicationMetadata
import com.telnetro.readingsystem.base.PdfPublicationMetadata
import com.telnetro.readingsystem.base.Publication
import com.telnetro.readingsystem.base.PublicationMetadata

public class PublicationImpl(publicationData: PublicationData) : Publication {

    override val defaultLayout: DefaultLayout
    override val metadata: PublicationMetadata
    override val pageProgressionDirection: PageProgressionDirection
    override val spine: List<SpineItem>
    override val preferredFlowMode: FlowMode
    override val preferredOrientation: Orientation
    override val preferredSyntheticSpreadBehavior: SyntheticSpreadBehavior

    init {
        this.defaultLayout = publicationData.defaultLayout

        // EPUB data yields EpubPublicationMetadata and PDF data yields PdfPublicationMetadata,
        // each built from the data's metadataSource; any other PublicationData subtype throws
        // here, so construction fails and no object is returned.
        this.metadata = when (publicationData) {
            is EpubPublicationData -> EpubPublicationMetadata(publicationData.metadataSource)
            is PdfPublicationData -> PdfPublicationMetadata(publicationData.metadataSource)
            else -> throw Exception("Unexpected publicationData type: $publicationData")
        }

        this.pageProgressionDirection = publicationData.pageProgressionDirection
        // The spine list is assigned as is, so this publication and the data refer to the same
        // list object.
        this.spine = publicationData.spine
        this.preferredFlowMode = publicationData.preferredFlowMode
        this.preferredOrientation = publicationData.preferredOrientation
        this.preferredSyntheticSpreadBehavior = publicationData.preferredSyntheticSpreadBehavior
    }
}
