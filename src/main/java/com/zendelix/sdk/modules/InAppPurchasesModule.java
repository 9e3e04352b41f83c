/*
 * Declares requests for validating in-app purchases, each returning a BaseRequest that wraps a
 * CommunityResultCompat of Boolean. One call takes a signature and a validationTestCase flag.
 * Three test calls share a shorter parameter list with an isSubscription flag in place of both,
 * and are named for the True, False and Null outcomes.
 */
package com.zendelix.sdk.modules;

import androidx.annotation.NonNull;

import com.zendelix.sdk.BaseModule;
import com.zendelix.sdk.BaseRequest;
import com.zendelix.sdk.CommunityResultCompat;

/**
 * Each method only builds and returns a request for the caller to run, and none accepts
 * CachingOptions.
 */
public interface InAppPurchasesModule extends BaseModule {

    /**
     * All five strings are marked non-null, and the final flag is a primitive boolean, so it can
     * never be absent.
     */
    @NonNull
    BaseRequest<CommunityResultCompat<Boolean>> validatePurchase(@NonNull String transactionId,
                                                                 @NonNull String store,
                                                                 @NonNull String productId,
                                                                 @NonNull String data,
                                                                 @NonNull String signature,
                                                                 boolean validationTestCase);
    // Tests
    @NonNull
    BaseRequest<CommunityResultCompat<Boolean>> testValidatePurchaseTrue(@NonNull String transactionId,
                                                                         @NonNull String store,
                                                                         @NonNull String productId,
                                                                         @NonNull String data,
                                                                         boolean isSubscription);

    /**
     * Same parameters and order as testValidatePurchaseTrue, so callers can switch between them
     * without changing arguments.
     */
    @NonNull
    BaseRequest<CommunityResultCompat<Boolean>> testValidatePurchaseFalse(@NonNull String transactionId,
                                                                          @NonNull String store,
                                                                          @NonNull String productId,
                                                                          @NonNull String data,
                                                                          boolean isSubscription);

    /**
     * Still typed as CommunityResultCompat of Boolean, so results are handled like the other two
     * test calls.
     */
    @NonNull
    BaseRequest<CommunityResultCompat<Boolean>> testValidatePurchaseNull(@NonNull String transactionId,
                                                                         @NonNull String store,
                                                                         @NonNull String productId,
                                                                         @NonNull String data,
                                                                         boolean isSubscription);

}
