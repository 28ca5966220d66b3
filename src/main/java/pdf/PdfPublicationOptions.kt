package pdf

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

/**
 * Options the engine uses when parsing a PDF file. It carries no settings yet; it is sent with each
 * PDF load as an empty object.
 */
class PdfPublicationOptions {
    /**
     * Writes nothing; the caller's braces make it an empty object.
     */
    fun serialize(generator: JsonGenerator) {}

    companion object {
        /**
         * The node's contents are ignored.
         */
        fun parse(node: ObjectNode): PdfPublicationOptions = PdfPublicationOptions()
    }
}
