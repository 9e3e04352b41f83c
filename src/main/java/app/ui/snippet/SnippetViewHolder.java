/*
 * Binds the shared parts of a snippet list item: the title, the community rating and the distance
 * from the last known location. bind resets visibleLineCount, caches the context and formatters
 * from the OoiFormatter and sets the title. When doApply is true, applyAfterLayout then hands the
 * holder to ooiSnippet.apply and posts arrangeLines to run after the title is laid out. The handle
 * overloads choose per snippet type whether rating and distance are bound, and subclasses override
 * them to fill their own rows. visibleLineCount is shared state: the bind helpers add to it and
 * arrangeLines adds the title lines, then hides distance and rating when too many lines are in
 * use. bind must run before the helpers, since they read the context and formatters it stores.
 */
package app.ui.snippet;

import android.content.Context;
import android.content.res.ColorStateList;
import android.location.Location;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zendelix.sdk.GlideRequests;
import com.zendelix.sdk.OAX;
import com.zendelix.sdk.objects.ooi.Label;
import com.zendelix.sdk.objects.ooi.OpenState;
import com.zendelix.sdk.objects.ooi.PriceInfo;
import com.zendelix.sdk.objects.ooi.RelatedRegion;
import com.zendelix.sdk.objects.ooi.snippet.AccessibilityReportSnippet;
import com.zendelix.sdk.objects.ooi.snippet.AvalancheReportSnippet;
import com.zendelix.sdk.objects.ooi.snippet.BasketSnippet;
import com.zendelix.sdk.objects.ooi.snippet.ChallengeSnippet;
import com.zendelix.sdk.objects.ooi.snippet.CommentSnippet;
import com.zendelix.sdk.objects.ooi.snippet.ConditionSnippet;
import com.zendelix.sdk.objects.ooi.snippet.CrossCountrySkiRunSnippet;
import com.zendelix.sdk.objects.ooi.snippet.CustomPageSnippet;
import com.zendelix.sdk.objects.ooi.snippet.DocumentSnippet;
import com.zendelix.sdk.objects.ooi.snippet.EventSnippet;
import com.zendelix.sdk.objects.ooi.snippet.FacilitySnippet;
import com.zendelix.sdk.objects.ooi.snippet.GastronomySnippet;
import com.zendelix.sdk.objects.ooi.snippet.GuideSnippet;
import com.zendelix.sdk.objects.ooi.snippet.HutSnippet;
import com.zendelix.sdk.objects.ooi.snippet.ImageSnippet;
import com.zendelix.sdk.objects.ooi.snippet.KnowledgePageSnippet;
import com.zendelix.sdk.objects.ooi.snippet.LandingPageSnippet;
import com.zendelix.sdk.objects.ooi.snippet.LiteratureSnippet;
import com.zendelix.sdk.objects.ooi.snippet.LodgingSnippet;
import com.zendelix.sdk.objects.ooi.snippet.MountainLiftSnippet;
import com.zendelix.sdk.objects.ooi.snippet.OfferSnippet;
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet;
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippetAction;
import com.zendelix.sdk.objects.ooi.snippet.OoiType;
import com.zendelix.sdk.objects.ooi.snippet.OrganizationSnippet;
import com.zendelix.sdk.objects.ooi.snippet.PoiSnippet;
import com.zendelix.sdk.objects.ooi.snippet.RegionSnippet;
import com.zendelix.sdk.objects.ooi.snippet.SkiResortSnippet;
import com.zendelix.sdk.objects.ooi.snippet.SkiRunSnippet;
import com.zendelix.sdk.objects.ooi.snippet.SledgingTrackSnippet;
import com.zendelix.sdk.objects.ooi.snippet.SnowShoeingTrackSnippet;
import com.zendelix.sdk.objects.ooi.snippet.SocialGroupSnippet;
import com.zendelix.sdk.objects.ooi.snippet.StorySnippet;
import com.zendelix.sdk.objects.ooi.snippet.TaskSnippet;
import com.zendelix.sdk.objects.ooi.snippet.TeamActivitySnippet;
import com.zendelix.sdk.objects.ooi.snippet.TourSnippet;
import com.zendelix.sdk.objects.ooi.snippet.TrackSnippet;
import com.zendelix.sdk.objects.ooi.snippet.UserSnippet;
import com.zendelix.sdk.objects.ooi.snippet.WebcamSnippet;
import com.zendelix.sdk.objects.ooi.snippet.WinterHikingTrackSnippet;
import com.zendelix.showcase.content.verbose.views.PropertyView;
import com.zendelix.showcase.framework.views.RatingView;

