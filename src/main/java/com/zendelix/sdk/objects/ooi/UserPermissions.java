/*
 * Holds the signed-in user's permissions as a list of TypePermissions entries, which Jackson reads
 * through the Builder from the JSON property content. The list passes through
 * CollectionUtils.safeCopy both on build and when newBuilder() seeds a builder.
 */
package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.Validatable;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.List;

/**
 * What the signed-in user may do, by content type.
 */
@JsonDeserialize(builder = UserPermissions.Builder.class)
public class UserPermissions implements Validatable {

    private final List<TypePermissions> mContent;

    private UserPermissions(Builder builder) {
        mContent = CollectionUtils.safeCopy(builder.mContent);
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    /**
     * No code here merges entries or checks them for repeated types, so finding the entry for a
     * given type is left to callers.
     */
    public List<TypePermissions> getContent() {
        return mContent;
    }

    @Override
    public boolean isValid() {
        // Valid regardless of what the list holds, or whether it is null.
        return true;
    }

    public static final class Builder {

        private List<TypePermissions> mContent;

        public Builder() {
        }

        public Builder(UserPermissions source) {
            mContent = CollectionUtils.safeCopy(source.mContent);
        }

        public UserPermissions build() {
            return new UserPermissions(this);
        }

        @JsonProperty("content")
        public Builder content(List<TypePermissions> content) {
            mContent = content;
            return this;
        }
    }
}
