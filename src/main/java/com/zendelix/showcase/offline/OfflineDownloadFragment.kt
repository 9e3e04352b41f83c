package com.zendelix.showcase.offline

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.zendelix.navigation.R
import com.zendelix.showcase.framework.AppFragment
import geo.BoundsConverter
import tiles.TileCounter

/**
 * Asks whether to save the map area that the screen shows for offline use; yes starts the
 * download in SaveOfflineService when the area holds map tiles.
 */
class OfflineDownloadFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.offline_new_map)
            .setMessage(R.string.offline_download_question)
            .setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(R.string.download) { _, _ -> startDownload() }
            .create()

    private fun startDownload() {
        val context = requireContext().applicationContext
        (parentFragment as? AppFragment)?.withMapInteraction { interaction ->
            val bounds = BoundsConverter.toLatLngBounds(interaction.boundingBox)
            val tiles = TileCounter(context).apply {
                setBounds(bounds.latNorth, bounds.lonEast, bounds.latSouth, bounds.lonWest)
            }.countTiles()
            if (tiles > 0) {
                context.startService(Intent(context, SaveOfflineService::class.java).putExtra(SaveOfflineService.EXTRA_BOUNDS, bounds))
            }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(): OfflineDownloadFragment = OfflineDownloadFragment()
    }
}
