/*
 * Models the unit of a PDF content position timeline as two sealed variants, Documents and Pages,
 * each fixed to one unit. Parsing ignores the node's contents, and serializing writes only a
 * "unit" field, so the caller must open and close the enclosing JSON object.
 */
package com.telnetro.readingsystem.formatadapter.pdf

import com.telnetro.readingsystem.base.ContentPositionTimelineUnit
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

import java.io.IOException

sealed class PdfContentPositionTimelineOptions(val unit: ContentPositionTimelineUnit) {

    class Documents : PdfContentPositionTimelineOptions(ContentPositionTimelineUnit.DOCUMENTS) {
        companion object {
            /**
             * Any fields in node are ignored, and each call returns a new instance.
             */
            fun parse(node: ObjectNode): Documents {
                return Documents()
            }
        }

        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
        }
    }

    class Pages : PdfContentPositionTimelineOptions(ContentPositionTimelineUnit.PAGES) {
        companion object {
            fun parse(node: ObjectNode): Pages {
                return Pages()
            }
        }

        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
        }
    }

    @Throws(IOException::class)
    open fun serialize(generator: JsonGenerator) {
        // unit
        generator.writeFieldName("unit")
        // The unit writes its own value right after the field name.
        unit.serialize(generator)
    }
}
