/*
 * Holds the properties that every parsed publication shares and writes them as fields into a JSON
 * object the caller has already opened; subclasses override writeTo to add their own fields.
 * Fields reads the same property names back from an object node and parses each one when it is
 * accessed.
 */
package app.publication

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * What the engine reports of a parsed publication, whatever its format. The format's own data
 * ([app.epub.EpubPublicationData], [app.pdf.PdfPublicationData]) adds its metadata.
 */
abstract class PublicationData(
    val defaultLayout: DefaultLayout,
    val pageProgressionDirection: PageProgressionDirection,
    val preferredFlowMode: FlowMode,
    val preferredOrientation: Orientation,
    val preferredSyntheticSpreadBehavior: SyntheticSpreadBehavior,
    val spine: List<SpineItem>,
) {
    /**
     * Emits fields only; the caller opens and closes the object.
     */
    open fun writeTo(generator: JsonGenerator) {
        // These field names must match the names Fields reads below, or a written publication
        // cannot be parsed back.
        generator.writeFieldName("defaultLayout")
        defaultLayout.serialize(generator)
        generator.writeFieldName("pageProgressionDirection")
        pageProgressionDirection.serialize(generator)
        generator.writeFieldName("preferredFlowMode")
        preferredFlowMode.serialize(generator)
        generator.writeFieldName("preferredOrientation")
        preferredOrientation.serialize(generator)
        generator.writeFieldName("preferredSyntheticSpreadBehavior")
        preferredSyntheticSpreadBehavior.serialize(generator)
        generator.writeFieldName("spine")
        generator.writeStartArray()
        // SpineItem.writeTo writes bare fields, so each item is wrapped in its own object here; an
        // empty spine is written as [].
        spine.forEach {
            generator.writeStartObject()
            it.writeTo(generator)
            generator.writeEndObject()
        }
        generator.writeEndArray()
    }

    /**
     * Reads the properties every publication has, throwing IOException on the first missing one.
     */
    internal class Fields(private val node: ObjectNode, private val owner: String) {
        @Throws(IOException::class)
        fun required(name: String): JsonNode =
            node.get(name) ?: throw IOException("JsonParser: Property missing when parsing $owner: '$name'")

        @Throws(IOException::class)
        fun requiredObject(name: String): ObjectNode = required(name).let {
            it as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing $owner.$name. Actual: $it")
        }

        /**
         * These are getters, not stored values: every read looks the property up and parses it
         * again, and throws again each time if it is missing.
         */
        val defaultLayout get() = DefaultLayout.parse(required("defaultLayout"))
        val pageProgressionDirection get() = PageProgressionDirection.parse(required("pageProgressionDirection"))
        val preferredFlowMode get() = FlowMode.parse(required("preferredFlowMode"))
        val preferredOrientation get() = Orientation.parse(required("preferredOrientation"))
        val preferredSyntheticSpreadBehavior get() = SyntheticSpreadBehavior.parse(required("preferredSyntheticSpreadBehavior"))
        /**
         * Array elements become SpineItems in array order; the first element that is not an object
         * stops the parse with IOException.
         */
        val spine get() = required("spine").map {
            SpineItem.parse(it as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing SpineItem. Actual: $it"))
        }
    }
}
