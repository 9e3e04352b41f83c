package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.zendelix.sdk.objects.ooi.OpenState;
import com.zendelix.sdk.objects.ooi.Texts;
import com.zendelix.sdk.objects.ooi.snippet.Ooi;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.List;

/**
 * Self-typed base of the builders of the detailed objects.
 */
public abstract class OoiDetailedBuilder<T extends OoiDetailedBuilder<T, V>, V extends OoiDetailed> extends Ooi.OoiBaseBuilder<T, V> {

    Texts mTexts;

    List<Image> mImages;

    OpenState mOpenState;

    public OoiDetailedBuilder() {
    }

    public OoiDetailedBuilder(OoiDetailed copyFrom) {
        super(copyFrom);
        mTexts = copyFrom.getTexts();
        mImages = CollectionUtils.safeCopy(copyFrom.getImages());
        mOpenState = copyFrom.getOpenState();
    }

    @JsonProperty("openState")
    public T openState(OpenState openState) {
        mOpenState = openState;
        return self();
    }

    @JsonProperty("texts")
    public T texts(Texts texts) {
        mTexts = texts;
        return self();
    }

    @JsonProperty("images")
    public T images(List<Image> images) {
        mImages = images;
        return self();
    }
}