import de.alpstein.alpregio.HochschwarzwaldAndroid.R;

import app.list.decor.SnippetActionListener;

import binding.OoiSnippetHandler;

import androidx.core.content.ContextCompat;

import dimensions.DimensionUtils;

import app.extensions.LocationKt;

import formatting.AltitudeFormatter;
import formatting.DateFormatter;
import formatting.OoiFormatter;
import formatting.PercentFormatter;
import formatting.TimeFormatter;
import formatting.UnitFormatter;

import midalor.DistanceCalculator;

import java.util.Locale;

import localization.FormatUtils;
import text.LocalizedText;

import location.LastLocationProvider;

import tinting.TintUtils;

import utils.AppSettings;
import utils.TextViewUtils;

/**
 * Base class for displaying "snippet" information in the (list) views.
 */
public abstract class SnippetViewHolder implements OoiSnippetHandler, OoiSnippetAction {

    /**
     * Title text; bind sets it, and the user and organization handlers put a badge drawable at its
     * end.
     */
    public TextView titleView;
    /**
     * Null when the layout has no R.id.view_community_rating view; bindRating and
     * setVisibilityForRating then do nothing.
     */
    public RatingView communityRatingView;
    /**
     * Null when the layout has no R.id.text_distance view; bindDistance and setVisibilityForLines
     * then do nothing.
     */
    public TextView distanceView;

    /**
     * Set from oa on every bind; the handlers, bindDistance, bindOpenState and newTextBuilder all
     * read it, so they need bind to have run first.
     */
    public Context context;
    /**
     * Formatters copied from the OoiFormatter on every bind; units formats distances and
     * dateFormatter parses the story and task timestamps.
     */
    public UnitFormatter units;
    public AltitudeFormatter assets;
    public PercentFormatter layoutSettings;
    public TimeFormatter localeSettings;
    public DateFormatter dateFormatter;

    /**
     * Set to true by bindRating once a rating has been shown; only the constructor sets it to
     * false.
     */
    public boolean hasRating;
    /**
     * When true, bind puts the snippet id in brackets before the title; it is changed through
     * setShowIds.
     */
    public boolean showIds;

    /**
     * Count of lines in use besides the title, reset to zero by bind. bindCategoryAndRegion,
     * bindPrice, bindRating and the task holder each add one, bindTeaser replaces the count with
     * the teaser's line count, and arrangeLines adds the title lines before deciding what to hide.
     */
    public int visibleLineCount;

    /**
     * Looks up the shared views by id; a layout without one of them leaves that field null.
     */
    public SnippetViewHolder(ConstraintLayout view) {
        titleView = view.findViewById(R.id.snippet_title);
        communityRatingView = view.findViewById(R.id.view_community_rating);
        distanceView = view.findViewById(R.id.text_distance);

        hasRating = false;
        visibleLineCount = 0;
    }

    /**
     * With doApply false, only the title and cached state are set, and the type handlers and line
     * layout wait for a later applyAfterLayout call.
     */
    public void bind(@NonNull OAX oa, @NonNull GlideRequests glideRequests,
                     @NonNull OoiFormatter ooiFormatter, @NonNull OoiSnippet ooiSnippet, boolean doApply) {

        visibleLineCount = 0;
        context = oa.getContext();


        // setForceDarkAllowed exists from API 29 (Q); on those versions the title is left out of
        // automatic darkening and gets a fixed colour in dark mode instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            titleView.setForceDarkAllowed(false);

            if (AppSettings.isDarkMode(context)) { titleView.setTextColor(ContextCompat.getColor(context, R.color.oa_gray_f3)); }
        }

        units = ooiFormatter.unitFormatter();
        assets = ooiFormatter.altitudeFormatter();
        layoutSettings = ooiFormatter.percentFormatter();
        localeSettings = ooiFormatter.timeFormatter();
        dateFormatter = ooiFormatter.dateFormatter();

