package com.telnetro.readingsystem.renderer

import com.telnetro.nativebridge.message.view.RendererConfiguration
import com.telnetro.readingsystem.base.Renderer

/**
 * Pages turn like the pages of a book.
 */
class FlipBookRenderer(options: FlipBookRendererOptions? = null) : Renderer() {
    var options: FlipBookRendererOptions? = options
        set(value) {
            // The field is set before notifying, so a callback that calls configuration() already
            // sees the new options.
            field = value
            // Reports every assignment, including null or an unchanged value.
            optionsChanged()
        }

    /**
     * Built anew on each call from the current options and this renderer's id, so it always
     * reflects the latest assignment.
     */
    override fun configuration() = RendererConfiguration.FlipBook(rendererId, options)
}

/**
 * Each reader document is shown whole, scrolled vertically.
 */
class SingleDocumentScrollRenderer(options: SingleDocumentScrollRendererOptions? = null) : Renderer() {
    var options: SingleDocumentScrollRendererOptions? = options
        set(value) {
            field = value
            optionsChanged()
        }

    /**
     * Like the other renderers, the id lets the engine's reply be mapped back to this instance.
     */
    override fun configuration() = RendererConfiguration.SingleDocumentScroll(rendererId, options)
}

/**
 * One page at a time, swiped in the options' direction.
 */
class SinglePageSwipeRenderer(options: SinglePageSwipeRendererOptions? = null) : Renderer() {
    var options: SinglePageSwipeRendererOptions? = options
        set(value) {
            field = value
            optionsChanged()
        }

    override fun configuration() = RendererConfiguration.SinglePageSwipe(rendererId, options)
}

/**
 * A spread of pages at a time, swiped in the options' direction.
 */
class SpreadSwipeRenderer(options: SpreadSwipeRendererOptions? = null) : Renderer() {
    var options: SpreadSwipeRendererOptions? = options
        set(value) {
            field = value
            optionsChanged()
        }

    override fun configuration() = RendererConfiguration.SpreadSwipe(rendererId, options)
}

/**
 * Pages lie on a stack; the top one is turned away.
 */
class StackRenderer(options: StackRendererOptions? = null) : Renderer() {
    var options: StackRendererOptions? = options
        set(value) {
            field = value
            optionsChanged()
        }

    override fun configuration() = RendererConfiguration.Stack(rendererId, options)
}
