/*
 * Pairs one content type with the set of permissions granted on it. It is built through its
 * Builder, which Jackson fills from the JSON properties type and permissions. The permission set
 * goes through CollectionUtils.safeCopy both when an instance is built and when newBuilder() seeds
 * a builder from it.
 */
package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.Validatable;
import com.zendelix.sdk.objects.ooi.snippet.OoiType;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.Set;

/**
 * The permissions for one content type.
 */
@JsonDeserialize(builder = TypePermissions.Builder.class)
public class TypePermissions implements Validatable {

    private final OoiType mType;
    private final Set<Permission> mPermissions;

    private TypePermissions(Builder builder) {
        mType = builder.mType;
        // The builder keeps the caller's set reference as given; this constructor is the step that
        // passes it through safeCopy.
        mPermissions = CollectionUtils.safeCopy(builder.mPermissions);
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public OoiType getType() {
        return mType;
    }

    public Set<Permission> getPermissions() {
        return mPermissions;
    }

    @Override
    public boolean isValid() {
        // Returns true whatever the fields hold, including a null type or a null set.
        return true;
    }

    public static final class Builder {

        private OoiType mType;
        private Set<Permission> mPermissions;

        public Builder() {
        }

        public Builder(TypePermissions source) {
            mType = source.mType;
            mPermissions = CollectionUtils.safeCopy(source.mPermissions);
        }

        public TypePermissions build() {
            return new TypePermissions(this);
        }

        @JsonProperty("type")
        public Builder type(OoiType type) {
            mType = type;
            return this;
        }

        @JsonProperty("permissions")
        public Builder permissions(Set<Permission> permissions) {
            // Stores the reference as passed, so changes the caller makes to this set before
            // build() are seen by build().
            mPermissions = permissions;
            return this;
        }
    }
}
