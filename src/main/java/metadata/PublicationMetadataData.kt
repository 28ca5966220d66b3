package metadata

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * A publication's metadata as the engine reports it: every entry in document order, and the
 * indexes into that list of the entries that are identifiers, languages and titles.
 */
abstract class PublicationMetadataData(
    private val entries: List<MetadataEntry>,
    private val identifiers: List<Int>,
    private val languages: List<Int>,
    private val titles: List<Int>,
) {
    fun all(): List<MetadataEntry> = entries

    fun identifierIndexes(): List<Int> = identifiers

    fun languageIndexes(): List<Int> = languages

    fun titleIndexes(): List<Int> = titles

    /**
     * Emits fields only; the caller opens and closes the object.
     */
    open fun writeTo(generator: JsonGenerator) {
        // Field order does not matter to parse, since Fields reads each by name.
        generator.writeFieldName("all")
        generator.writeStartArray()
        entries.forEach {
            generator.writeStartObject()
            it.writeTo(generator)
            generator.writeEndObject()
        }
        generator.writeEndArray()
        // Each index points into all; for example, identifierIndexes [0] marks the first entry as
        // an identifier.
        writeIndexes(generator, "identifierIndexes", identifiers)
        writeIndexes(generator, "languageIndexes", languages)
        writeIndexes(generator, "titleIndexes", titles)
    }

    private fun writeIndexes(generator: JsonGenerator, name: String, indexes: List<Int>) {
        generator.writeFieldName(name)
        generator.writeStartArray()
        indexes.forEach { generator.writeNumber(it) }
        generator.writeEndArray()
    }

    /**
     * Reads the properties all metadata has, throwing IOException on the first missing one.
     */
    internal class Fields(private val node: ObjectNode, private val owner: String) {
        /**
         * The message names the owning class, such as PdfPublicationMetadataData.
         */
        @Throws(IOException::class)
        fun required(name: String) =
            node.get(name) ?: throw IOException("JsonParser: Property missing when parsing $owner: '$name'")

        /**
         * Computed on every access, so each use parses the node again.
         */
        val all get() = required("all").map {
            MetadataEntry.parse(it as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing MetadataEntry. Actual: $it"))
        }
        /**
         * Elements are read with asInt, which yields 0 for non-numeric ones rather than throwing.
         */
        val identifierIndexes get() = required("identifierIndexes").map { it.asInt() }
        val languageIndexes get() = required("languageIndexes").map { it.asInt() }
        val titleIndexes get() = required("titleIndexes").map { it.asInt() }
    }
}
