package app.channel

import app.reader.MediaLocator
import com.telnetro.nativebridge.message.view.ViewIncomingNotification
import com.telnetro.readingsystem.base.EncryptionMethod
import com.telnetro.readingsystem.base.LicenseEngineEventData
import com.telnetro.readingsystem.base.SearchResultItem

/**
 * What the READING_SYSTEM_ENGINE channel hands on: the engine's licence events.
 */
interface EngineInteractor {
    fun onLicenseEvent(event: LicenseEngineEventData)
}

/**
 * What the VIEW channel hands on to the reader view.
 */
interface ViewInteractor {
    fun onViewNotification(notification: ViewIncomingNotification)
}

/**
 * What the READER_DOCUMENT_SEARCH channel hands on to the search: the annotations of a search
 * agent's hits in one reader document.
 */
interface SearchInteractor {
    /**
     * Both calls name the hits by agent, publication and reader document index together.
     */
    fun onAgentReplaceAnnotations(agentId: Int, publicationId: Int, readerDocumentIndex: Int, items: List<SearchResultItem>)
    fun onAgentRemoveAnnotations(agentId: Int, publicationId: Int, readerDocumentIndex: Int)
}

/**
 * Finds the app's encryption method a decrypt request names, for a publication being loaded or
 * loaded: the engine decrypts what it reads while loading.
 */
interface ReaderPublicationInteractor {
    /**
     * Null when no method with that name is found for the publication.
     */
    fun findEncryptionMethod(publicationId: Int, name: String): EncryptionMethod?
}

/**
 * Finds, for the sync media channel, the player an engine notification names (by player id).
 */
interface SyncMediaInteractor {
    /**
     * Null when no player with that id is known.
     */
    fun getMediaLocator(playerId: Int): MediaLocator?
}
