/*
 * Binds a recorded track snippet: category and region, four metric values with spoken
 * descriptions, a TRACK marker, and the recording date. The marker goes into the additional label
 * view when the layout has one, and otherwise into a colored title prefix. The date goes into the
 * date view, or else into the recorded-on line. setMaxLines and handle both change the date view's
 * visibility, so the later call decides it.
 */
package app.ui.snippet;

import android.content.res.Configuration;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zendelix.sdk.objects.ooi.Duration;
import com.zendelix.sdk.objects.ooi.Elevation;
import com.zendelix.sdk.objects.ooi.Metrics;
import com.zendelix.sdk.objects.ooi.Times;
import com.zendelix.sdk.objects.ooi.snippet.TrackSnippet;
import com.zendelix.showcase.content.verbose.views.PropertyView;

import de.alpstein.alpregio.HochschwarzwaldAndroid.R;

import java.util.Locale;

import app.extensions.LocationKt;

import androidx.core.content.ContextCompat;

import text.LocalizedText;

public class TrackSnippetViewHolder extends SnippetViewHolder {

    /**
     * Region, category and separator use the same root-view lookup as tours. The rest are searched
     * in the container and may be null.
     */
    public final TextView textRegion;
    public final TextView textCategory;
    public final TextView textSeparator;
    public final TextView duration;
    public final TextView length;
    public final TextView ascent;
    public final TextView descent;
    public final TextView date;
    public final PropertyView additionalLabel;
    public final TextView recordedOnTimestamp;

    public TrackSnippetViewHolder(ConstraintLayout container) {
        super(container);

        textRegion = container.getRootView().findViewById(R.id.text_region);
        textCategory = container.getRootView().findViewById(R.id.text_category);
        textSeparator = container.getRootView().findViewById(R.id.text_separator);

        duration = container.findViewById(R.id.text_duration);
        length = container.findViewById(R.id.text_length);
        ascent = container.findViewById(R.id.text_ascent);
        descent = container.findViewById(R.id.text_descent);
        additionalLabel = container.findViewById(R.id.text_additional_label);

        date = container.findViewById(R.id.text_date);
        recordedOnTimestamp = container.findViewById(R.id.text_recorded_on_timestamp);
    }

