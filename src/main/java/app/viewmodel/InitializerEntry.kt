/*
 * Pairs a Java class with a function that builds its instance from CreationExtras.
 */
package app.viewmodel

import androidx.lifecycle.viewmodel.CreationExtras

class InitializerEntry(
    val viewModelClass: Class<*>,
    val initializer: (CreationExtras) -> Any?,
) {

}
