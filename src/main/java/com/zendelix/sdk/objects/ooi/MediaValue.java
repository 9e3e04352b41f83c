package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.Validatable;

/**
 * A media setting of a flight video.
 */
@JsonDeserialize(builder = MediaValue.Builder.class)
public class MediaValue implements Validatable {

    private final String mMusicId;
    private final String mMusicName;
    private final boolean mAudioMuted;

    private MediaValue(Builder builder) {
        mMusicId = builder.mMusicId;
        mMusicName = builder.mMusicName;
        mAudioMuted = builder.mAudioMuted;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public String getMusicId() {
        return mMusicId;
    }

    public String getMusicName() {
        return mMusicName;
    }

    public boolean getAudioMuted() {
        return mAudioMuted;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    public static final class Builder {

        private String mMusicId;
        private String mMusicName;
        private boolean mAudioMuted;

        public Builder() {
        }

        public Builder(MediaValue source) {
            mMusicId = source.mMusicId;
            mMusicName = source.mMusicName;
            mAudioMuted = source.mAudioMuted;
        }

        public MediaValue build() {
            return new MediaValue(this);
        }

        @JsonProperty("musicId")
        public Builder musicId(String musicId) {
            mMusicId = musicId;
            return this;
        }

        @JsonProperty("musicName")
        public Builder musicName(String musicName) {
            mMusicName = musicName;
            return this;
        }

        @JsonProperty("audioMuted")
        public Builder audioMuted(boolean audioMuted) {
            mAudioMuted = audioMuted;
            return this;
        }
    }
}
