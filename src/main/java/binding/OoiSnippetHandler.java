package binding;

import com.zendelix.sdk.GlideRequests;
import com.zendelix.sdk.OAX;
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet;

import formatting.OoiFormatter;

/**
 * Binds a snippet into a card's content views. A Java interface without nullability annotations:
 * the Kotlin holders override {@code bind} with nullable and with non-null parameters.
 */
public interface OoiSnippetHandler {

    void bind(OAX oa, GlideRequests glideRequests, OoiFormatter ooiFormatter, OoiSnippet ooiSnippet);
}
