package feature

import android.content.Context
import android.view.View
import com.zendelix.sdk.objects.ooi.Label
import com.zendelix.sdk.objects.ooi.verbose.Tour
import com.zendelix.showcase.content.verbose.views.PropertyView
import java.util.Locale

/**
 * One label of a detail page's label cloud: its text, made into a property view on demand. A
 * factory without text makes no view.
 */
class FeatureFactory(private val text: String?) {

    fun createView(context: Context): View? {
        if (text.isNullOrBlank()) {
            return null
        }
        return PropertyView(context).apply { showTextWithDivider(text, false) }
    }

    companion object {

        /** The tour's activity: its category. */
        @JvmStatic
        fun tourFeature(tour: Tour): FeatureFactory = FeatureFactory(tour.category?.title)

        /** One label per label the tour carries, in a stable order. */
        @JvmStatic
        fun tourLabels(tour: Tour): List<FeatureFactory> =
            tour.labels.orEmpty().sortedBy { it.ordinal }.map { FeatureFactory(labelText(it)) }

        /** One label per property (a raw key such as "family_friendly" reads "Family friendly"). */
        @JvmStatic
        fun propertyFeatures(properties: List<String>?): List<FeatureFactory> =
            properties.orEmpty().map { FeatureFactory(readable(it)) }

        /** One label per cross-country skiing technique. */
        @JvmStatic
        fun skiingTechniqueFeatures(context: Context, techniques: List<String>): List<FeatureFactory> =
            techniques.map { FeatureFactory(readable(it)) }

        @JvmStatic
        fun difficultyFeature(difficulty: String): FeatureFactory = FeatureFactory(difficulty)

        private fun labelText(label: Label): String = readable(label.mRawValue)

        private fun readable(key: String): String =
            key.replace(Regex("([a-z])([A-Z])"), "$1 $2").replace('_', ' ').lowercase(Locale.ROOT)
                .replaceFirstChar { it.titlecase(Locale.ROOT) }
    }
}
