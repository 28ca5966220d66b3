package com.telnetro.readingsystem.base

import com.telnetro.nativebridge.message.view.RendererConfiguration
import java.util.concurrent.atomic.AtomicInteger

/**
 * A way of laying out the reader documents in a [ReaderView]: one of the renderers in
 * com.telnetro.readingsystem.renderer, each with its own options. The id is unique among all
 * renderers, so a reader view can name a renderer to the engine and map the engine's active
 * renderer back to the instance. Once the renderer is added to a reader view, new options are sent
 * to the engine.
 */
abstract class Renderer internal constructor() {
    /**
     * Drawn from one process-wide atomic counter, so no two renderer instances get the same id,
     * even when created on different threads.
     */
    internal val rendererId: Int = nextRendererId.getAndIncrement()

    /**
     * Set by the reader view the renderer is added to.
     */
    internal var onOptionsChanged: ((Renderer) -> Unit)? = null

    /**
     * The configuration that AddRenderer and SetRendererOptions carry.
     */
    internal abstract fun configuration(): RendererConfiguration

    /**
     * Does nothing while no reader view has set onOptionsChanged, so options changed before adding
     * are only sent through configuration().
     */
    protected fun optionsChanged() {
        onOptionsChanged?.invoke(this)
    }

    private companion object {
        val nextRendererId = AtomicInteger()
    }
}
