/*
 * Holds the server's contents and errors lists for a purchase validation and exposes them as an
 * API response whose single result is the answer itself.
 */
package com.zendelix.sdk.api.iap;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.zendelix.sdk.api.ApiException;
import com.zendelix.sdk.api.ApiResponse;
import com.zendelix.sdk.api.BaseAnswer;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.Arrays;
import java.util.List;

public class ValidatePurchaseAnswer extends BaseAnswer<ObjectNode> implements ApiResponse<ValidatePurchaseAnswer> {
    @Override
    public Throwable exceptionOrNull() {
        // Null or empty errors mean success. Otherwise the exception message lists every error in
        // the form Arrays.toString gives, such as [e1, e2].
        if (getErrors() != null && !getErrors().isEmpty()) {
            return new ApiException(Arrays.toString(getErrors().toArray(new BaseAnswer.Error[0])), null);
        }

        return null;
    }

    public ValidatePurchaseAnswer(
            @JsonProperty("contents") List<ObjectNode> contents,
            @JsonProperty("errors") List<BaseAnswer.Error> errors) {
        super(contents, errors);
    }

    @Override
    public List<ValidatePurchaseAnswer> getOrNull() {
        return CollectionUtils.wrap(this);
    }
}
