/*
 * Binds a tour snippet to its row: category and region, teaser, a highlighted title prefix for
 * premium or top tours, four metric values with spoken descriptions, and up to three property
 * flags (difficulty, plan or stage label, open state). The number of flags shown decides whether
 * the community rating is hidden and whether the row counts an extra line, through the inherited
 * visibleLineCount and hasRating fields. setMaxLines and handle both set the visibility of the
 * three flag views, so whichever runs last decides it.
 */
package app.ui.snippet;

import android.content.res.Configuration;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zendelix.sdk.objects.ooi.Duration;
import com.zendelix.sdk.objects.ooi.Elevation;
import com.zendelix.sdk.objects.ooi.Label;
import com.zendelix.sdk.objects.ooi.Metrics;
import com.zendelix.sdk.objects.ooi.OpenState;
import com.zendelix.sdk.objects.ooi.snippet.TourSnippet;
import com.zendelix.showcase.content.verbose.views.PropertyView;

import de.alpstein.alpregio.HochschwarzwaldAndroid.R;

import dimensions.DimensionUtils;

import geojson.GeoJsonFeatureFactory;

import java.util.Locale;

import androidx.core.content.ContextCompat;

import text.LocalizedText;

import utils.AppSettings;
import utils.ColorFormatter;

public class TourSnippetViewHolder extends SnippetViewHolder {

    /**
     * Region, category and separator are found through the container's root view, so they may sit
     * outside this container. The other views are searched only inside the container and are null
     * when the layout omits them.
     */
    public final TextView textRegion;
    public final TextView textCategory;
    public final TextView textSeparator;
    public final TextView teaser;
    public final TextView duration;
    public final TextView length;
    public final TextView ascent;
    public final TextView descent;
    public final PropertyView difficulty;
    public final PropertyView additionalLabel;
    public final PropertyView closedLabel;

    public TourSnippetViewHolder(ConstraintLayout container) {
        super(container);

        textRegion = container.getRootView().findViewById(R.id.text_region);
        textCategory = container.getRootView().findViewById(R.id.text_category);
        textSeparator = container.getRootView().findViewById(R.id.text_separator);

        teaser = container.findViewById(R.id.text_teaser);

        duration = container.findViewById(R.id.text_duration);
        length = container.findViewById(R.id.text_length);
        ascent = container.findViewById(R.id.text_ascent);
        descent = container.findViewById(R.id.text_descent);

        PropertyView difficultyInDetail = container.findViewById(R.id.text_difficulty);
        // Fall back to the root view if the difficulty view is not part of this container.
        difficulty = difficultyInDetail != null
                ? difficultyInDetail
                : container.getRootView().findViewById(R.id.text_difficulty);

        additionalLabel = container.findViewById(R.id.text_additional_label);
        closedLabel = container.findViewById(R.id.text_closed_label);
    }

