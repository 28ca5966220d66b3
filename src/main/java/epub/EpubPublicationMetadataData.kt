/*
 * Extends the shared publication metadata with the EPUB package's unique identifier. writeTo
 * appends an optional uniqueIdentifier object after the base fields, and parse reads the base
 * fields through Fields.
 */
package epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import metadata.MetadataEntry
import metadata.PublicationMetadataData
import java.io.IOException

/**
 * An EPUB package's metadata, with the unique identifier the package names, if any.
 */
class EpubPublicationMetadataData(
    all: List<MetadataEntry>,
    identifierIndexes: List<Int>,
    languageIndexes: List<Int>,
    titleIndexes: List<Int>,
    val uniqueIdentifier: UniqueIdentifier?,
) : PublicationMetadataData(all, identifierIndexes, languageIndexes, titleIndexes) {

    override fun writeTo(generator: JsonGenerator) {
        super.writeTo(generator)
        // An absent identifier writes no field at all, and parse turns a missing field back into
        // null.
        if (uniqueIdentifier != null) {
            generator.writeFieldName("uniqueIdentifier")
            generator.writeStartObject()
            uniqueIdentifier.writeTo(generator)
            generator.writeEndObject()
        }
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): EpubPublicationMetadataData = with(Fields(node, "EpubPublicationMetadataData")) {
            val uniqueIdentifier = node.get("uniqueIdentifier")?.let {
                // A present but non-object value, such as a plain string, throws IOException
                // instead of being treated as absent.
                UniqueIdentifier.parse(it as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing UniqueIdentifier. Actual: $it"))
            }
            // The identifier is read first, and the Fields getters run only as these arguments, so
            // a bad identifier is reported before a missing base field.
            EpubPublicationMetadataData(all, identifierIndexes, languageIndexes, titleIndexes, uniqueIdentifier)
        }
    }
}
