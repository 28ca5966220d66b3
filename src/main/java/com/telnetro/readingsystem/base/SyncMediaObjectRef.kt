/*
 * Carries a single type string and converts it to and from JSON; the class is open so subclasses
 * can override serialize to add their own fields.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

open class SyncMediaObjectRef(
    val type: String,
) {
    companion object {
        fun parse(node: ObjectNode): SyncMediaObjectRef {
            return SyncMediaObjectRef(
                type = run {
                    // The type key is required, and a missing key raises IOException instead of
                    // producing a default.
                    val prop = node.get("type")
                    if (prop == null) {
                        throw IOException("JsonParser: Property missing when parsing SyncMediaObjectRef: 'type'")
                    } else {
                        prop.asText()
                    }
                },
            )
        }
    }

    open fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("type")
        generator.writeString(this.type)
    }
}