    @Override
    public void setMaxLines(final int maxLinesForCollapsingText) {
        final Configuration configuration = context.getResources().getConfiguration();
        // Same rule as tours: with a font scale above 1.0 and a cap under 3 lines, the date and
        // marker views are hidden. The else branch shows them again, even a date that handle had
        // hidden.
        final boolean largeFont = configuration.fontScale > 1f;
        if (largeFont && maxLinesForCollapsingText < 3) {
            // hide additional text views to make collapsing feasible
            if (date != null) {
                date.setVisibility(View.GONE);
            }
            if (additionalLabel != null) {
                additionalLabel.setVisibility(View.GONE);
            }
        } else {
            // otherwise make sure that everything is displayed
            if (date != null && date.getVisibility() != View.VISIBLE) {
                date.setVisibility(View.VISIBLE);
            }
            if (additionalLabel != null && additionalLabel.getVisibility() != View.VISIBLE) {
                additionalLabel.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void handle(final TrackSnippet snippet) {
        super.handle(snippet);

        bindCategoryAndRegion(textCategory, textSeparator, textRegion, snippet);

        // Metrics are bound only when all four views exist. Missing metrics, or missing parts of
        // them, produce the hyphen, and the description reads the label followed by the unknown
        // string.
        if (duration != null && ascent != null && descent != null && length != null) {
            final Metrics metrics = snippet.getMetrics();

            if (metrics != null) {
                final Duration sdkDuration = metrics.getDuration();
                if (sdkDuration != null) {
                    double durationInSeconds;
                    // Moving time wins over minimal time: with moving 3600 and minimal 4200, 3600
                    // is formatted. Minimal is used only when moving is null.
                    if (sdkDuration.getMoving() != null) {
                        durationInSeconds = sdkDuration.getMoving();
                    } else {
                        durationInSeconds = sdkDuration.getMinimal();
                    }
                    duration.setText(localeSettings.of(durationInSeconds).format());
                    duration.setContentDescription(context.getString(com.zendelix.navigation.R.string.duration) + " " + localeSettings.of(durationInSeconds).format(false));
                } else {
                    duration.setText(com.zendelix.navigation.R.string.no_value_hyphen);
                    duration.setContentDescription(context.getString(com.zendelix.navigation.R.string.duration) + " " + context.getString(com.zendelix.skyline.R.string.unknown));
                }

                int l = metrics.getLength();
                length.setText(units.formatDistance(l));
                // Reads back the formatted text, so it must follow setText.
                length.setContentDescription(context.getString(com.zendelix.navigation.R.string.tacho_total_distance) + " " + length.getText());

                final Elevation elevation = metrics.getElevation();
                if (elevation != null) {
                    ascent.setText(assets.format(elevation.getAscent()));
                    ascent.setContentDescription(context.getString(com.zendelix.navigation.R.string.ascent) + " " + ascent.getText());
                    descent.setText(assets.format(elevation.getDescent()));
                    descent.setContentDescription(context.getString(com.zendelix.navigation.R.string.descent) + " " + descent.getText());
                } else {
                    ascent.setText(com.zendelix.navigation.R.string.no_value_hyphen);
                    ascent.setContentDescription(context.getString(com.zendelix.navigation.R.string.ascent) + " " + context.getString(com.zendelix.skyline.R.string.unknown));
                    descent.setText(com.zendelix.navigation.R.string.no_value_hyphen);
                    descent.setContentDescription(context.getString(com.zendelix.navigation.R.string.descent) + " " + context.getString(com.zendelix.skyline.R.string.unknown));
                }
            } else {
                duration.setText(com.zendelix.navigation.R.string.no_value_hyphen);
                duration.setContentDescription(context.getString(com.zendelix.navigation.R.string.duration) + " " + context.getString(com.zendelix.skyline.R.string.unknown));
                length.setText(com.zendelix.navigation.R.string.no_value_hyphen);
                length.setContentDescription(context.getString(com.zendelix.navigation.R.string.tacho_total_distance) + " " + context.getString(com.zendelix.skyline.R.string.unknown));
                ascent.setText(com.zendelix.navigation.R.string.no_value_hyphen);
                ascent.setContentDescription(context.getString(com.zendelix.navigation.R.string.ascent) + " " + context.getString(com.zendelix.skyline.R.string.unknown));
                descent.setText(com.zendelix.navigation.R.string.no_value_hyphen);
                descent.setContentDescription(context.getString(com.zendelix.navigation.R.string.descent) + " " + context.getString(com.zendelix.skyline.R.string.unknown));
            }
            // Two lines are counted whenever the four views exist, whatever their values.
            visibleLineCount += 2;
        }

        // The marker uses the track string uppercased in the default locale, with gray and white
        // colors. Without this view, the same string uppercased in English becomes a title prefix
        // instead.
        if (additionalLabel != null) {
            additionalLabel.showTextWithFlag(context.getString(com.zendelix.navigation.R.string.track).toUpperCase(),
                    ContextCompat.getColor(context, R.color.oa_gray_57),
                    ContextCompat.getColor(context, com.zendelix.navigation.R.color.oa_white),
                    true);
        } else {
            final int backgroundColor = ContextCompat.getColor(context, R.color.oa_gray_57);
            final int labelTextColor = ContextCompat.getColor(context, com.zendelix.navigation.R.color.oa_white);
            setEllipsizedTitle(context,
                    context.getString(com.zendelix.navigation.R.string.track).toUpperCase(Locale.ENGLISH),
                    backgroundColor,
                    labelTextColor);
        }

        final Times times = snippet.getTimes();
        String startTime = null;
        String timeZoneId = null;
        // The start time and its zone come from times when it has a start time. Otherwise the meta
        // creation time is used, with no zone of its own.
        if (times != null && snippet.getTimes().getStartTime() != null) {
            startTime = snippet.getTimes().getStartTime();
            timeZoneId = snippet.getTimes().getTimezone();
        } else if (snippet.getMeta() != null && snippet.getMeta().getTimestamp() != null) {
            startTime = snippet.getMeta().getTimestamp().getCreatedAt();
        }

        // Also reached when times has a start time but a null zone, so the zone then comes from
        // the snippet's point.
        if (timeZoneId == null) {
            timeZoneId = LocationKt.timeZoneIdOf(snippet.getPoint());
        }

        if (startTime != null) {
            // Unlike the image row, this format includes the time of day, shown in the resolved
            // zone.
            String dateString = dateFormatter.parse(startTime).format(
                    DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME, timeZoneId);
            // The date view takes precedence over the recorded-on line and is the only one that
            // adds to visibleLineCount. When the date view exists, recordedOnTimestamp is left
            // untouched.
            if (date != null) {
                visibleLineCount++;
                date.setVisibility(View.VISIBLE);
                date.setText(dateString);
            } else if (recordedOnTimestamp != null) {
                recordedOnTimestamp.setVisibility(View.VISIBLE);
                recordedOnTimestamp.setText(LocalizedText.create(context, com.zendelix.navigation.R.string.feedfollow_feed_recorded_date)
                        .arg(dateString)
                        .build());
            }
        } else {
            // Without any start time, both date views that exist are hidden.
            if (date != null) {
                date.setVisibility(View.GONE);
            }
            if (recordedOnTimestamp != null) {
                recordedOnTimestamp.setVisibility(View.GONE);
            }
        }
    }
}
