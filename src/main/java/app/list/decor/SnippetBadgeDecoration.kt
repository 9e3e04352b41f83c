package app.list.decor

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.LightingColorFilter
import android.graphics.Paint
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.ooi.Meta
import com.zendelix.sdk.objects.ooi.snippet.ImageSnippet
import com.zendelix.sdk.objects.ooi.snippet.OfflineMapSnippetData
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.snippet.OtherSnippet
import de.alpstein.alpregio.HochschwarzwaldAndroid.R
import app.detail.OfflineMapsLiveData
import app.forms.EditImagesFragment
import dimensions.DimensionUtils
import utils.AppSettings

/**
 * A [RecyclerView.ItemDecoration] for overlaying small icons on their respective snippet
 * cards, indicating the status of a snippet.
 *
 * By default, all icons are tinted with `@color/oa_gray_4b` (`@color/oa_gray_97` in night mode).
 *
 * The trash can is shown if the snippet has been deleted. Otherwise the lock is shown if the
 * snippet has not been published yet (avalanche reports, challenges and other snippets excepted).
 *
 * The "offline" icon shows either that the snippet is available offline (or pending to be), or
 * that the corresponding map has been downloaded. For the latter, see [OfflineMapSnippetData]
 * (offline map snippet) and [OfflineMapsLiveData].
 *
 * If the snippet is contained in the user's "my map", the "added to my map" icon will also appear.
 *
 * If the snippet is the primary image, the "primary image" icon will be set.
 */
