/*
 * Holds three on/off flags for the mouse, pen and touch pointer types, and writes them to or reads
 * them from JSON. Only touch is on by default, and parse applies the same defaults for absent
 * keys.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

public data class PointerTypeOptions(
    public val mouse: Boolean = false,
    public val pen: Boolean = false,
    public val touch: Boolean = true,
) {
    /**
     * Writes field names only, so the caller must open and close the surrounding object.
     */
    public fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("mouse")
        generator.writeBoolean(this.mouse)
        generator.writeFieldName("pen")
        generator.writeBoolean(this.pen)
        generator.writeFieldName("touch")
        generator.writeBoolean(this.touch)
    }

    public companion object {
        public fun parse(node: ObjectNode): PointerTypeOptions {
            val mouseNode = node.get("mouse")

            val mouse = when (mouseNode) {
                null -> false
                else -> mouseNode.asBoolean()
            }

            val penNode = node.get("pen")

            val pen = when (penNode) {
                null -> false
                else -> penNode.asBoolean()
            }

            val touchNode = node.get("touch")

            // The default applies only to an absent key: {"pen": true} gives mouse false, pen true
            // and touch true. An explicit {"touch": null} gives false, because asBoolean on a null
            // node returns false.
            val touch = when (touchNode) {
                null -> true
                else -> touchNode.asBoolean()
            }

            return PointerTypeOptions(mouse, pen, touch)
        }
    }
}