        titleView.setText(ooiSnippet.getTitle());
        // The prefix is built from the text just set, e.g. id "42" and title "Lake" become "[42]
        // Lake".
        if (showIds) {
            titleView.setText(
                    "[".concat(ooiSnippet.getId()).concat("] ").concat(titleView.getText().toString()));
        }

        if (doApply) {
            applyAfterLayout(ooiSnippet);
        }
    }

    /**
     * Update the category and region texts.
     *
     * @param categoryView category field; may be {@code null}
     * @param separatorView separator between category and region, may be {@code null}
     * @param regionView region field; may be {@code null}
     * @param ooiSnippet source snippet
     */
    public void bindCategoryAndRegion(@Nullable TextView categoryView,
                                      @Nullable TextView separatorView,
                                      @Nullable TextView regionView, @NonNull OoiSnippet ooiSnippet) {

        // The snippet's own category wins; only without one do guide, landing page, custom page
        // and challenge types fall back to a fixed string. Any other type leaves the category text
        // as it was and hasCategory false.
        boolean hasCategory = false;
        if (categoryView != null && ooiSnippet.getCategory() != null) {
            categoryView.setText(ooiSnippet.getCategory().getTitle());
            hasCategory = true;
        } else if (categoryView != null && ooiSnippet.getType() == OoiType.GUIDE) {
            categoryView.setText(com.zendelix.navigation.R.string.guide);
            hasCategory = true;
        } else if (categoryView != null && ooiSnippet.getType() == OoiType.LANDING_PAGE) {
            categoryView.setText(com.zendelix.navigation.R.string.landing_page);
            hasCategory = true;
        } else if (categoryView != null && ooiSnippet.getType() == OoiType.CUSTOM_PAGE) {
            categoryView.setText(com.zendelix.navigation.R.string.custom_page);
            hasCategory = true;
        } else if (categoryView != null && ooiSnippet.getType() == OoiType.CHALLENGE) {
            categoryView.setText(com.zendelix.navigation.R.string.challenge);
            hasCategory = true;
        }

        boolean hasRegion = false;
        if (regionView != null) {
            RelatedRegion regionInfo = ooiSnippet.getPrimaryRegion();
            String regionTitle = regionInfo != null ? regionInfo.getTitle() : null;

            // Stories put their last-modified date, parsed and formatted by dateFormatter, in the
            // region slot in place of the region title.
            if (ooiSnippet.getType() == OoiType.STORY) {
                regionTitle = dateFormatter.parse(ooiSnippet.getMeta().getTimestamp().getLastModifiedAt()).toDisplayString();
            }

            // With a title, region and separator are made visible only if a category was set too;
            // without a category their visibility is not changed here.
            if (regionTitle != null) {
                regionView.setText(regionTitle);
                if (hasCategory) {
                    regionView.setVisibility(View.VISIBLE);
                    if (separatorView != null) {
                        separatorView.setVisibility(View.VISIBLE);
                    }
                }
                hasRegion = true;
            } else {
                // Without a region title, both the region and its separator are hidden.
                regionView.setVisibility(View.GONE);
                if (separatorView != null) {
                    separatorView.setVisibility(View.GONE);
                }
            }
        }

        // Category and region share one line
        if (hasCategory || hasRegion) {
            visibleLineCount++;
        }
    }

    /**
     * A null view is skipped. The teaser is shown when TextViewUtils.applyText reports that text
     * was applied, and hidden otherwise.
     */
    public void bindTeaser(@Nullable TextView teaserView, String text) {
        if (teaserView == null) {
            return;
        }

        if (TextViewUtils.applyText(teaserView, text, false)) {
            teaserView.setVisibility(View.VISIBLE);
            // Assigns instead of adding, so lines counted before the teaser are replaced by the
            // teaser's line count.
            visibleLineCount = teaserView.getLineCount();
        } else {
            teaserView.setVisibility(View.GONE);
        }
    }

    /**
     * priceView must not be null. The view is hidden when there is no price or no price text;
     * otherwise it shows snippet_from_price with the price text as its argument and counts one
     * line.
     */
    public void bindPrice(TextView priceView, PriceInfo priceInfo) {
        if (priceInfo == null || priceInfo.getPriceText() == null) {
            priceView.setVisibility(View.GONE);
        } else {
            priceView.setVisibility(View.VISIBLE);
            CharSequence priceText = newTextBuilder(com.zendelix.navigation.R.string.snippet_from_price)
                    .arg(priceInfo.getPriceText()).build();
            priceView.setText(priceText);
            visibleLineCount++;
        }
    }

    /**
     * Tours, tracks, POIs, webcams and gastronomy bind both rating and distance; each overload
     * below picks rating, distance, both or neither for its type, and subclasses override them to
     * add their own rows.
     */
    @Override
    public void handle(@NonNull TourSnippet ooiSnippet) {
        bindRating(ooiSnippet);
        bindDistance(ooiSnippet);
    }

    @Override
    public void handle(@NonNull TrackSnippet ooiSnippet) {
        bindRating(ooiSnippet);
        bindDistance(ooiSnippet);
    }

    @Override
    public void handle(@NonNull PoiSnippet ooiSnippet) {
        bindRating(ooiSnippet);
        bindDistance(ooiSnippet);
    }

    @Override
    public void handle(@NonNull WebcamSnippet ooiSnippet) {
        bindRating(ooiSnippet);
        bindDistance(ooiSnippet);
    }

    @Override
    public void handle(@NonNull GastronomySnippet ooiSnippet) {
        bindRating(ooiSnippet);
        bindDistance(ooiSnippet);
    }

    /**
     * Regions, accessibility and avalanche reports, offers and baskets get only a distance line,
     * never a rating.
     */
    @Override
    public void handle(@NonNull RegionSnippet ooiSnippet) {
        bindDistance(ooiSnippet);
    }

    @Override
    public void handle(@NonNull AccessibilityReportSnippet ooiSnippet) {
        bindDistance(ooiSnippet);
    }

    @Override
    public void handle(@NonNull AvalancheReportSnippet ooiSnippet) {
        bindDistance(ooiSnippet);
    }

    /**
     * Empty handlers touch neither the rating nor the distance view for these types.
     */
    @Override
    public void handle(@NonNull ChallengeSnippet ooiSnippet) { }

    @Override
    public void handle(@NonNull CommentSnippet ooiSnippet) { }

    @Override
    public void handle(@NonNull ConditionSnippet ooiSnippet) {
        bindRating(ooiSnippet);
        bindDistance(ooiSnippet);
    }

    @Override
    public void handle(@NonNull CustomPageSnippet ooiSnippet) { }

    @Override
    public void handle(@NonNull DocumentSnippet ooiSnippet) { }

    @Override
    public void handle(@NonNull EventSnippet ooiSnippet) {
        bindRating(ooiSnippet);
        bindDistance(ooiSnippet);
    }

    @Override
    public void handle(@NonNull FacilitySnippet ooiSnippet) { }

    @Override
    public void handle(@NonNull GuideSnippet ooiSnippet) { }

    @Override
    public void handle(@NonNull ImageSnippet ooiSnippet) { }

    @Override
    public void handle(@NonNull KnowledgePageSnippet ooiSnippet) { }

    @Override
    public void handle(@NonNull LandingPageSnippet ooiSnippet) { }

    @Override
    public void handle(@NonNull LodgingSnippet ooiSnippet) {
        bindRating(ooiSnippet);
        bindDistance(ooiSnippet);
    }

    @Override
    public void handle(@NonNull OfferSnippet ooiSnippet) {
        bindDistance(ooiSnippet);
    }

    /**
     * Same two calls as the others in reverse order; only bindRating changes visibleLineCount, so
     * the order does not change the count.
     */
    @Override
    public void handle(@NonNull StorySnippet ooiSnippet) {
        bindDistance(ooiSnippet);
        bindRating(ooiSnippet);
    }

    @Override
    public void handle(@NonNull SkiResortSnippet ooiSnippet) {
        bindRating(ooiSnippet);
        bindDistance(ooiSnippet);
    }

    @Override
    public void handle(@NonNull LiteratureSnippet ooiSnippet) {
        bindRating(ooiSnippet);
        bindDistance(ooiSnippet);
    }

    /**
     * Handler for the general OoiSnippet type; it binds nothing.
     */
    @Override
    public void handle(@NonNull OoiSnippet ooiSnippet) { }

    @Override
    public void handle(@NonNull SocialGroupSnippet ooiSnippet) { }

    @Override
    public void handle(@NonNull BasketSnippet ooiSnippet) {
        bindDistance(ooiSnippet);
    }

    @Override
    public void handle(@NonNull HutSnippet ooiSnippet) {
        bindRating(ooiSnippet);
        bindDistance(ooiSnippet);
    }

    @Override
    public void handle(@NonNull TaskSnippet ooiSnippet) { }

    @Override
    public void handle(@NonNull UserSnippet ooiSnippet) {
        // PRO_PLUS is checked first, so a user with both labels gets the pro-plus icon; the icon
        // sits at the end of the title with 4 dp padding and the gray_f3 tint.
        if (ooiSnippet.hasLabel(Label.PRO_PLUS)) {
            titleView.setCompoundDrawablePadding(
                    DimensionUtils.dpToPx(context, 4f));
            titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_pro_plus_16dp, 0);
            ColorStateList colorStateList =
                    ColorStateList.valueOf(ContextCompat.getColor(context, R.color.oa_gray_f3));
            TintUtils.setCompoundDrawableTint(titleView, colorStateList);
        } else if (ooiSnippet.hasLabel(Label.PRO)) {
            titleView.setCompoundDrawablePadding(
                    DimensionUtils.dpToPx(context, 4f));
            titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_pro_16dp, 0);
            ColorStateList colorStateList =
                    ColorStateList.valueOf(ContextCompat.getColor(context, R.color.oa_gray_f3));
            TintUtils.setCompoundDrawableTint(titleView, colorStateList);
        } else {
            // A user with neither label clears the icon, padding and tint of an earlier bind.
            titleView.setCompoundDrawablePadding(0);
            titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            TintUtils.setCompoundDrawableTint(titleView, null);
        }
    }

    @Override
    public void handle(@NonNull TeamActivitySnippet ooiSnippet) { }

    @Override
    public void handle(@NonNull OrganizationSnippet ooiSnippet) {
        // Verified organizations get the verified icon with 4 dp padding, and any tint from an
        // earlier user bind is removed.
        if (ooiSnippet.hasLabel(Label.VERIFIED)) {
            titleView.setCompoundDrawablePadding(
                    DimensionUtils.dpToPx(context, 4f));
            titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_verified, 0);
            TintUtils.setCompoundDrawableTint(titleView, null);
        } else {
            // An unverified organization clears the badge and padding of an earlier bind.
            titleView.setCompoundDrawablePadding(0);
            titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    // SPORT TOPIC

    @Override
    public void handle(@NonNull MountainLiftSnippet mountainLiftSnippet) {
        // Winter sport types bind both rating and distance, like tours.
        bindRating(mountainLiftSnippet);
        bindDistance(mountainLiftSnippet);
    }

    @Override
    public void handle(@NonNull CrossCountrySkiRunSnippet crossCountrySkiRunSnippet) {
        bindRating(crossCountrySkiRunSnippet);
        bindDistance(crossCountrySkiRunSnippet);
    }

    @Override
    public void handle(@NonNull SkiRunSnippet skiRunSnippet) {
        bindRating(skiRunSnippet);
        bindDistance(skiRunSnippet);
    }

    @Override
    public void handle(@NonNull SledgingTrackSnippet sledgingTrackSnippet) {
        bindRating(sledgingTrackSnippet);
        bindDistance(sledgingTrackSnippet);
    }

    @Override
    public void handle(@NonNull SnowShoeingTrackSnippet snowShoeingTrackSnippet) {
        bindRating(snowShoeingTrackSnippet);
        bindDistance(snowShoeingTrackSnippet);
    }

    @Override
    public void handle(@NonNull WinterHikingTrackSnippet winterHikingTrackSnippet) {
        bindRating(winterHikingTrackSnippet);
        bindDistance(winterHikingTrackSnippet);
    }

    /**
     * Bind and set up the distance field using the latest known location. If no location is known
     * the "not available" abbreviation is shown.
     */
    public final void bindDistance(OoiSnippet ooiSnippet) {
        if (distanceView == null) {
            return;
        }

        // The distance is measured from the snippet's point, converted by
        // LocationKt.toAndroidLocation, to the last location; it is formatted by units into
        // distance_from_here and does not change visibleLineCount.
        Location location = LastLocationProvider.getLastLocation(context);
        if (location != null) {
            double distance = DistanceCalculator.distance(LocationKt.toAndroidLocation(ooiSnippet.getPoint()), location);
            distanceView.setText(newTextBuilder(com.zendelix.navigation.R.string.distance_from_here)
                    .arg(units.formatDistance(distance)).build());
        } else {
            distanceView.setText(newTextBuilder(com.zendelix.navigation.R.string.distance_from_here)
                    .arg(context.getString(com.zendelix.navigation.R.string.abbreviation_not_available)).build());
        }
    }

    /**
     * Bind and update the rating view. Adds 1 to {@link #visibleLineCount} when the rating is shown.
     */
    public final void bindRating(OoiSnippet ooiSnippet) {
        if (communityRatingView == null) {
            return;
        }

        // hasCommunityRating decides visibility; the 0.0 fallback is reached only if an override
        // returns true without community info.
        if (hasCommunityRating(ooiSnippet)) {
            communityRatingView.setVisibility(View.VISIBLE);
            double rating =
                    ooiSnippet.getCommunityInfo() != null ? ooiSnippet.getCommunityInfo().getRating() : 0.0;
            communityRatingView.setRating((float) rating);
            visibleLineCount++;
            hasRating = true;
        } else {
            communityRatingView.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the generic opened string; callers needing other wording for the open state call
     * bindOpenState directly.
     */
    public void bindOpenStateDefault(@Nullable PropertyView propertyView,
                                     @Nullable OpenState openState) {
        bindOpenState(propertyView, openState, com.zendelix.navigation.R.string.openedState_opened);
    }

    public void bindOpenState(@Nullable PropertyView propertyView,
                              @Nullable OpenState openState, @StringRes int openedTextResId) {
        if (propertyView == null) {
            return;
        }
        // Null and UNKNOWN hide the view. CLOSED, OPENED and PARTLY_OPENED each show their text
        // with a divider in the colour for that state, and any other value makes the view visible
        // but leaves its content unchanged.
        if (openState == null || openState == OpenState.UNKNOWN) {
            setVisibilitySafe(propertyView, View.GONE);
        } else {
            setVisibilitySafe(propertyView, View.VISIBLE);

            switch (openState) {
                case CLOSED:
                    propertyView.showResourceTextWithDivider(
                            com.zendelix.navigation.R.string.openedState_closed, ContextCompat.getColor(context,
                                    R.color.oa_open_state_closed), true);
                    break;
                case OPENED:
                    propertyView.showResourceTextWithDivider(openedTextResId, ContextCompat.getColor(context,
                            R.color.oa_open_state_opened), true);
                    break;
                case PARTLY_OPENED:
                    propertyView.showResourceTextWithDivider(
                            com.zendelix.navigation.R.string.partly_open, ContextCompat.getColor(context,
                                    R.color.oa_open_state_partly), true);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Skips null views and calls setVisibility only when the value would change.
     */
    public void setVisibilitySafe(View view, int visibility) {
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    /**
     * Ends the title with the given label chip through ellipsizeText; the context argument is
     * used, not the cached field.
     */
    public void setEllipsizedTitle(Context context, String label, int labelColor,
          int labelTextColor) {
        ellipsizeText(context, titleView, label, labelColor, labelTextColor);
    }

    /**
     * Hook for subclasses to limit the lines of their text content.
     */
    public void setMaxLines(int maxLines) { }

    /**
     * Hides the view when the font is scaled up or more than four lines are in use; a hidden view
     * is shown again.
     */
    public final void setVisibilityForLines(int lineCount, @Nullable TextView textView) {
        if (textView == null) {
            return;
        }

        // Example: a fontScale of 1.15, or a lineCount of 5, hides the view; a fontScale of 1.0
        // with a lineCount of 4 shows it.
        boolean mightBeInvisible = context.getResources().getConfiguration().fontScale > 1F || lineCount > 4;

        // We should never hide something that is already hidden!
        if (mightBeInvisible && textView.getVisibility() != View.GONE) {
            textView.setVisibility(View.GONE);
        } else if (!mightBeInvisible && textView.getVisibility() != View.VISIBLE) {
            textView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the rating view like {@link #setVisibilityForLines(int, TextView)}; it never shows it,
     * since bindRating and the subclasses decide whether there is a rating to show.
     */
    public final void setVisibilityForRating(int lineCount, RatingView ratingView) {
        if (ratingView == null) {
            return;
        }

        // Same test as setVisibilityForLines; when it fails, the rating view keeps the visibility
        // bindRating gave it.
        boolean mightBeInvisible = context.getResources().getConfiguration().fontScale > 1F || lineCount > 4;

        // We should never hide something that is already hidden!
        if (mightBeInvisible && ratingView.getVisibility() != View.GONE) {
            ratingView.setVisibility(View.GONE);
        }
    }

    /**
     * Ends the text that the view shows with a small {@code label} chip in the given colours.
     */
    public static void ellipsizeText(Context context, TextView textView, String label,
            int labelColor, int labelTextColor) {
        // Clearing the view's own ellipsize leaves the shortening to TextViewUtils.fitText; the
        // literal arguments are passed through as given.
        textView.setEllipsize(null);

        TextViewUtils.fitText(context, textView, label,
                labelColor, labelTextColor, -1, 0.75f, false);
    }

    /**
     * Groups digits by the default locale, e.g. 12345 becomes "12,345" in an English locale.
     */
    public String integerToString(int value) {
        return java.text.NumberFormat.getIntegerInstance().format(value);
    }

    /**
     * Resolves the string for Locale.getDefault() through FormatUtils, not through the cached
     * context.
     */
    public String localizedString(@StringRes int resId) {
        return FormatUtils.getInstance().getString(Locale.getDefault(), resId);
    }

    /**
     * Needs the context stored by bind, so it only works after bind has run.
     */
    public LocalizedText newTextBuilder(int resId) {
        return LocalizedText.create(context, resId);
    }

    /**
     * Interface form of bind; it always passes doApply true, so the handlers and line layout run
     * right away.
     */
    @Override
    public void bind(OAX oa, GlideRequests glideRequests, OoiFormatter ooiFormatter, OoiSnippet ooiSnippet) {
        bind(oa, glideRequests, ooiFormatter, ooiSnippet, true);
    }

    /**
     * Hook that does nothing here; subclasses may override it to react to a listener.
     */
    public void onBoundData(SnippetActionListener listener) { }

    /**
     * True only when community info exists and its rating count is above zero; bindRating and
     * arrangeLines both rely on it.
     */
    public boolean hasCommunityRating(OoiSnippet ooiSnippet) {
        return (ooiSnippet.getCommunityInfo() != null &&
                ooiSnippet.getCommunityInfo().getRatingCount() > 0);
    }

    /**
     * Private wrapper that the runnable posted by applyAfterLayout calls.
     */
    private void updateLayout(@NonNull OoiSnippet ooiSnippet, TextView titleView, TextView distanceView, RatingView ratingView) {
        arrangeLines(ooiSnippet, titleView, distanceView, ratingView);
    }

    public void applyAfterLayout(@NonNull OoiSnippet ooiSnippet) {
        // The handlers run first and add their lines to visibleLineCount; the title lines are
        // added later, by the posted arrangeLines.
        ooiSnippet.apply(this);
        // Line counts are only known once the title has been laid out
        titleView.post(() -> updateLayout(ooiSnippet, titleView, distanceView, communityRatingView));
    }

    /**
     * Example: a two-line title with a rating gives maxLines 2 - 1 = 1 for setMaxLines; if the
     * handlers counted 3 lines, the count becomes 5 and the distance and rating views are hidden.
     * The count is not reset here, only in bind.
     */
    public final void arrangeLines(OoiSnippet ooiSnippet, TextView titleView, TextView distanceView, RatingView ratingView) {
        int titleLines = titleView.getLineCount();

        int maxLines;
        if (titleLines > 1) {
            maxLines = 2;
        } else {
            maxLines = 3;
        }

        if (hasCommunityRating(ooiSnippet)) {
            // The rating takes one line
            maxLines--;
        }

        // Subclasses apply this limit to their teaser; the base hook ignores it.
        setMaxLines(maxLines);

        visibleLineCount += titleLines;

        setVisibilityForLines(visibleLineCount, distanceView);
        setVisibilityForRating(visibleLineCount, ratingView);
    }

    /**
     * Takes effect on the next bind, since the id prefix is only added there.
     */
    public void setShowIds(boolean showIds) { this.showIds = showIds; }
}
