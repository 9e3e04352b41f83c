/*
 * Action that, when invoked, asks the fragment's view model to show the stored snippet's point.
 */
package com.zendelix.showcase.modules

import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet

class ShowSnippetPointAction(
        private val fragment: MidaLorModuleFragment,
        private val snippet: OoiSnippet
) : () -> Unit {
    override fun invoke() {
        fragment.viewModel.showLocation(snippet.point)
    }
}
