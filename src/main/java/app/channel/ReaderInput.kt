package app.channel

/**
 * The one input every channel handler gets (ChannelHub.setInput): it serves each handler's
 * interactor.
 */
interface ReaderInput : EngineInteractor, ViewInteractor, SearchInteractor, ReaderPublicationInteractor, SyncMediaInteractor
