package com.zendelix.showcase.modules

import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet

class ShowSnippetPairAction(
        private val fragment: MidaLorModuleFragment,
        private val snippet: OoiSnippet,
        private val pairSnippet: OoiSnippet
) : () -> Unit {
    override fun invoke() {
        // Shows the first snippet's point together with the paired snippet.
        fragment.viewModel.showLocation(snippet.point, pairSnippet)
    }
}
