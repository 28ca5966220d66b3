package com.telnetro.readingsystem.listener

import com.telnetro.readingsystem.base.PointerEngineEventData

/**
 * Receive pointer interaction notifications from content.
 */
interface OnPointerEventListener {
    /**
     * Called when a pointer-down interaction occurs.
     *
     * @param event The pointer event data associated with the interaction.
     */
    fun onPointerDown(event: PointerEngineEventData)

    /**
     * Called when a pointer-up interaction occurs.
     *
     * @param event The pointer event data associated with the interaction.
     */
    fun onPointerUp(event: PointerEngineEventData)

    /**
     * Called when a pointer-move interaction occurs.
     *
     * @param event The pointer event data associated with the interaction.
     */
    fun onPointerMove(event: PointerEngineEventData)

    /**
     * Called when a pointer interaction is canceled.
     *
     * @param event The pointer event data associated with the interaction.
     */
    fun onPointerCancel(event: PointerEngineEventData)
}
