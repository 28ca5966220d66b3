package app.channel

/**
 * The handlers that publications and the engine reach directly.
 */
interface HandlerProvider {
    val dispatcher: ResourceProviderChannel
    val pageHandler: SyncMediaChannel
    val navigationHandler: TtsSynthesizerRegistry
    val cacheHandler: CacheHandler

    fun destroy()
}
