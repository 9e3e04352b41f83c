package description

import android.content.Context
import com.zendelix.navigation.R
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import dialogs.AlertDialogBuilder
import util.HtmlUtils

/** The full description of a content as a dialog. */
object DescriptionFragmentFactory {

    /**
     * The content's short text, then its long text, under its title; a knowledge page shows its
     * text without the title, which is the text's own heading.
     */
    @JvmStatic
    fun newInstance(context: Context, ooi: OoiDetailed, isKnowledgePage: Boolean): AlertDialogBuilder {
        val text = listOfNotNull(ooi.texts?.short, ooi.texts?.long).filter { it.isNotBlank() }.joinToString("<br><br>")
        return AlertDialogBuilder.builder()
            .title(if (isKnowledgePage) null else ooi.title)
            .message(HtmlUtils.fromHtml(text))
            .positiveButton(context.getString(R.string.basket_selection_close))
            .build()
    }
}
