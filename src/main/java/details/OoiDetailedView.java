package details;

import com.zendelix.sdk.GlideRequests;
import com.zendelix.sdk.OAX;
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed;

import app.comments.ui.ChallengeActionListener;
import formatting.OoiFormatter;

/**
 * A section of the detail page: the page finds every such child of its content container, hands it
 * its action listener and binds the loaded content into it. A Java interface without nullability
 * annotations: the Kotlin sections override it with nullable and with non-null parameters.
 */
public interface OoiDetailedView {

    void setActionListener(ChallengeActionListener listener);

    void bind(OAX oa, GlideRequests glideRequests, OoiFormatter formatter, OoiDetailed detailed);
}
