/*
 * Immutable description of one configured menu entry: where it shows, its title, the screen kind
 * and that screen's raw JSON config. Jackson fills the Builder from the "menuType", "title",
 * "type" and "config" properties and calls build(), which copies all four fields into the Menu.
 * newBuilder() starts a Builder preloaded with these values, so one field can be changed on a
 * copy. isValid() accepts every state, so any of the four may be null.
 */
package com.zendelix.sdk.objects.project.menu;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.Validatable;

/**
 * A menu the project configures.
 */
@JsonDeserialize(builder = Menu.Builder.class)
public class Menu implements Validatable {

    /**
     * Distinct from mType: this enum says where the menu is shown, while mType is the free-form
     * screen kind string.
     */
    private final Menu.MenuType mMenuType;
    private final String mTitle;
    private final String mType;
    /**
     * An untyped JSON tree, so its structure can differ per screen type; the reference is copied
     * as-is, so copies made through newBuilder() share the same tree.
     */
    private final JsonNode mConfig;

    private Menu(Builder builder) {
        mMenuType = builder.mMenuType;
        mTitle = builder.mTitle;
        mType = builder.mType;
        mConfig = builder.mConfig;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public Menu.MenuType getMenuType() {
        return mMenuType;
    }

    /** The entry's title in the app's menu. */
    public String getTitle() {
        return mTitle;
    }

    /** The kind of screen the entry opens, as the app's menu items name it (such as "web_page"). */
    public String getType() {
        return mType;
    }

    /** The screen's configuration, as the app's menu items give it. */
    public JsonNode getConfig() {
        return mConfig;
    }

    /**
     * Where a menu is shown.
     */
    public enum MenuType {
        @JsonProperty("app") APP("app"),
        @JsonProperty("web") WEB("web");

        /**
         * Equals the JSON name of each constant; MenuType has no from() lookup.
         */
        public final String mRawValue;

        MenuType(String rawValue) {
            mRawValue = rawValue;
        }
    }

    @Override
    public boolean isValid() {
        // Always true: a menu with a null title, type, config or menu type still passes.
        return true;
    }

    public static final class Builder {

        private Menu.MenuType mMenuType;
        private String mTitle;
        private String mType;
        private JsonNode mConfig;

        public Builder() {
        }

        /**
         * Copies the four references as-is; the config tree is shared with the source, not cloned.
         */
        public Builder(Menu source) {
            mMenuType = source.mMenuType;
            mTitle = source.mTitle;
            mType = source.mType;
            mConfig = source.mConfig;
        }

        public Menu build() {
            return new Menu(this);
        }

        @JsonProperty("title")
        public Builder title(String title) {
            mTitle = title;
            return this;
        }

        @JsonProperty("type")
        public Builder type(String type) {
            mType = type;
            return this;
        }

        @JsonProperty("config")
        public Builder config(JsonNode config) {
            mConfig = config;
            return this;
        }

        @JsonProperty("menuType")
        public Builder menuType(Menu.MenuType menuType) {
            mMenuType = menuType;
            return this;
        }
    }
}
