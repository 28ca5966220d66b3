/*
 * Mirrors the engine's search objects by id. Queries, iterators and agents are created and
 * destroyed through notifications on the search channel, while hits are pulled per iterator id
 * with suspend calls. Agents are also kept locally, so the engine's per-document results can be
 * turned into annotations on each agent's layer; destroying an agent clears those annotations.
 * When a query runs, publicationIdOf maps each reader publication to the engine's id.
 */
package app.reader

import app.channel.SearchChannelHandler
import com.telnetro.nativebridge.message.search.SearchOutgoingNotification
import com.telnetro.nativebridge.message.view.ReaderPublicationDocumentIndexes
import com.telnetro.readingsystem.base.ReaderDocument
import com.telnetro.readingsystem.base.ReaderPublication
import com.telnetro.readingsystem.base.ReaderViewAnnotation
import com.telnetro.readingsystem.base.ReaderViewAnnotationLayer
import com.telnetro.readingsystem.base.SearchResultItem
import com.telnetro.readingsystem.base.TextSearchQueryOptions
import com.telnetro.readingsystem.exception.InvalidReaderPublicationException
import com.telnetro.readingsystem.search.ReaderDocumentSearch
import com.telnetro.readingsystem.search.SearchAgent
import com.telnetro.readingsystem.search.SearchResultIterator
import com.telnetro.readingsystem.search.TextSearchQuery

/**
 * The search of one engine. Queries, iterators and agents live in the engine under the ids given
 * here (one counter each, so an iterator id never names another query's iterator); the hits are
 * read over the READER_DOCUMENT_SEARCH channel.
 */
internal class ReaderDocumentSearchImpl(
    private val channel: SearchChannelHandler,
    private val publicationIdOf: (ReaderPublication) -> Int?,
) : ReaderDocumentSearch {
    /**
     * Ids start at 0 and are taken with a post-increment, so the first query gets 0 and the next
     * gets 1.
     */
    private var nextQueryId = 0
    private var nextIteratorId = 0
    private var nextAgentId = 0
    /**
     * Live agents by id; replaceAgentAnnotations finds its target here.
     */
    private val agents = HashMap<Int, SearchAgentImpl>()

    override fun createTextQuery(queryString: String, options: TextSearchQueryOptions): TextSearchQuery =
        TextSearchQueryImpl(nextQueryId++, queryString, options).also {
            channel.send(SearchOutgoingNotification.CreateTextQuery(it.queryId, queryString, options))
        }

    override fun destroyTextQuery(query: TextSearchQuery) {
        channel.send(SearchOutgoingNotification.DestroyQuery((query as TextSearchQueryImpl).queryId))
    }

    override fun createSearchAgent(annotationLayer: ReaderViewAnnotationLayer): SearchAgent =
        SearchAgentImpl(nextAgentId++, annotationLayer).also {
            agents[it.agentId] = it
            channel.send(SearchOutgoingNotification.CreateAgent(it.agentId))
        }

    override fun destroySearchAgent(agent: SearchAgent) {
        // The agent is removed before anything else, so a second destroy, or results that arrive
        // for this agent afterwards, find nothing and do nothing.
        val impl = agents.remove((agent as SearchAgentImpl).agentId) ?: return
        channel.send(SearchOutgoingNotification.DestroyAgent(impl.agentId))
        // The keys are copied because mark removes entries; marking with an empty list clears that
        // document's annotations.
        impl.marks.keys.toList().forEach { impl.mark(it, emptyList()) }
    }

    /**
     * The engine's annotations of an agent's hits in one reader document; no items removes them.
     */
    fun replaceAgentAnnotations(agentId: Int, publicationId: Int, readerDocumentIndex: Int, items: List<SearchResultItem>) {
        // An unknown or destroyed agent id is ignored.
        agents[agentId]?.mark(publicationId to readerDocumentIndex, items)
    }

    inner class TextSearchQueryImpl(
        val queryId: Int,
        override val queryString: String,
        override val options: TextSearchQueryOptions,
    ) : TextSearchQuery {
        /**
         * Every document must belong to a publication loaded in this engine.
         */
        override fun execute(readerDocuments: List<ReaderDocument>): SearchResultIterator {
            // The iterator id is taken before the documents are mapped, so a failing document
            // spends an id without sending anything.
            val iterator = SearchResultIteratorImpl(nextIteratorId++)
            val indexes = readerDocuments.map { document ->
                val publicationId = publicationIdOf(document.readerPublication) ?: throw InvalidReaderPublicationException()
                ReaderPublicationDocumentIndexes(publicationId, document.indexInSpine)
            }
            channel.send(SearchOutgoingNotification.ExecuteQuery(queryId, iterator.iteratorId, indexes))
            return iterator
        }

        override fun destroyIterator(iterator: SearchResultIterator) {
            channel.send(SearchOutgoingNotification.DestroyIterator((iterator as SearchResultIteratorImpl).iteratorId))
        }
    }

    inner class SearchResultIteratorImpl(val iteratorId: Int) : SearchResultIterator {
        /**
         * Each call asks the channel for items under this iterator's id.
         */
        override suspend fun next(): SearchResultItem? = channel.nextSearchItem(iteratorId)

        override suspend fun take(amount: Int): List<SearchResultItem> = channel.takeSearchItems(iteratorId, amount)

        override suspend fun takeRemaining(): List<SearchResultItem> = channel.takeRemainingSearchItems(iteratorId)
    }

    inner class SearchAgentImpl(val agentId: Int, override val annotationLayer: ReaderViewAnnotationLayer) : SearchAgent {
        /** The annotations made, by (publication id, reader document index). */
        val marks = HashMap<Pair<Int, Int>, List<ReaderViewAnnotation>>()

        override var query: TextSearchQuery? = null
            set(value) {
                field = value
                // Setting null sends a null query id; a query that is not a TextSearchQueryImpl
                // throws ClassCastException.
                channel.send(SearchOutgoingNotification.AgentSetQuery(agentId, (value as TextSearchQueryImpl?)?.queryId))
            }

        /**
         * Replaces the annotations of one document with one per item, the item as customData.
         * A destroyed layer has lost them already.
         */
        fun mark(document: Pair<Int, Int>, items: List<SearchResultItem>) {
            // The entry is removed first, so it is dropped even when the layer is already
            // destroyed.
            val old = marks.remove(document)
            // Returning here matters because destroyAnnotation and createAnnotations throw
            // ViewAnnotationLayerDestroyedException on a destroyed layer.
            if (annotationLayer.destroyed) return
            old?.forEach { annotationLayer.destroyAnnotation(it) }
            if (items.isEmpty()) return
            // createAnnotations keeps the locator order, so annotation i gets items[i]. For
            // example, two hits a and b become two annotations whose customData are a and b.
            marks[document] = annotationLayer.createAnnotations(items.map { it.locator })
                .onEachIndexed { index, annotation -> annotation.customData = items[index] }
        }
    }
}
