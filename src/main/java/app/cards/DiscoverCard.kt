package app.cards

import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.project.ProjectPage
import formatting.OoiFormatter

/** A card view of the discover page: bound to the page, it reports its taps to the listener. */
interface DiscoverCard {
    fun bind(oax: OAX, formatter: OoiFormatter, page: ProjectPage)
    fun setActionListener(listener: CardActionListener?)
}
