package com.zendelix.showcase.modules

import android.content.Context

/**
 * The flight video choices kept between screens: the music (display name and id) and whether the
 * video or the audio is muted.
 */
class ListUtils(context: Context) {

    private val preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    fun setMusicName(name: String) = preferences.edit().putString(PREF_MUSIC_NAME, name).apply()

    fun setMusicId(id: String?) = preferences.edit().putString(PREF_MUSIC_ID, id).apply()

    fun setVideoMuted(muted: Boolean) = preferences.edit().putBoolean(PREF_VIDEO_MUTED, muted).apply()

    fun setAudioMuted(muted: Boolean) = preferences.edit().putBoolean(PREF_AUDIO_MUTED, muted).apply()

    companion object {
        private const val PREFERENCES_NAME = "flight_video_settings"
        private const val PREF_MUSIC_NAME = "music_name"
        private const val PREF_MUSIC_ID = "music_id"
        private const val PREF_VIDEO_MUTED = "video_muted"
        private const val PREF_AUDIO_MUTED = "audio_muted"

        /** The chosen music's display name; empty before any choice. */
        @JvmStatic
        fun getMusicName(context: Context): String =
            context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString(PREF_MUSIC_NAME, null).orEmpty()

        @JvmStatic
        fun getMusicId(context: Context): String? =
            context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString(PREF_MUSIC_ID, null)
    }
}
