package app.menu;

import com.zendelix.sdk.GlideRequests;
import com.zendelix.sdk.OAX;
import com.zendelix.sdk.api.sync.SyncStatus;
import com.zendelix.sdk.objects.community.ForYouAnswer;
import com.zendelix.sdk.objects.ooi.verbose.User;

import formatting.OoiFormatter;

/**
 * A card of the user page: the community page collects every such child view, attaches itself as
 * the listener and binds the signed-in user with the sync state, and the "for you" answer.
 */
public interface CardSection {

    void attachListener(CardSectionListener listener);

    void bind(OAX oa, GlideRequests glideRequests, OoiFormatter formatter, User user, SyncStatus syncStatus);

    void bindForYou(OAX oa, GlideRequests glideRequests, OoiFormatter formatter, ForYouAnswer answer);
}
