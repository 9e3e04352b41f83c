/*
 * Supplies paged feed items to the shared challenge view model base, reading a FeedDataSource
 * parcelable from the arguments under the key feed_item_data_source.
 */
package app.viewmodel

import android.app.Application
import android.os.Bundle
import app.detail.FeedPagerLiveData
import app.detail.PagerLiveData
import com.zendelix.sdk.objects.feed.FeedItem
import app.datasource.FeedDataSource

class FeedItemViewModel(application: Application) : ChallengeViewModel2<FeedItem>(application) {

    override fun hasValidArguments(arguments: Bundle?): Boolean {
        return arguments?.getParcelable<FeedDataSource?>(
            "feed_item_data_source"
        ) != null
    }

    /**
     * Returns null when the arguments or the parcelable are missing. Otherwise it returns a pager
     * over that source, with 10 passed as its second argument.
     */
    override fun createDataSource(arguments: Bundle?): PagerLiveData<FeedItem>? {
        val dataSource = arguments?.getParcelable<FeedDataSource?>(
            "feed_item_data_source"
        ) ?: return null

        return FeedPagerLiveData(
            getApplication(),
            10,
            dataSource
        )
    }

}