class SnippetBadgeDecoration(
    context: Context,
    colorRes: Int = R.color.oa_gray_4b,
    val margin: Int = DimensionUtils.dpToPx(context, 8.0f)
) : RecyclerView.ItemDecoration() {

    private val offlineBitmap: Bitmap = BitmapFactory.decodeResource(
        context.resources,
        R.drawable.ic_offline_alt_white
    )
    private val lockBitmap: Bitmap = BitmapFactory.decodeResource(context.resources, R.drawable.ic_lock_white)
    private val addedBitmap: Bitmap = BitmapFactory.decodeResource(
        context.resources,
        R.drawable.ic_added_to_my_map_white
    )

    private val trashBitmap: Bitmap = BitmapFactory.decodeResource(context.resources, R.drawable.trash_can)
    private val imageBitmap: Bitmap = BitmapFactory.decodeResource(context.resources, R.drawable.ic_image)

    /**
     * Read once at construction; a layout direction change after this has no effect on an existing
     * decoration.
     */
    private var isRtl: Boolean =
        context.resources.getBoolean(com.zendelix.navigation.R.bool.is_right_to_left)

    private val paint = Paint()

    init {
        paint.isAntiAlias = true

        // Multiply (first value)
        paint.colorFilter = if (AppSettings.isDarkMode(context)) {
            // LightingColorFilter multiplies each channel by the first color and adds zero, so the
            // white icon pixels take that color and keep their alpha.
            LightingColorFilter(ContextCompat.getColor(context, R.color.oa_gray_97), 0x00000000)
        } else {
            LightingColorFilter(ContextCompat.getColor(context, colorRes), 0x00000000)
        }
    }

    // ---------------------------------------------------------------------------------------------

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(c, parent, state)

        val offlineSnippetsLiveData = OfflineMapsLiveData.getInstanceFromContext(parent.context)
        val myMap = RepositoryManager.instance(parent.context).myMap

        for (i in 0 until parent.childCount) {
            val childView = parent.getChildAt(i)

            val childViewHolder = parent.getChildViewHolder(childView)
            // Children whose snippet cannot be resolved from the adapter get no badges.
            val snippet = snippetAt(parent, childViewHolder.adapterPosition) ?: continue

            val containsSnippetId = myMap.hasId(snippet.id)

            // A null meta or workflow counts as not published. A deleted snippet also counts here,
            // so the icons below still leave room for the lock's width.
            val isNotPublished =
                snippet.meta?.workflow == Meta.WorkflowState.DELETED ||
                (snippet.meta?.workflow != Meta.WorkflowState.PUBLISHED && snippet.type != OoiType.AVALANCHE_REPORT && snippet.type != OoiType.OTHER && snippet.type != OoiType.CHALLENGE)
            // A null meta or workflow counts as not deleted.
            val isDeleted = snippet.meta?.workflow == Meta.WorkflowState.DELETED

            // Offline map snippets are offline once they have a local map id. Other snippets are
            // offline when the LiveData lists them as offline or pending. If the LiveData or its
            // value is null, they are not offline.
            val isOffline = if (snippet is OtherSnippet && snippet.data is OfflineMapSnippetData) {
                // This is an offline map snippet
                (snippet.data as? OfflineMapSnippetData)?.localOfflineMapId != null
            } else {
                // Some other snippet
                // The state's contains covers both: saved with a downloaded map or still pending.
                offlineSnippetsLiveData?.value?.contains(snippet.id) == true
            }

            val isPrimaryImage =
                snippet is ImageSnippet && snippet.hasRelation(ImageSnippet.Relation.IS_PRIMARY)

            if (isDeleted) {
                // Here t is the bitmap's left x and b its top y. Bottom badges start at the end
                // edge and stack towards the start in this order: trash or lock, offline, added.
                val t: Int = if (isRtl)
                    childView.left + margin
                else
                    childView.right - trashBitmap.width - margin
                val b: Int = childView.bottom - trashBitmap.height - margin
                c.drawBitmap(trashBitmap, t.toFloat(), b.toFloat(), paint)
            }
            else if (isNotPublished) {
                val t: Int = if (isRtl)
                    childView.left + margin
                else
                    childView.right - lockBitmap.width - margin
                val b: Int = childView.bottom - lockBitmap.height - margin
                c.drawBitmap(lockBitmap, t.toFloat(), b.toFloat(), paint)
            }

            // Draw the offline icon
            if (isOffline) {
                var t: Int = if (isRtl)
                    childView.left + margin
                else
                    childView.right - offlineBitmap.width - margin
                val b: Int = childView.bottom - offlineBitmap.height - margin

                // Shifts past the lock slot. With LTR, right = 1000, margin = 24 and 48 px icons,
                // the lock sits at x = 928 and offline at x = 880.
                if (isNotPublished) {
                    if (isRtl)
                        t += lockBitmap.width
                    else
                        t -= lockBitmap.width
                }

                c.drawBitmap(offlineBitmap, t.toFloat(), b.toFloat(), paint)
            }

            // The primary image badge sits in the top start corner, on the opposite side from the
            // bottom badges, so it never overlaps them.
            if (isPrimaryImage) {
                val t: Int = if (isRtl)
                    childView.right - imageBitmap.width - margin
                else
                    childView.left + margin
                val b = childView.top + margin
                c.drawBitmap(imageBitmap, t.toFloat(), b.toFloat(), paint)
            }

            if (containsSnippetId) {
                var t: Int = if (isRtl)
                    childView.left + margin
                else
                    childView.right - addedBitmap.width - margin
                val b: Int = childView.bottom - addedBitmap.height - margin

                // Continuing the example above, the added icon moves past both the lock and the
                // offline icons, to x = 832.
                if (isNotPublished) {
                    if (isRtl)
                        t += lockBitmap.width
                    else
                        t -= lockBitmap.width
                }

                if (isOffline) {
                    if (isRtl)
                        t += offlineBitmap.width
                    else
                        t -= offlineBitmap.width
                }

                c.drawBitmap(addedBitmap, t.toFloat(), b.toFloat(), paint)
            }

        }
    }

    /**
     * Only these two adapter types are supported. Any other adapter yields null, so no badges are
     * drawn.
     */
    fun snippetAt(view: RecyclerView, position: Int): OoiSnippet? {
        return when (val adapter = view.adapter) {
            is SnippetAdapter -> adapter.getSnippet(position)
            is EditImagesFragment.ImageAdapter -> adapter.getImage(position)
            else -> null
        }
    }

}
