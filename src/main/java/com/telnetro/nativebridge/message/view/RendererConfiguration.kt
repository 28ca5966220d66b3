/*
 * Models the configuration for each renderer kind as a sealed hierarchy of five subclasses, each
 * pinning its RendererType and optionally carrying a renderer-specific options object. Each
 * subclass reads its own shape from an ObjectNode through its companion parse, which requires
 * rendererId and accepts options only as a nested object. Serializing goes the other way: a
 * subclass lets the base write type and rendererId, then appends options as a nested object when
 * present. No method opens or closes the enclosing object, and no parse reads the type field,
 * since the subclass whose parse is called decides the type.
 */
package com.telnetro.nativebridge.message.view

import com.telnetro.readingsystem.renderer.FlipBookRendererOptions
import com.telnetro.readingsystem.renderer.SingleDocumentScrollRendererOptions
import com.telnetro.readingsystem.renderer.SinglePageSwipeRendererOptions
import com.telnetro.readingsystem.renderer.SpreadSwipeRendererOptions
import com.telnetro.readingsystem.renderer.StackRendererOptions
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

import java.io.IOException

/**
 * Holds the fields common to every renderer. type is passed only by the subclass constructors,
 * never by callers, so a FlipBook always serializes with type FLIP_BOOK.
 */
