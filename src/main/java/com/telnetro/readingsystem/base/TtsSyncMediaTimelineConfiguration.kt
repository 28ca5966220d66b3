/*
 * Bundles the speech synthesizer with an optional highlight layer, plus renderer and
 * content-transform options that default to freshly constructed instances.
 */
package com.telnetro.readingsystem.base

import syncmedia.ContentTransformOptions
import syncmedia.RendererOptions

public class TtsSyncMediaTimelineConfiguration(
    public val ttsSynthesizer: TtsSynthesizer,
    public val highlightLayer: ReaderViewAnnotationLayer? = null,
    public val rendererOptions: RendererOptions = RendererOptions(),
    public val contentTransformOptions: ContentTransformOptions = ContentTransformOptions()
)
