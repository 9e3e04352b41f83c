package com.zendelix.sdk.objects;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The base of all data objects that carry an id. A bare IdObject ({"id": "123"}) stands for a
 * reference to another object; read from a fuller object's JSON it keeps only the id, so
 * properties a class does not know are skipped (for every subclass too).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class IdObject implements Identifiable, Validatable {

    private final String mId;

    protected IdObject(BaseBuilder<?, ?> builder) {
        mId = builder.mId;
    }

    /**
     * Creator for a bare reference. Subclasses are read through their own builders.
     */
    @JsonCreator
    static IdObject fromJson(@JsonProperty("id") String id) {
        return builder().id(id).build();
    }

    public static BaseBuilder<?, ? extends IdObject> builder() {
        return new Builder();
    }

    public BaseBuilder<?, ? extends IdObject> newBuilder() {
        return new Builder(this);
    }

    @Override
    public String getId() {
        return mId;
    }

    @Override
    public boolean isValid() {
        return mId != null;
    }

    /**
     * Objects with the same id are the same object, whatever form (reference, snippet, detailed)
     * they come in; lists and diffs compare them so. Without an id an object equals only itself.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (mId == null || !(o instanceof IdObject)) {
            return false;
        }
        return mId.equals(((IdObject) o).mId);
    }

    @Override
    public int hashCode() {
        return mId != null ? mId.hashCode() : System.identityHashCode(this);
    }

    /**
     * Self-typed so that chained setters return the concrete builder type via self(). Jackson
     * reads the subclasses through their builders, so unknown properties are skipped here too.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public abstract static class BaseBuilder<T extends BaseBuilder<T, V>, V extends IdObject> {

        private String mId;

        public BaseBuilder() {
        }

        public BaseBuilder(IdObject copyFrom) {
            mId = copyFrom.mId;
        }

        @JsonProperty("id")
        public T id(String id) {
            mId = id;
            return self();
        }

        public abstract T self();

        public abstract V build();
    }

    private static final class Builder extends BaseBuilder<Builder, IdObject> {

        Builder() {
        }

        Builder(IdObject copyFrom) {
            super(copyFrom);
        }

        @Override
        public Builder self() {
            return this;
        }

        @Override
        public IdObject build() {
            return new IdObject(this);
        }
    }
}
