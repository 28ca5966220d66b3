package xd

import app.channel.EngineInteractor
import app.channel.ReaderPublicationInteractor
import app.channel.SearchInteractor
import app.channel.SyncMediaInteractor
import app.channel.ViewInteractor

/**
 * The one input every channel handler gets (ChannelHub.setInput): it serves each handler's
 * interactor.
 */
interface ReaderInput : EngineInteractor, ViewInteractor, SearchInteractor, ReaderPublicationInteractor, SyncMediaInteractor
