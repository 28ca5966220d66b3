package app.flow

import kotlin.coroutines.Continuation

/**
 * A slot handed out by a [SharedSlotPool]. Both calls are made while the pool's monitor is held.
 */
abstract class SharedFlowSlot {
    /**
     * Claims this slot for the pool. Returns false when it is already taken.
     */
    abstract fun tryAllocate(pool: SharedSlotPool): Boolean

    /**
     * Releases this slot and returns the waiters the pool resumes once its lock is released.
     */
    abstract fun freeAndTakeWaiters(pool: SharedSlotPool): Array<Continuation<Unit>?>
}