    @Override
    public void setMaxLines(final int maxLinesForCollapsingText) {
        // Works apart from handle: the else branch below makes every non-null flag view visible
        // again, including one that handle had set to GONE because it had nothing to show.
        final Configuration configuration = context.getResources().getConfiguration();
        // Any font scale above 1.0 counts as large. With a scale of 1.3 and a cap of 2 lines the
        // three flag views are hidden, while a cap of 3 or a scale of 1.0 shows them all.
        final boolean largeFont = configuration.fontScale > 1f;
        if (largeFont && maxLinesForCollapsingText < 3) {
            // hide additional text views to make collapsing feasible
            if (additionalLabel != null) {
                additionalLabel.setVisibility(View.GONE);
            }
            if (difficulty != null) {
                difficulty.setVisibility(View.GONE);
            }
            if (closedLabel != null) {
                closedLabel.setVisibility(View.GONE);
            }
        } else {
            // otherwise make sure that everything is displayed
            if (additionalLabel != null && additionalLabel.getVisibility() != View.VISIBLE) {
                additionalLabel.setVisibility(View.VISIBLE);
            }
            if (difficulty != null && difficulty.getVisibility() != View.VISIBLE) {
                difficulty.setVisibility(View.VISIBLE);
            }
            if (closedLabel != null && closedLabel.getVisibility() != View.VISIBLE) {
                closedLabel.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void handle(final TourSnippet snippet) {
        super.handle(snippet);

        bindCategoryAndRegion(textCategory, textSeparator, textRegion, snippet);
        bindTeaser(teaser, snippet.getTeaserText());

        // Premium takes precedence over top: a tour with both labels gets only the premium prefix,
        // and one with neither keeps the plain title.
        if (snippet.hasLabel(Label.PREMIUM)) {
            setEllipsizedTitle(context,
                    context.getString(com.zendelix.navigation.R.string.premium),
                    ContextCompat.getColor(context, R.color.oa_premium_gold),
                    ContextCompat.getColor(titleView.getContext(), com.zendelix.navigation.R.color.oa_black));
        } else if (snippet.hasLabel(Label.TOP)) {
            final int backgroundColor = ContextCompat.getColor(context, com.zendelix.navigation.R.color.oa_black);
            int labelTextColor = ContextCompat.getColor(context, com.zendelix.navigation.R.color.oa_white);
            // The top prefix is drawn with white text on a black background. In dark mode the text
            // color is passed through ColorFormatter.invert before use.
            if (AppSettings.isDarkMode(context)) {
                labelTextColor = ColorFormatter.invert(labelTextColor);
            }
            setEllipsizedTitle(context,
                    context.getString(com.zendelix.navigation.R.string.label_top).toUpperCase(Locale.ENGLISH),
                    backgroundColor,
                    labelTextColor);
        }

        // Metrics are bound only when all four metric views exist. Each missing value shows the
        // no-value hyphen, and its description reads its label followed by the unknown string.
        if (duration != null && ascent != null && descent != null && length != null) {
            final Metrics metrics = snippet.getMetrics();

            if (metrics != null) {
                final Duration sdkDuration = metrics.getDuration();
                if (sdkDuration != null) {
                    // Tours use the minimal duration. format(false) gives the variant used for the
                    // spoken description.
                    duration.setText(localeSettings.of(sdkDuration.getMinimal()).format());
                    duration.setContentDescription(context.getString(com.zendelix.navigation.R.string.duration) + " " + localeSettings.of(sdkDuration.getMinimal()).format(false));
                } else {
                    // Uses the same hyphen and unknown text as when all metrics are missing, but
                    // only for the duration.
                    duration.setText(com.zendelix.navigation.R.string.no_value_hyphen);
                    duration.setContentDescription(context.getString(com.zendelix.navigation.R.string.duration) + " " + context.getString(com.zendelix.skyline.R.string.unknown));
                }

                // Length is an int taken from metrics without a null case and formatted by units,
                // while elevation values go through assets.
                int l = metrics.getLength();
                length.setText(units.formatDistance(l));
                // Reads back the text just set, so it must stay after setText.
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
            // Two lines are counted whenever the four views exist, even when every value is the
            // hyphen.
            visibleLineCount += 2;
        }

        // Counts the flag views made visible below, from 0 to 3.
        int linesNeededForPropertyFlags = 0;

        boolean haveProperties = false;

        if (difficulty != null) {
            // The factory writes the difficulty into the view. Its boolean result decides whether
            // the flag counts and stays visible.
            haveProperties = GeoJsonFeatureFactory.forSnippet(snippet).showIn(context, difficulty, true);
            if (haveProperties) {
                linesNeededForPropertyFlags++;
                setVisibilitySafe(difficulty, View.VISIBLE);
            } else {
                setVisibilitySafe(difficulty, View.GONE);
            }
        }

        if (additionalLabel != null) {
            // Only one of these labels is shown. The order is plan, then a stages tour, then the
            // first stage entry; with no stage entries the view is hidden.
            if (snippet.hasLabel(Label.PLAN)) {
                linesNeededForPropertyFlags++;
                setVisibilitySafe(additionalLabel, View.VISIBLE);
                additionalLabel.showTextWithFlag(context.getString(com.zendelix.navigation.R.string.tour_plan).toUpperCase(),
                        ContextCompat.getColor(context, R.color.oa_gray_57),
                        ContextCompat.getColor(context, com.zendelix.navigation.R.color.oa_white),
                        true);
                haveProperties = true;
            } else if (snippet.isStagesTour()) {
                linesNeededForPropertyFlags++;
                setVisibilitySafe(additionalLabel, View.VISIBLE);
                additionalLabel.showResourceTextWithDefaultColors(com.zendelix.navigation.R.string.stagesTour, true);
                haveProperties = true;
            } else if (snippet.getStageTourInfo() == null || snippet.getStageTourInfo().isEmpty()) {
                setVisibilitySafe(additionalLabel, View.GONE);
            } else {
                linesNeededForPropertyFlags++;
                setVisibilitySafe(additionalLabel, View.VISIBLE);
                // Only the first entry is read. A stage of 3 fills the stageApps text with "3",
                // while 0 or a negative stage falls back to the plain stage text.
                final int stageNumber = snippet.getStageTourInfo().get(0).getStage();
                if (stageNumber > 0) {
                    final String stageNumberString = LocalizedText.create(context, com.zendelix.navigation.R.string.stageApps)
                            .arg(String.valueOf(stageNumber))
                            .build();
                    additionalLabel.showTextWithDivider(stageNumberString, true);
                } else {
                    final String stageString = context.getString(com.zendelix.navigation.R.string.stage);
                    additionalLabel.showTextWithDivider(stageString, true);
                }
                haveProperties = true;
            }
        }

        if (closedLabel != null && snippet.getOpenState() != null) {
            final OpenState openState = snippet.getOpenState();
            // UNKNOWN hides the view, the same as a missing state. The other three states each get
            // their own text and color.
            if (openState != null && openState != OpenState.UNKNOWN) {
                setVisibilitySafe(closedLabel, View.VISIBLE);
                linesNeededForPropertyFlags++;
                haveProperties = true;
                switch (openState) {
                    case CLOSED:
                        closedLabel.showResourceTextWithDivider(com.zendelix.navigation.R.string.openedState_closed, ContextCompat.getColor(context, R.color.oa_open_state_closed), true);
                        break;
                    case PARTLY_OPENED:
                        closedLabel.showResourceTextWithDivider(com.zendelix.navigation.R.string.partly_open, ContextCompat.getColor(context, R.color.oa_open_state_partly), true);
                        break;
                    case OPENED:
                        closedLabel.showResourceTextWithDivider(com.zendelix.navigation.R.string.openedState_opened, ContextCompat.getColor(context, R.color.oa_open_state_opened), true);
                        break;
                }
            } else {
                setVisibilitySafe(closedLabel, View.GONE);
            }
        }

        // For example, a difficulty flag plus a CLOSED state make 2, so the rating is hidden; a
        // single flag leaves it alone.
        if (linesNeededForPropertyFlags > 1 && communityRatingView != null) {
            // Hide community rating to make space for the property flags.
            communityRatingView.setVisibility(View.GONE);
        }

        // The line count grows only if no rating had been counted before, and hasRating then
        // becomes true either way. With no flags but an existing rating, the distance view gets 20
        // dp of top padding instead.
        if (haveProperties) {
            if (!hasRating) {
                visibleLineCount++;
            }
            hasRating = true;
        } else if (hasRating && distanceView != null) {
            // Add some top padding to the distance view.
            distanceView.setPadding(
                    distanceView.getPaddingLeft(),
                    DimensionUtils.dpToPx(context, 20.0f),
                    distanceView.getPaddingRight(),
                    distanceView.getPaddingBottom()
            );
        }
    }
}
