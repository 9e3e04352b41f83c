/*
 * Action that, when invoked, asks the fragment's view model to show the stored location.
 */
package com.zendelix.showcase.modules

import com.zendelix.sdk.objects.ApiLocation

class ShowLocationAction(
        private val fragment: MidaLorModuleFragment,
        private val location: ApiLocation
) : () -> Unit {
    override fun invoke() {
        fragment.viewModel.showLocation(location)
    }
}
