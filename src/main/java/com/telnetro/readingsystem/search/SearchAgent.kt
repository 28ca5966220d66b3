package com.telnetro.readingsystem.search

import com.telnetro.readingsystem.base.ReaderViewAnnotationLayer

/**
 * Keeps the hits of its [query] marked as annotations in [annotationLayer]; each annotation's
 * customData is its [com.telnetro.readingsystem.base.SearchResultItem].
 */
interface SearchAgent {
    /**
     * Read-only here; the layer is the one given to createSearchAgent.
     */
    val annotationLayer: ReaderViewAnnotationLayer

    /**
     * The query whose hits are marked; null marks nothing.
     */
    var query: TextSearchQuery?
}
