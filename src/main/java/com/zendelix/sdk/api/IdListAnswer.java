package com.zendelix.sdk.api;

import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.zendelix.sdk.objects.IdObject;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Answer of bare id objects plus paging counts. Like ContentsIdDataListAnswer, the whole answer,
 * wrapped in a list, is the response value rather than just its contents.
 */
public class IdListAnswer extends BaseIdListAnswer implements ApiResponse<IdListAnswer> {

    private final Map<String, Object> mContextData = new HashMap<>();

    public IdListAnswer(
            @JsonProperty("contents") List<IdObject> contents,
            @JsonProperty("errors") List<Error> errors,
            @JsonProperty("numFound") Integer numFound,
            @JsonProperty("startIndex") Integer startIndex,
            @JsonProperty("remaining") Integer remaining) {
        super(contents, errors, numFound, startIndex, remaining);
    }

    @Override
    public List<IdListAnswer> getOrNull() {
        return CollectionUtils.wrap(this);
    }

    /**
     * Returns an {@link ApiException} containing the errors in this object if there are any.
     *
     * @return an {@link ApiException} or null
     */
    @Override
    public Throwable exceptionOrNull() {
        // A null error list and an empty one both count as success. Otherwise all errors are
        // joined into one bracketed message.
        if (getErrors() != null && !getErrors().isEmpty()) {
            String errorString = Arrays.toString(getErrors().toArray(new Error[0]));
            return new ApiException(errorString, null);
        }

        return null;
    }

    /**
     * The answer's other fields by name, e.g. "meta" with the found objects' relations.
     */
    public Map<String, Object> getContextData() {
        return mContextData;
    }

    @JsonAnySetter
    void putContextData(String name, Object value) {
        mContextData.put(name, value);
    }
}
