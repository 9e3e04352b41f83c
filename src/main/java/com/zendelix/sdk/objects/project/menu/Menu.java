package com.zendelix.sdk.objects.project.menu;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.Validatable;

/**
 * A menu the project configures.
 */
@JsonDeserialize(builder = Menu.Builder.class)
public class Menu implements Validatable {

    private final Menu.MenuType mMenuType;

    private Menu(Builder builder) {
        mMenuType = builder.mMenuType;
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

    /**
     * Where a menu is shown.
     */
    public enum MenuType {
        @JsonProperty("app") APP("app"),
        @JsonProperty("web") WEB("web");

        public final String mRawValue;

        MenuType(String rawValue) {
            mRawValue = rawValue;
        }
    }

    @Override
    public boolean isValid() {
        return true;
    }

    public static final class Builder {

        private Menu.MenuType mMenuType;

        public Builder() {
        }

        public Builder(Menu source) {
            mMenuType = source.mMenuType;
        }

        public Menu build() {
            return new Menu(this);
        }

        @JsonProperty("menuType")
        public Builder menuType(Menu.MenuType menuType) {
            mMenuType = menuType;
            return this;
        }
    }
}
