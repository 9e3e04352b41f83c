package com.zendelix.showcase.modules

import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet

class ShowSnippetPairAction(
        private val fragment: MidaLorModuleFragment,
        private val snippet: OoiSnippet,
        private val pairSnippet: OoiSnippet
) : () -> Unit {
    override fun invoke() {
        // Uses the first snippet's point but passes the paired snippet instead.
        fragment.viewModel.showLocation(snippet.point)
    }
}
