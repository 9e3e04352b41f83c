package com.zendelix.showcase.map;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;

import com.zendelix.navigation.R;

/**
 * The kinds of base map the layer button switches between; the button shows the icon of the
 * selected one, tinted where the option asks for it.
 */
public enum MapTypeOption {
    MAP(R.drawable.ic_layers_24dp, false, 0),
    SATELLITE(R.drawable.ic_satellite_24dp, true, R.color.map_type_tint);

    @DrawableRes
    private final int iconRes;
    private final boolean tinted;
    @ColorRes
    private final int tintRes;

    MapTypeOption(@DrawableRes int iconRes, boolean tinted, @ColorRes int tintRes) {
        this.iconRes = iconRes;
        this.tinted = tinted;
        this.tintRes = tintRes;
    }

    @DrawableRes
    public int getIconRes() {
        return iconRes;
    }

    public boolean isTinted() {
        return tinted;
    }

    @ColorRes
    public int getTintRes() {
        return tintRes;
    }
}
