package com.telnetro.readingsystem.search

import com.telnetro.readingsystem.base.ReaderDocument
import com.telnetro.readingsystem.base.TextSearchQueryOptions

/**
 * A text query created by [ReaderDocumentSearch.createTextQuery].
 */
interface TextSearchQuery {
    /**
     * Read-only through this interface, so a different text or options needs another
     * createTextQuery.
     */
    val queryString: String

    val options: TextSearchQueryOptions

    /**
     * Searches the given reader documents, in the given order.
     *
     * @return An iterator over the hits, to be released with [destroyIterator].
     */
    fun execute(readerDocuments: List<ReaderDocument>): SearchResultIterator

    /**
     * Releases an iterator returned by [execute].
     */
    fun destroyIterator(iterator: SearchResultIterator)
}
