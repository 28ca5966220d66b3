package com.telnetro.readingsystem.search

import com.telnetro.readingsystem.base.ReaderViewAnnotationLayer
import com.telnetro.readingsystem.base.TextSearchQueryOptions

/**
 * Text search over reader documents.
 */
interface ReaderDocumentSearch {
    /**
     * Creates a text query. It searches nothing until it is executed ([TextSearchQuery.execute]) or
     * given to a [SearchAgent].
     *
     * @param queryString The text to look for.
     * @param options How the text is matched (case, whitespace) and how much text surrounds a hit.
     */
    fun createTextQuery(queryString: String, options: TextSearchQueryOptions = TextSearchQueryOptions()): TextSearchQuery

    /**
     * Destroys a query created by [createTextQuery].
     */
    fun destroyTextQuery(query: TextSearchQuery)

    /**
     * Creates a search agent that keeps the hits of its query marked as annotations in [annotationLayer].
     */
    fun createSearchAgent(annotationLayer: ReaderViewAnnotationLayer): SearchAgent

    /**
     * Destroys a search agent; the annotations it made are removed from its layer.
     */
    fun destroySearchAgent(agent: SearchAgent)
}
