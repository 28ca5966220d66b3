/*
 * Exception whose message getter returns fixed text about a destroyed annotation layer.
 */
package com.telnetro.readingsystem.exception

class ViewAnnotationLayerDestroyedException : Exception() {
    override val message: String
        get() = "This annotation layer has been destroyed!"
}
