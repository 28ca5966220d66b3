/*
 * Pages through search results held by an engine-side iterator, which is identified by iteratorId,
 * over the document search channel. Each fetch sends one request, suspends on the reply and casts
 * it to the matching response type, throwing ClassCastException on any other. Items are returned
 * exactly as the reply carries them. Incoming annotation notifications from search agents go to
 * the inherited interactor.
 */
package app.channel

import com.telnetro.nativebridge.message.NativeBridgeChannelId
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.nativebridge.message.search.SearchIncomingNotification
import com.telnetro.nativebridge.message.search.SearchIncomingResponse
import com.telnetro.nativebridge.message.search.SearchOutgoingRequest
import com.telnetro.readingsystem.base.SearchResultItem

class SearchChannelHandler : OutgoingChannel() {

    /**
     * Declared lateinit and set only by bindInteractor, so reading it earlier throws.
     */
    lateinit var searchInteractor: SearchInteractor
    override val channelId: NativeBridgeChannelId = NativeBridgeChannelId.READER_DOCUMENT_SEARCH
    /**
     * count is passed through unchanged, and the returned list is whatever the reply holds, so its
     * length is not checked against count.
     */
    suspend fun takeSearchItems(iteratorId: Int, count: Int): List<SearchResultItem> {
        val response = outgoing.send(
            SearchOutgoingRequest.IteratorTake(
                iteratorId,
                count
            ),
            channelId
        ).await() as SearchIncomingResponse.IteratorTake
        return response.items
    }

    /**
     * Returns the reply's item as it is, which may be null.
     */
    suspend fun nextSearchItem(iteratorId: Int): SearchResultItem? {
        val response = outgoing.send(
            SearchOutgoingRequest.IteratorNext(
                iteratorId
            ),
            channelId
        ).await() as SearchIncomingResponse.IteratorNext
        return response.item
    }

    fun bindInteractor(interactor: SearchInteractor) {
        searchInteractor = interactor
    }

    suspend fun takeRemainingSearchItems(iteratorId: Int): List<SearchResultItem> {
        return (outgoing.send(
            SearchOutgoingRequest.IteratorTakeRemaining(
                iteratorId
            ),
            channelId
        ).await() as SearchIncomingResponse.IteratorTakeRemaining).items
    }

    /**
     * A search agent's annotations go to the interactor, which hands them to the agent.
     */
    override fun handleNotification(notification: NativeBridgeMessage) {
        // Other notification types match no branch and are ignored, and while no interactor is set
        // both kinds are dropped.
        when (notification) {
            is SearchIncomingNotification.AgentReplaceAnnotations -> interactor?.onAgentReplaceAnnotations(
                notification.agentId, notification.publicationId, notification.readerDocumentIndex, notification.items
            )
            is SearchIncomingNotification.AgentRemoveAnnotations -> interactor?.onAgentRemoveAnnotations(
                notification.agentId, notification.publicationId, notification.readerDocumentIndex
            )
        }
    }
}
