package de.taldavo.benradioclock.viewModel

/**
 * The one app-wide SharedViewModel. Kotlin reads it as the property or through the function, Java
 * through INSTANCE.getSharedViewModel(); all reach the same instance.
 */
object GlobalViewModelProvider {
    @get:JvmName("sharedViewModelInstance")
    val sharedViewModel: SharedViewModel = SharedViewModel()

    fun getSharedViewModel(): SharedViewModel = sharedViewModel
}
