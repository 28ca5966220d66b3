/*
 * Converts a set of nine keyboard modifier flags to and from JSON through Jackson. The data class
 * holds one boolean per modifier. serialize streams the flags as name/value pairs into an object
 * the caller has already opened, and the companion parse rebuilds an instance from an ObjectNode
 * tree. Both directions use the same nine property names, so output from serialize can be fed back
 * to parse, and a name changed in one method must be changed in the other.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/** Keyboard modifier states. */
data class KeyboardModifierStates(
    /** Is the alt key pressed. */
    val alt: Boolean,
    /** Is the alt graph key pressed. */
    val altGraph: Boolean,
    /** Is the caps lock key pressed. */
    val capsLock: Boolean,
    /** Is the control key pressed. */
    val control: Boolean,
    /** Is the meta key pressed. */
    val meta: Boolean,
    /** Is the num lock key pressed. */
    val numLock: Boolean,
    /** Is the operating system (os) key pressed. */
    val os: Boolean,
    /** Is the scroll lock key pressed. */
    val scrollLock: Boolean,
    /** Is the shift key pressed. */
    val shift: Boolean
) {
    /**
     * Writes only the nine fields, with no start or end object markers, so the caller must call
     * writeStartObject before and writeEndObject after, possibly around other fields. Fields are
     * emitted in declaration order.
     */
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("alt")
        generator.writeBoolean(this.alt)
        generator.writeFieldName("altGraph")
        generator.writeBoolean(this.altGraph)
        generator.writeFieldName("capsLock")
        generator.writeBoolean(this.capsLock)
        generator.writeFieldName("control")
        generator.writeBoolean(this.control)
        generator.writeFieldName("meta")
        generator.writeBoolean(this.meta)
        generator.writeFieldName("numLock")
        generator.writeBoolean(this.numLock)
        generator.writeFieldName("os")
        generator.writeBoolean(this.os)
        generator.writeFieldName("scrollLock")
        generator.writeBoolean(this.scrollLock)
        generator.writeFieldName("shift")
        generator.writeBoolean(this.shift)
    }

    companion object {
        /**
         * Every one of the nine properties is required. Checks run in declaration order, so with
         * both alt and shift missing the exception names only 'alt'. Extra properties in the node
         * are ignored.
         */
        fun parse(node: ObjectNode): KeyboardModifierStates {
            val alt = if (node.has("alt")) {
                // A present value is not type-checked: Jackson's asBoolean coerces it, so a JSON
                // null or an object gives false.
                node.get("alt").asBoolean()
            } else {
                throw IOException("JsonParser: Property missing when parsing KeyboardModifierStates: 'alt'")
            }

            val altGraph = if (node.has("altGraph")) {
                node.get("altGraph").asBoolean()
            } else {
                throw IOException("JsonParser: Property missing when parsing KeyboardModifierStates: 'altGraph'")
            }

            val capsLock = if (node.has("capsLock")) {
                node.get("capsLock").asBoolean()
            } else {
                throw IOException("JsonParser: Property missing when parsing KeyboardModifierStates: 'capsLock'")
            }

            val control = if (node.has("control")) {
                node.get("control").asBoolean()
            } else {
                throw IOException("JsonParser: Property missing when parsing KeyboardModifierStates: 'control'")
            }

            val meta = if (node.has("meta")) {
                node.get("meta").asBoolean()
            } else {
                throw IOException("JsonParser: Property missing when parsing KeyboardModifierStates: 'meta'")
            }

            val numLock = if (node.has("numLock")) {
                node.get("numLock").asBoolean()
            } else {
                throw IOException("JsonParser: Property missing when parsing KeyboardModifierStates: 'numLock'")
            }

            val os = if (node.has("os")) {
                node.get("os").asBoolean()
            } else {
                throw IOException("JsonParser: Property missing when parsing KeyboardModifierStates: 'os'")
            }

            val scrollLock = if (node.has("scrollLock")) {
                node.get("scrollLock").asBoolean()
            } else {
                throw IOException("JsonParser: Property missing when parsing KeyboardModifierStates: 'scrollLock'")
            }

            val shift = if (node.has("shift")) {
                node.get("shift").asBoolean()
            } else {
                throw IOException("JsonParser: Property missing when parsing KeyboardModifierStates: 'shift'")
            }

            // Arguments are positional, so their order must follow the constructor's parameter
            // order; swapping two booleans would still compile.
            return KeyboardModifierStates(alt, altGraph, capsLock, control, meta, numLock, os, scrollLock, shift)
        }
    }
}
