package com.telnetro.readingsystem.search

import com.telnetro.readingsystem.base.SearchResultItem

/**
 * Reads the hits of an executed [TextSearchQuery] in order; each hit is returned once.
 */
interface SearchResultIterator {
    /**
     * The next hit, or null when there are no more.
     */
    suspend fun next(): SearchResultItem?

    /**
     * Up to [amount] next hits; fewer (or none) when the hits run out.
     */
    suspend fun take(amount: Int): List<SearchResultItem>

    /**
     * Every hit not read yet.
     */
    suspend fun takeRemaining(): List<SearchResultItem>
}
