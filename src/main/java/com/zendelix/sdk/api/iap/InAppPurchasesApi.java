/*
 * Validates in-app purchases with the server, and also offers test variants with fixed outcomes.
 * validatePurchase puts its work inside a session-based request: createValidatePurchaseRequest
 * builds a POST that carries the session token, the response is parsed into a
 * ValidatePurchaseAnswer, and a transform reduces that answer to a Boolean. Three of the test
 * methods ignore their arguments. They run inside the same session-based wrapper and block for
 * five seconds before yielding false, null or true. The not-logged-in variant returns a ready
 * result and uses no session.
 */
package com.zendelix.sdk.api.iap;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.zendelix.sdk.BaseRequest;
import com.zendelix.sdk.CommunityResultCompat;
import com.zendelix.sdk.Configuration;
import com.zendelix.sdk.OAX;
import com.zendelix.sdk.api.BaseApiX;
import com.zendelix.sdk.api.ObjectMappers;
import com.zendelix.sdk.api.RequestFactory;
import com.zendelix.sdk.api.Response;
import com.zendelix.sdk.api.ResultRequest;
import com.zendelix.sdk.api.TransformRequest;
import com.zendelix.sdk.api.coroutine.CachingOptions;
import com.zendelix.sdk.modules.InAppPurchasesModule;
import com.zendelix.sdk.objects.community.authentication.Session;
import com.zendelix.sdk.objects.ooi.Subscription;
import com.zendelix.sdk.utils.UriBuilder;

import okhttp3.Request;

/**
 * API used for in-app purchases.
 */
public class InAppPurchasesApi extends BaseApiX implements InAppPurchasesModule {

    /**
     * Builds the validation POST. The URI is the base URI plus purchase/appId, with the
     * transaction id as the tid query parameter and a final buy or subscribe segment. For example,
     * appId "app1" with subscribe true gives purchase/app1/subscribe with tid set to the
     * transaction id.
     */
    private Request createValidatePurchaseRequest(String productId,
            String transactionId,
            String purchaseToken,
            String offerId,
            String appId,
            boolean subscribe,
            String sessionToken) {

        UriBuilder uriBuilder = getBaseUriBuilder()
                .appendPath("purchase")
                .appendPath(appId)
                .appendQueryParameter("tid", transactionId);

        // The subscribe flag selects only the last path segment; the JSON body is the same either
        // way.
        if (subscribe) {
            uriBuilder.appendPath("subscribe");
        } else {
            uriBuilder.appendPath("buy");
        }

        // Platform is always set to Google Play Billing and isSandbox is always false, whatever
        // the caller passes.
        final ObjectNode body = ObjectMappers.getSharedMapper().createObjectNode()
                .put("platform", Subscription.Platform.GOOGLE_PLAY_BILLING.mRawValue)
                .put("productId", productId)
                .put("transactionId", transactionId)
                .put("purchaseToken", purchaseToken)
                .put("isSandbox", false);

        // When offerId is null it is left out of the JSON body entirely, rather than sent as a
        // null field.
        if (offerId != null) {
            body.put("offerId", offerId);
        }

        // The session token goes into the request headers, not into the body.
        return createHttpPost(
                uriBuilder,
                RequestFactory.createHeaders(sessionToken),
                body);
    }

    public InAppPurchasesApi(OAX oa, Configuration configuration) {
        super(oa, configuration);
    }

    @Override
    public CachingOptions getDefaultCachingOptions() {
        // Purchase validation uses the don't-cache policy, and validatePurchase passes these
        // options to createBaseRequest.
        return CachingOptions.builder().policy(CachingOptions.Policy.DONT_CACHE).build();
    }

    @Override
    public BaseRequest<CommunityResultCompat<Boolean>> testValidatePurchaseFalse(
            final String productId,
            final String transactionId,
            final String purchaseToken,
            final String offerId,
            final boolean subscribe) {

        // In this test variant the purchase arguments are unused; the session lambda blocks the
        // calling thread for five seconds and then yields false.
        return RequestFactory.createSessionBasedRequestCompat(
                getOAX(),
                session -> getOAX().util().block(() -> {
                    try {
                        Thread.sleep(5000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    return false;
                }));
    }

    public BaseRequest<CommunityResultCompat<Boolean>> testValidatePurchaseNotLoggedIn() {
        // Resolves at once to a null value with the NOT_LOGGED_IN error, with no session and no
        // network call.
        return new ResultRequest<>(new CommunityResultCompat<>(null, CommunityResultCompat.Error.NOT_LOGGED_IN));
    }

    @Override
    public BaseRequest<CommunityResultCompat<Boolean>> testValidatePurchaseNull(
            final String productId,
            final String transactionId,
            final String purchaseToken,
            final String offerId,
            final boolean subscribe) {

        // Works like the false variant with the same five-second block, but the result value is
        // null.
        return RequestFactory.createSessionBasedRequestCompat(
                getOAX(),
                session -> getOAX().util().block(() -> {
                    try {
                        Thread.sleep(5000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    return null;
                }));
    }

    @Override
    public BaseRequest<CommunityResultCompat<Boolean>> testValidatePurchaseTrue(
            final String productId,
            final String transactionId,
            final String purchaseToken,
            final String offerId,
            final boolean subscribe) {

        // Works like the other test variants with the same five-second block, and yields true.
        return RequestFactory.createSessionBasedRequestCompat(
                getOAX(),
                session -> getOAX().util().block(() -> {
                    try {
                        Thread.sleep(5000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    return true;
                }));
    }

    @Override
    public BaseRequest<CommunityResultCompat<Boolean>> validatePurchase(
            final String productId,
            final String transactionId,
            final String purchaseToken,
            final String offerId,
            final String appId,
            final boolean subscribe) {
        // The request is built inside the session lambda so that it carries the current session's
        // token.
        return RequestFactory.createSessionBasedRequestCompat(getOAX(),
                session -> {

                    final Request request = createValidatePurchaseRequest(
                            productId,
                            transactionId,
                            purchaseToken,
                            offerId,
                            appId,
                            subscribe,
                            session.getToken());

                    // The response is parsed as Response<ValidatePurchaseAnswer,
                    // ValidatePurchaseAnswer>, narrowed to a single result, and then mapped to
                    // Boolean by to() below.
                    return new TransformRequest<ValidatePurchaseAnswer, Boolean>(RequestFactory.createSingleResultRequest(
                            createBaseRequest(request, new TypeReference<Response<ValidatePurchaseAnswer, ValidatePurchaseAnswer>>() {
                            },
                                    getDefaultCachingOptions()))) {

                        @Override
                        public Boolean to(ValidatePurchaseAnswer answer) {
                            // Valid when exactly one content entry and no errors were returned
                            return answer.getContents().size() == 1 && answer.getErrors().isEmpty();
                        }
                    };
                });
    }
}
