package app.channel

import xd.ReaderInput

class ChannelHub : HandlerProvider {

    val readerHandler = ViewChannel()
    val highlightHandler = HighlightHandler()
    val storageHandler = ReaderPublicationHandler()
    val engineHandler = ReadingEngineHandler()
    val bookmarkHandler = BookmarkHandler()
    override val dispatcher = ResourceProviderChannel()
    override val pageHandler = SyncMediaChannel()
    override val navigationHandler = TtsSynthesizerRegistry()
    override val cacheHandler = CacheHandler()
    val searchHandler = SearchChannelHandler()
    val consoleHandler = ConsoleChannel()
    /**
     * This order is the order in which setInput and destroy visit the handlers. A handler left out
     * of this list never gets an input and is never destroyed.
     */
    val handlers = listOf(readerHandler, highlightHandler, storageHandler, engineHandler, bookmarkHandler, pageHandler, dispatcher, navigationHandler, cacheHandler, searchHandler, consoleHandler)

    fun setInput(input: ReaderInput) {
        // Every handler gets the same ReaderInput instance.
        handlers.forEach {
            it.interactor = input
        }
    }

    override fun destroy() {
        handlers.forEach {
            it.destroy2()
        }
    }


}
