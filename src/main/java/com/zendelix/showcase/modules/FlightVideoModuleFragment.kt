/*
 * Builds its form in code: a title, three sound checkboxes, publish and create buttons, and a
 * status line, stacked in one vertical layout. Checkbox changes and button clicks go to
 * FlightVideoViewModel. The loaded content, the music, the sync status and the requested videos
 * come back through LiveData observers tied to the view's lifecycle. Creating is enabled only
 * while the loaded content's workflow state is PUBLISHED.
 */
package com.zendelix.showcase.modules

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.viewModels
import app.viewmodel.FlightVideoViewModel
import com.zendelix.navigation.R
import com.zendelix.sdk.objects.ooi.Meta
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.showcase.framework.AppFragment

/**
 * The video of the 3D flight along a tour or track: the sound it gets (audio guide narration, the
 * chosen music, the video's own sound), the request to make it, and publishing the content first
 * when it isn't published yet.
 */
class FlightVideoModuleFragment : AppFragment() {

    /**
     * viewModels() scopes the view model to this fragment.
     */
    private val viewModel: FlightVideoViewModel by viewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val args = requireArguments()
        // The id is required; a missing one throws IllegalArgumentException.
        val ooiId = requireNotNull(args.getString(ARG_OOI_ID))
        // Maps the raw type string to the OoiType whose mRawValue matches; a missing or unknown
        // string gives null.
        val type = args.getString(ARG_OOI_TYPE)?.let { raw -> OoiType.values().firstOrNull { it.mRawValue == raw } }
        val layout = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        val title = TextView(context)
        // All three start checked; their states are read again when the video is requested.
        val useAudio = CheckBox(context).apply { setText(R.string.flight_video_use_audio); isChecked = true }
        val useMusic = CheckBox(context).apply { setText(R.string.flight_video_use_music); isChecked = true }
        val useVideo = CheckBox(context).apply { setText(R.string.flight_video_use_video_sound); isChecked = true }
        val status = TextView(context)
        val publish = Button(context).apply { setText(R.string.publish); visibility = View.GONE }
        val create = Button(context).apply { setText(R.string.videocreation_make_video_text) }
        // This order is the order on screen, top to bottom.
        listOf(title, useAudio, useMusic, useVideo, publish, create, status).forEach { layout.addView(it) }

        // Checked means the sound is used, so the view model is told the opposite: muted. The
        // music box has no listener and is only read on create.
        useAudio.setOnCheckedChangeListener { _, checked -> viewModel.setAudioMuted(!checked) }
        useVideo.setOnCheckedChangeListener { _, checked -> viewModel.setVideoMuted(!checked) }
        publish.setOnClickListener { viewModel.publishOoi() }
        create.setOnClickListener {
            // When the type string matched no OoiType, the raw argument is sent as it is, or an
            // empty string when there was none. The music id is the second half of the view
            // model's music pair, or null before any music is known.
            viewModel.requestFlightVideo(ooiId, type?.mRawValue ?: args.getString(ARG_OOI_TYPE).orEmpty(), viewModel.getMusic().value?.second,
                useAudio.isChecked, useMusic.isChecked, useVideo.isChecked)
        }

        viewModel.loadOoi(ooiId, type).observe(viewLifecycleOwner) { ooi ->
            title.text = ooi?.title
            // A null ooi counts as unpublished, so create stays disabled and publish shows.
            val published = ooi?.meta?.workflow == Meta.WorkflowState.PUBLISHED
            publish.visibility = if (published) View.GONE else View.VISIBLE
            create.isEnabled = published
            // The status line is set here only for unpublished content.
            if (!published) status.setText(R.string.flight_video_publish_needed)
        }
        viewModel.getMusic().observe(viewLifecycleOwner) { music ->
            useMusic.text = listOf(getString(R.string.flight_video_use_music), music.first).filter { it.isNotBlank() }.joinToString(": ")
        }
        viewModel.getStatus().observe(viewLifecycleOwner) { result ->
            when (result) {
                FlightVideoViewModel.SyncStatus.SUCCESS -> status.setText(R.string.flight_video_published)
                FlightVideoViewModel.SyncStatus.ERROR -> status.setText(R.string.unknown_error)
                // A null status leaves the text as it is.
                null -> Unit
            }
        }
        viewModel.getFlightVideos().observe(viewLifecycleOwner) { videos ->
            if (videos != null) status.setText(R.string.flight_video_requested)
        }
        return layout
    }

    companion object {
        private const val ARG_OOI_ID = "ooi_id"
        private const val ARG_OOI_TYPE = "ooi_type"

        @JvmStatic
        fun newInstance(ooiId: String, type: OoiType?): FlightVideoModuleFragment = FlightVideoModuleFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_OOI_ID, ooiId)
                // A null type stores null, which onCreateView turns back into a null OoiType.
                putString(ARG_OOI_TYPE, type?.mRawValue)
            }
        }
    }
}
