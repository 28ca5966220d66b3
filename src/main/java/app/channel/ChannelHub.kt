/*
 * Holds one instance of each channel handler and applies two operations across them: setInput
 * makes the given ReaderInput the interactor of every listed handler, and destroy calls destroy on
 * each.
 */
package app.channel

class ChannelHub : HandlerProvider {

    val readerHandler = ViewChannel()
    val highlightHandler = HighlightHandler()
    val readerPublicationHandler = ReaderPublicationHandler()
    val engineHandler = ReadingEngineHandler()
    val dataSourceHandler = BookmarkHandler()
    override val resourceProviderHandler = ResourceProviderChannel()
    override val syncMediaHandler = SyncMediaChannel()
    override val ttsHandler = TtsSynthesizerRegistry()
    override val contentPositionTimelineHandler = CacheHandler()
    val searchHandler = SearchChannelHandler()
    val consoleHandler = ConsoleChannel()
    /**
     * A handler left out of this list gets neither setInput nor destroy, so a new handler field
     * has to be added here as well.
     */
    val handlers = listOf(readerHandler, highlightHandler, readerPublicationHandler, engineHandler, dataSourceHandler, syncMediaHandler, resourceProviderHandler, ttsHandler, contentPositionTimelineHandler, searchHandler, consoleHandler)

    fun setInput(input: ReaderInput) {
        handlers.forEach {
            it.interactor = input
        }
    }

    override fun destroy() {
        handlers.forEach {
            it.destroy()
        }
    }


}