sealed class RendererConfiguration(
    val type: RendererType,
    val rendererId: Int
) {
    /**
     * Configuration for the flip book renderer. options defaults to null, so a rendererId alone is
     * a complete configuration.
     */
    class FlipBook(
        rendererId: Int,
        val options: FlipBookRendererOptions? = null
    ) : RendererConfiguration(
        RendererType.FLIP_BOOK, rendererId) {
        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): FlipBook {
                // rendererId is required: an absent key throws IOException, while a value that
                // asInt cannot read as a number becomes 0 rather than failing.
                val rendererId = run {
                    val valueNode = node.get("rendererId")
                        ?: throw IOException("JsonParser: Property missing when parsing FlipBook: 'rendererId'")
                    valueNode.asInt()
                }
                val options = run {
                    val valueNode = node.get("options")
                    // options is optional: an absent key gives null, and a JSON object is handed
                    // to FlipBookRendererOptions.parse. Anything else throws IOException naming
                    // the value, including an explicit JSON null, because Jackson returns a
                    // NullNode rather than Kotlin null for it.
                    when (valueNode) {
                        null -> null
                        is ObjectNode -> FlipBookRendererOptions.parse(valueNode)
                        else -> throw IOException("JsonParser: Expected an object when parsing FlipBookRendererOptions. Actual: $valueNode")
                    }
                }
                return FlipBook(rendererId, options)
            }
        }

        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            // The base writes type and rendererId first, so the fields come out as type,
            // rendererId, options. For example, once the caller adds the braces:
            // {"type":"FLIP_BOOK","rendererId":3,"options":{...}}.
            super.serialize(generator)
            // Skipping the field when options is null leaves it absent, which parse maps back to
            // null, so a round trip keeps it null.
            if (options != null) {
                generator.writeFieldName("options")
                // options.serialize writes only fields, so the braces around it are opened and
                // closed here.
                generator.writeStartObject()
                options.serialize(generator)
                generator.writeEndObject()
            }
        }
    }
    
    /**
     * Scroll renderer configuration. Parsing and serializing follow the same rules as FlipBook,
     * with SingleDocumentScrollRendererOptions as the nested type.
     */
    class SingleDocumentScroll(
        rendererId: Int,
        val options: SingleDocumentScrollRendererOptions? = null
    ) : RendererConfiguration(
        RendererType.SINGLE_DOCUMENT_SCROLL, rendererId) {
        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): SingleDocumentScroll {
                val rendererId = run {
                    val valueNode = node.get("rendererId")
                        ?: throw IOException("JsonParser: Property missing when parsing SingleDocumentScroll: 'rendererId'")
                    valueNode.asInt()
                }
                val options = run {
                    val valueNode = node.get("options")
                    when (valueNode) {
                        null -> null
                        is ObjectNode -> SingleDocumentScrollRendererOptions.parse(valueNode)
                        else -> throw IOException("JsonParser: Expected an object when parsing SingleDocumentScrollRendererOptions. Actual: $valueNode")
                    }
                }
                return SingleDocumentScroll(rendererId, options)
            }
        }

        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            if (options != null) {
                generator.writeFieldName("options")
                generator.writeStartObject()
                options.serialize(generator)
                generator.writeEndObject()
            }
        }
    }
    
    /**
     * Single-page swipe configuration, handled exactly like FlipBook but with
     * SinglePageSwipeRendererOptions.
     */
    class SinglePageSwipe(
        rendererId: Int,
        val options: SinglePageSwipeRendererOptions? = null
    ) : RendererConfiguration(
        RendererType.SINGLE_PAGE_SWIPE, rendererId) {
        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): SinglePageSwipe {
                val rendererId = run {
                    val valueNode = node.get("rendererId")
                        ?: throw IOException("JsonParser: Property missing when parsing SinglePageSwipe: 'rendererId'")
                    valueNode.asInt()
                }
                val options = run {
                    val valueNode = node.get("options")
                    when (valueNode) {
                        null -> null
                        is ObjectNode -> SinglePageSwipeRendererOptions.parse(valueNode)
                        else -> throw IOException("JsonParser: Expected an object when parsing SinglePageSwipeRendererOptions. Actual: $valueNode")
                    }
                }
                return SinglePageSwipe(rendererId, options)
            }
        }

        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            if (options != null) {
                generator.writeFieldName("options")
                generator.writeStartObject()
                options.serialize(generator)
                generator.writeEndObject()
            }
        }
    }
    
    /**
     * Spread swipe configuration, handled exactly like FlipBook but with
     * SpreadSwipeRendererOptions.
     */
    class SpreadSwipe(
        rendererId: Int,
        val options: SpreadSwipeRendererOptions? = null
    ) : RendererConfiguration(
        RendererType.SPREAD_SWIPE, rendererId) {
        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): SpreadSwipe {
                val rendererId = run {
                    val valueNode = node.get("rendererId")
                        ?: throw IOException("JsonParser: Property missing when parsing SpreadSwipe: 'rendererId'")
                    valueNode.asInt()
                }
                val options = run {
                    val valueNode = node.get("options")
                    when (valueNode) {
                        null -> null
                        is ObjectNode -> SpreadSwipeRendererOptions.parse(valueNode)
                        else -> throw IOException("JsonParser: Expected an object when parsing SpreadSwipeRendererOptions. Actual: $valueNode")
                    }
                }
                return SpreadSwipe(rendererId, options)
            }
        }

        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            if (options != null) {
                generator.writeFieldName("options")
                generator.writeStartObject()
                options.serialize(generator)
                generator.writeEndObject()
            }
        }
    }
    
    /**
     * Stack configuration, handled exactly like FlipBook but with StackRendererOptions.
     */
    class Stack(
        rendererId: Int,
        val options: StackRendererOptions? = null
    ) : RendererConfiguration(
        RendererType.STACK, rendererId) {
        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): Stack {
                val rendererId = run {
                    val valueNode = node.get("rendererId")
                        ?: throw IOException("JsonParser: Property missing when parsing Stack: 'rendererId'")
                    valueNode.asInt()
                }
                val options = run {
                    val valueNode = node.get("options")
                    when (valueNode) {
                        null -> null
                        is ObjectNode -> StackRendererOptions.parse(valueNode)
                        else -> throw IOException("JsonParser: Expected an object when parsing StackRendererOptions. Actual: $valueNode")
                    }
                }
                return Stack(rendererId, options)
            }
        }

        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            if (options != null) {
                generator.writeFieldName("options")
                generator.writeStartObject()
                options.serialize(generator)
                generator.writeEndObject()
            }
        }
    }
    
    /**
     * Writes the fields shared by every subclass. It is open so that subclasses can append their
     * options after calling super, and it emits no object braces itself.
     */
    @Throws(IOException::class)
    open fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("type")
        // type is written as its string value through RendererType.serialize, which is the form
        // RendererType.parse accepts.
        type.serialize(generator)
        generator.writeFieldName("rendererId")
        generator.writeNumber(rendererId)
    }
}
