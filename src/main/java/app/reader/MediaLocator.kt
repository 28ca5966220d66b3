package app.reader

import com.telnetro.readingsystem.base.ReaderPublication

/**
 * Where a sync media timeline's media is found: the publication whose resources hold it.
 */
class MediaLocator(val readerPublication: ReaderPublication)
