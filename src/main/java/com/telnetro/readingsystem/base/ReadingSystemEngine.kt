package com.telnetro.readingsystem.base

import com.telnetro.core.io.RandomAccessDataSource
import com.telnetro.core.io.ZipResourceProvider
import com.telnetro.readingsystem.listener.OnLicenseEventListener
import com.telnetro.readingsystem.search.ReaderDocumentSearch
import app.zip.ZipResourceProviderOptions

interface ReadingSystemEngine {
    /**
     * Add callback to be notified when license events happen.
     */
    fun addOnLicenseEventListener(listener: OnLicenseEventListener)

    /**
     * Creates a media player for the current engine.
     */
    fun createSyncMediaPlayer(timeline: SyncMediaTimeline, options: SyncMediaPlayerInitOptions = SyncMediaPlayerInitOptions()): SyncMediaPlayer

    /**
     * Suspending variant. It returns the provider, or it throws where the callback variant would
     * call onError.
     */
    suspend fun createZipResourceProvider(dataSource: RandomAccessDataSource, zipResourceProviderOptions: ZipResourceProviderOptions = ZipResourceProviderOptions()) : ZipResourceProvider

    /**
     * Callback variant of the call above. Success and failure are reported through onSuccess and
     * onError, not by return or throw.
     */
    fun createZipResourceProvider(dataSource: RandomAccessDataSource, zipResourceProviderOptions: ZipResourceProviderOptions = ZipResourceProviderOptions(), onSuccess: (ZipResourceProvider) -> Unit, onError: (Throwable) -> Unit)

    /**
     * Destroys the specified media player for this engine.
     * @param player  The player to destroy.
     */
    fun destroySyncMediaPlayer(player: SyncMediaPlayer)

    /**
     * Returns the search facility owned by this engine.
     */
    fun getReaderDocumentSearch(): ReaderDocumentSearch

    /**
     * Publications currently loaded in this engine. A publication passed to unloadPublication is
     * expected to come from this list.
     */
    fun getReaderPublications(): List<ReaderPublication>

    fun getReaderView(): ReaderView

    /**
     * Players created through createSyncMediaPlayer. A player given to destroySyncMediaPlayer
     * should be one of these.
     */
    fun getSyncMediaPlayers(): List<SyncMediaPlayer>

    /**
     * The suspend and callback overloads of loadEpub and loadPdf pair up one to one. The callback
     * form delivers through onSuccess and onError.
     */
    suspend fun loadEpub(config: EpubRandomAccessDataSourceLoadConfig): ReaderPublication

    suspend fun loadEpub(config: EpubResourceProviderLoadConfig): ReaderPublication

    fun loadEpub(config: EpubRandomAccessDataSourceLoadConfig, onSuccess: (ReaderPublication) -> Unit, onError: (Throwable) -> Unit)

    fun loadEpub(config: EpubResourceProviderLoadConfig, onSuccess: (ReaderPublication) -> Unit, onError: (Throwable) -> Unit)

    suspend fun loadPdf(config: PdfRandomAccessDataSourceLoadConfig): ReaderPublication

    fun loadPdf(config: PdfRandomAccessDataSourceLoadConfig, onSuccess: (ReaderPublication) -> Unit, onError: (Throwable) -> Unit)

    /**
     * Load the provided publication in the engine.
     */
    fun loadPublication(config: PublicationLoadConfiguration.Epub, onSuccess: (ReaderPublication) -> Unit, onError: (Throwable) -> Unit)


    /**
     * Load the provided publication in the engine.
     */
    fun loadPublication(config: PublicationLoadConfiguration.Pdf, onSuccess: (ReaderPublication) -> Unit, onError: (Throwable) -> Unit)



    /**
     * Remove callback to stop receiving notifications about license events.
     */
    fun removeOnLicenseEventListener(listener: OnLicenseEventListener)

    /**
     * Unload the publication from the engine.
     * @param {ReaderPublication} publication  The publication to unload.
     */
    fun unloadPublication(publication: ReaderPublication)

}
