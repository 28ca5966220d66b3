package app.viewmodel

import callback.Callback

/**
 * ViewModelFactory matches viewModelClass by exact equality, so a subclass of it gets no match.
 */
class InitializerEntry(
    val viewModelClass: Class<*>,
    val initializer: Callback,
) {

}
