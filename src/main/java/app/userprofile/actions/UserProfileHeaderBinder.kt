/*
 * Fills a profile header from a possibly null user, using the SDK, Glide requests and a formatter.
 */
package app.userprofile.actions

import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.ooi.verbose.User
import formatting.OoiFormatter

interface UserProfileHeaderBinder {
    fun bindHeader(oax: OAX, glide: GlideRequests, formatter: OoiFormatter, user: User?)
}
