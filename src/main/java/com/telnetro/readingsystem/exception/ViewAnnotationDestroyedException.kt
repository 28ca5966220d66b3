/*
 * Exception whose message getter returns fixed text about a destroyed view annotation.
 */
package com.telnetro.readingsystem.exception

class ViewAnnotationDestroyedException : Exception() {
    override val message: String
        get() = "View annotation has been destroyed!"
}
