// Engine stand-in (test classpath only): the READER_DOCUMENT_SEARCH channel. A text query's hits
// are found in the documents' text, matched as the query's options say (case; whitespace runs
// collapsed or ignored), each with the text around it; an executed query's hits are read through
// its iterator. An agent with a query gets, for every document of the loaded publications that has
// hits, the annotations to mark them with (and their removal when its query changes).
package standin

import com.fasterxml.jackson.databind.node.ObjectNode
import com.telnetro.nativebridge.message.NativeBridgeChannelId
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.nativebridge.message.search.SearchIncomingNotification
import com.telnetro.nativebridge.message.search.SearchIncomingResponse
import com.telnetro.nativebridge.message.search.SearchOutgoingNotification
import com.telnetro.nativebridge.message.search.SearchOutgoingRequest
import com.telnetro.readingsystem.base.SearchResultItem
import com.telnetro.readingsystem.base.TextSearchQueryOptions
import com.telnetro.readingsystem.base.TextSearchQueryWhitespaceMode
import com.telnetro.readingsystem.base.TextSearchResultExpandMode
import com.telnetro.readingsystem.exception.TelnetroException

class SearchChannel(private val engine: StandInEngine) : StandInChannel {
    override val channelId = NativeBridgeChannelId.READER_DOCUMENT_SEARCH

    /** Queries by id: the query string and its options. */
    val queries = HashMap<Int, Pair<String, TextSearchQueryOptions>>()
    private val iterators = HashMap<Int, ArrayDeque<SearchResultItem>>()
    /** Agents by id: the documents (publication id, document index) their annotations are on. */
    private val agents = HashMap<Int, MutableSet<Pair<Int, Int>>>()

    override fun notification(message: ObjectNode) {
        when (message.get("type").asText()) {
            "ISearchCreateTextQueryNotification" -> SearchOutgoingNotification.CreateTextQuery.parse(message).let {
                queries[it.queryId] = it.queryString to it.options
            }
            "ISearchDestroyTextQueryNotification" -> queries.remove(SearchOutgoingNotification.DestroyQuery.parse(message).queryId)
            "ISearchExecuteQueryNotification" -> SearchOutgoingNotification.ExecuteQuery.parse(message).let { execute ->
                val query = queries[execute.queryId] ?: return
                iterators[execute.searchResultIteratorId] = ArrayDeque(execute.readerPublicationDocumentIndexes.flatMap {
                    engine.publications[it.publicationId]?.let { publication -> hits(publication, it.readerDocumentIndex, query) }.orEmpty()
                })
            }
            "ISearchDestroyIteratorNotification" -> iterators.remove(SearchOutgoingNotification.DestroyIterator.parse(message).searchResultIteratorId)
            "ISearchCreateAgentNotification" -> agents[SearchOutgoingNotification.CreateAgent.parse(message).agentId] = HashSet()
            "ISearchDestroyAgentNotification" -> agents.remove(SearchOutgoingNotification.DestroyAgent.parse(message).agentId)
            "ISearchAgentSetQueryNotification" -> SearchOutgoingNotification.AgentSetQuery.parse(message).let { set ->
                val marked = agents[set.agentId] ?: return
                marked.forEach { (publicationId, document) ->
                    engine.notify(channelId, SearchIncomingNotification.AgentRemoveAnnotations(set.agentId, publicationId, document))
                }
                marked.clear()
                val query = set.queryId?.let { queries[it] } ?: return
                engine.publications.values.sortedBy { it.publicationId }.forEach { publication ->
                    publication.documents.indices.forEach { document ->
                        val items = hits(publication, document, query)
                        if (items.isNotEmpty()) {
                            marked.add(publication.publicationId to document)
                            engine.notify(channelId, SearchIncomingNotification.AgentReplaceAnnotations(set.agentId, publication.publicationId, document, items))
                        }
                    }
                }
            }
        }
    }

    private fun iterator(id: Int) = iterators[id] ?: throw TelnetroException("No search result iterator $id")

    override suspend fun request(message: ObjectNode): NativeBridgeMessage = when (message.get("type").asText()) {
        "ISearchIteratorNextRequest" -> SearchOutgoingRequest.IteratorNext.parse(message).let {
            SearchIncomingResponse.IteratorNext(iterator(it.searchResultIteratorId).removeFirstOrNull())
        }
        "ISearchIteratorTakeRequest" -> SearchOutgoingRequest.IteratorTake.parse(message).let { take ->
            val iterator = iterator(take.searchResultIteratorId)
            SearchIncomingResponse.IteratorTake((0 until minOf(take.amount, iterator.size)).map { iterator.removeFirst() })
        }
        "ISearchIteratorTakeRemainingRequest" -> SearchOutgoingRequest.IteratorTakeRemaining.parse(message).let {
            val iterator = iterator(it.searchResultIteratorId)
            SearchIncomingResponse.IteratorTakeRemaining(iterator.toList().also { iterator.clear() })
        }
        else -> super.request(message)
    }

    companion object {
        /** The pattern of a query: its words with any whitespace between (COLLAPSE), or its characters with any or none (IGNORE). */
        fun pattern(queryString: String, options: TextSearchQueryOptions): Regex? {
            val parts = when (options.whitespaceMode) {
                TextSearchQueryWhitespaceMode.COLLAPSE -> queryString.trim().split(Regex("\\s+")).filter { it.isNotEmpty() } to "\\s+"
                TextSearchQueryWhitespaceMode.IGNORE -> queryString.filterNot { it.isWhitespace() }.map { it.toString() } to "\\s*"
            }
            if (parts.first.isEmpty()) return null
            return Regex(parts.first.joinToString(parts.second) { Regex.escape(it) }, if (options.ignoreCase) setOf(RegexOption.IGNORE_CASE) else emptySet())
        }

        /**
         * A query's hits in one document, in order; the text around each is cut at the options'
         * number of characters, then widened to the word or block that cut falls in.
         */
        fun hits(publication: StandInPublication, documentIndex: Int, query: Pair<String, TextSearchQueryOptions>): List<SearchResultItem> {
            val document = publication.documents.getOrNull(documentIndex) ?: return emptyList()
            val text = document.text
            val resultOptions = query.second.searchResultOptions
            val regex = pattern(query.first, query.second) ?: return emptyList()
            fun widen(cut: Int, backwards: Boolean): Int = when (resultOptions.expandMode) {
                TextSearchResultExpandMode.NO_EXPAND -> cut
                TextSearchResultExpandMode.EXPAND_TO_WORD_BOUNDARY -> {
                    // A cut inside a word moves to that word's start (or end).
                    var at = cut
                    fun inWord() = at > 0 && at < text.length && !text[at - 1].isWhitespace() && !text[at].isWhitespace()
                    while (inWord()) if (backwards) at-- else at++
                    at
                }
                TextSearchResultExpandMode.EXPAND_TO_CONTENT_BLOCK_BOUNDARY -> document.blocks.firstOrNull { (if (backwards) cut else cut - 1) in it }
                    ?.let { if (backwards) it.first else it.last + 1 } ?: cut
            }
            return regex.findAll(text).map { match ->
                val start = match.range.first
                val end = match.range.last + 1
                val before = maxOf(0, start - resultOptions.numberOfCharactersBefore).let { if (it < start) widen(it, true) else it }
                val after = minOf(text.length, end + resultOptions.numberOfCharactersAfter).let { if (it > end) widen(it, false) else it }
                SearchResultItem(publication.rangeLocator(documentIndex, start, end), match.value, documentIndex, text.substring(end, after), text.substring(before, start))
            }.toList()
        }
    }
}
