package de

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import com.zendelix.navigation.R
import com.zendelix.sdk.objects.ooi.verbose.KnowledgePage

/**
 * The paywall's pages: one per carousel panel (its title and text) and, with the footer, a last
 * page that compares the memberships. Each page keeps room at its bottom for the offer sheet.
 */
class CarouselPagerAdapter(private val context: Context) : PagerAdapter() {

    private var panels: List<KnowledgePage> = emptyList()
    private var showFooter = false
    private val pageHeights = mutableMapOf<Int, Int>()
    private val pages = mutableMapOf<Int, View>()
    private var position = 0

    fun setPanels(panels: List<KnowledgePage>, showFooter: Boolean) {
        this.panels = panels
        this.showFooter = showFooter
        notifyDataSetChanged()
    }

    fun hasPanels(): Boolean = panels.isNotEmpty()

    /** The page shown now; only it is marked selected. */
    fun setPosition(position: Int) {
        this.position = position
        pages.forEach { (index, page) -> page.isSelected = index == position }
    }

    /** The height that the offer sheet covers at the bottom of page [index]. */
    fun setPageHeight(index: Int, height: Int) {
        pageHeights[index] = height
        pages[index]?.let { it.setPadding(it.paddingLeft, it.paddingTop, it.paddingRight, height.coerceAtLeast(0)) }
    }

    override fun getCount(): Int = panels.size + if (showFooter && panels.isNotEmpty()) 1 else 0

    override fun isViewFromObject(view: View, item: Any): Boolean = view === item

    override fun instantiateItem(container: ViewGroup, index: Int): Any {
        val padding = (16 * context.resources.displayMetrics.density).toInt()
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, (pageHeights[index] ?: 0).coerceAtLeast(0))
        }
        val panel = panels.getOrNull(index)
        if (panel != null) {
            content.addView(TextView(context).apply {
                text = panel.texts?.title ?: panel.title
                setTextAppearance(android.R.style.TextAppearance_Large)
            })
            content.addView(TextView(context).apply { text = panel.texts?.long ?: panel.texts?.short })
        } else {
            // The comparison page lists what each panel offers.
            content.addView(TextView(context).apply {
                setText(R.string.paywall_compare_products)
                setTextAppearance(android.R.style.TextAppearance_Large)
            })
            panels.forEach { page -> content.addView(TextView(context).apply { text = page.texts?.title ?: page.title }) }
        }
        content.isSelected = index == position
        val page = ScrollView(context).apply { addView(content) }
        pages[index] = content
        container.addView(page)
        return page
    }

    override fun destroyItem(container: ViewGroup, index: Int, item: Any) {
        container.removeView(item as View)
        pages.remove(index)
    }

    override fun getItemPosition(item: Any): Int = POSITION_NONE
}
