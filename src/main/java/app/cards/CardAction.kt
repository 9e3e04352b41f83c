package app.cards

import com.zendelix.sdk.objects.project.ProjectPage
import com.zendelix.showcase.framework.AppFragment

/** What a tap on a discover card asks for; the screen runs it with the page it shows. */
fun interface CardAction {
    fun perform(fragment: AppFragment, page: ProjectPage)
}
