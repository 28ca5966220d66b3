package app.channel

/**
 * The handlers that publications and the engine reach directly.
 */
interface HandlerProvider {
    val resourceProviderHandler: ResourceProviderChannel
    val syncMediaHandler: SyncMediaChannel
    val ttsHandler: TtsSynthesizerRegistry
    val contentPositionTimelineHandler: CacheHandler

    fun destroy()
}
