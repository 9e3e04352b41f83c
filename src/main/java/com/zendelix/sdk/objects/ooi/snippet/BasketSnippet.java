/*
 * Defines a basket-type Ooi snippet that carries a teaser text, a background color, a starred flag
 * and a list of item references, built through the self-typed BasketBaseBuilder hierarchy. Jackson
 * and callers both go through Builder. Its no-argument path sets the type to BASKET and starts an
 * empty item list; the setters fill fields and return self(); build() hands the builder to the
 * BasketSnippet constructor, which passes it up to Ooi and then reads the basket fields.
 * newBuilder reverses this by seeding a Builder from an existing snippet, and apply lets an
 * OoiSnippetAction dispatch on the basket type.
 */
package com.zendelix.sdk.objects.ooi.snippet;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.IdObject;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

@JsonDeserialize(builder = BasketSnippet.Builder.class)
public class BasketSnippet extends Ooi {

    private final String mTeaserText;

    private final List<IdObject> mItems;

    private final String mBackgroundColor;

    private final boolean mStarredByLoggedInUser;

    @SuppressWarnings({"WeakerAccess", "unused"})
    public static final class Builder extends BasketBaseBuilder<Builder, BasketSnippet> {

        public Builder() {
            // No-op
        }

        public Builder(BasketSnippet snippet) {
            super(snippet);
        }

        @Override
        public BasketSnippet build() {
            return new BasketSnippet(this);
        }

        // Returns the concrete builder, so the generic setters in BasketBaseBuilder and
        // OoiBaseBuilder keep returning Builder in a chain.
        @Override
        public Builder self() {
            return this;
        }

    }

    @SuppressWarnings("unused")
    public abstract static class BasketBaseBuilder<T extends BasketBaseBuilder<T, V>, V extends BasketSnippet> extends OoiBaseBuilder<T, V> {

        private String mTeaserText;

        private List<IdObject> mItems;

        private String mBackgroundColor;

        private boolean mStarredByLoggedInUser;

        /**
         * A fresh builder gets type BASKET and a mutable empty list, so addItem works without
         * calling items first.
         */
        public BasketBaseBuilder() {
            type(OoiType.BASKET);
            mItems = new ArrayList<>();
        }

        /**
         * Skips an item already in the list by List.contains, that is by IdObject equality, so
         * adding the same item twice keeps one entry; items keep the order in which they were
         * first added.
         */
        public T addItem(IdObject item) {
            if (!mItems.contains(item)) {
                mItems.add(item);
            }
            return self();
        }

        /**
         * Wraps the id in a new IdObject; whether it matches an existing entry rests on
         * IdObject.equals.
         */
        public T addItem(String itemId) {
            return addItem(IdObject.builder().id(itemId).build());
        }

        @JsonProperty("bgColor")
        public T backgroundColor(String backgroundColor) {
            this.mBackgroundColor = backgroundColor;
            return self();
        }

        public T clearItems() {
            this.mItems.clear();
            return self();
        }

        /**
         * Returns the builder's live list, so changes made through it affect what build() later
         * takes.
         */
        public List<IdObject> getItems() {
            return mItems;
        }

        @JsonProperty("items")
        public T items(List<IdObject> items) {
            // A null argument becomes an empty ArrayList, so add, remove and clear keep working. A
            // non-null list is kept as given rather than copied, so later addItem or removeItem
            // calls modify that same list.
            this.mItems = items == null ? new ArrayList<>() : items;
            return self();
        }

        public T removeItem(IdObject item) {
            this.mItems.remove(item);
            return self();
        }

        public T removeItem(String itemId) {
            return removeItem(IdObject.builder().id(itemId).build());
        }

        @JsonProperty("starredByLoggedInUser")
        public T starredByLoggedInUser(boolean starredByLoggedInUser) {
            this.mStarredByLoggedInUser = starredByLoggedInUser;
            return self();
        }

        @JsonProperty("teaserText")
        public T teaserText(String teaserText) {
            this.mTeaserText = teaserText;
            return self();
        }

        /**
         * The copy path used by newBuilder. The item list goes through CollectionUtils.safeCopy,
         * the same way the snippet constructor takes it from the builder.
         */
        public BasketBaseBuilder(BasketSnippet copyFrom) {
            super(copyFrom);

            this.mTeaserText = copyFrom.mTeaserText;
            this.mItems = CollectionUtils.safeCopy(copyFrom.mItems);
            this.mBackgroundColor = copyFrom.mBackgroundColor;
            this.mStarredByLoggedInUser = copyFrom.mStarredByLoggedInUser;
        }

    }

    /**
     * @param builder The builder with all optional or necessary values for a new object.
     */
    public BasketSnippet(BasketBaseBuilder<?, ? extends BasketSnippet> builder) {
        super(builder);

        mTeaserText = builder.mTeaserText;
        mItems = CollectionUtils.safeCopy(builder.mItems);
        mBackgroundColor = builder.mBackgroundColor;
        mStarredByLoggedInUser = builder.mStarredByLoggedInUser;
    }

    @Override
    public BasketBaseBuilder<?, ? extends BasketSnippet> newBuilder() {
        return new Builder(this);
    }

    /**
     * @return A builder instance to create a new object.
     */
    public static BasketBaseBuilder<?, ? extends BasketSnippet> builder() {
        return new Builder();
    }

    @Override
    public void apply(OoiSnippetAction action) {
        // Passes this typed as BasketSnippet, so Java overload resolution picks the handle variant
        // that accepts that type.
        action.handle(this);
    }

    /**
     * @return The background color or null
     */
    @JsonProperty("bgColor")
    public String getBackgroundColor() {
        return mBackgroundColor;
    }

    /**
     * @return the {@link IdObject}s of the items that belong to the basket
     */
    public List<IdObject> getItems() {
        return mItems;
    }

    public String getTeaserText() {
        return mTeaserText;
    }

    /**
     * Requires only the inherited id, category, title and type; an empty item list or a missing
     * teaser text still counts as valid.
     */
    @Override
    public boolean isValid() {
        return getId() != null
                && getCategory() != null
                && getTitle() != null
                && getType() != null;
    }

    @JsonProperty("starredByLoggedInUser")
    public boolean starredByLoggedInUser() {
        return mStarredByLoggedInUser;
    }
}
