/*
 * Gives PDF metadata the shared metadata shape and adds nothing, so it keeps writeTo unchanged.
 * Its parse reads only the four base fields through Fields and throws IOException on the first one
 * missing.
 */
package pdf

import com.fasterxml.jackson.databind.node.ObjectNode
import metadata.MetadataEntry
import metadata.PublicationMetadataData
import java.io.IOException

/**
 * A PDF's document information as metadata entries.
 */
class PdfPublicationMetadataData(
    all: List<MetadataEntry>,
    identifierIndexes: List<Int>,
    languageIndexes: List<Int>,
    titleIndexes: List<Int>,
) : PublicationMetadataData(all, identifierIndexes, languageIndexes, titleIndexes) {

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): PdfPublicationMetadataData = with(Fields(node, "PdfPublicationMetadataData")) {
            PdfPublicationMetadataData(all, identifierIndexes, languageIndexes, titleIndexes)
        }
    }
}
