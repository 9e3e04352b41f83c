/*
 * Renders one OoiSnippet as a card: a numeric layout style chooses the outer layout inflated into
 * this ConstraintLayout, and the style together with the OoiType chooses an inner content layout
 * and the SnippetViewHolder that binds it. Every constructor ends in setupLayout, which stores the
 * display flags, inflates both layers and then looks up the shared image, category, source and
 * crown views. Any of these views may be null when the chosen layout lacks it, and each binding
 * step checks for that. bindSnippet fills the shared views through Glide, choosing image source,
 * scale type, placeholder and background by type and style; it shows or hides the category icon,
 * source and crown, may start the audio guide player, and finally hands the snippet to the content
 * holder. For styles whose content depends on the type, a view built without a type gets its
 * content holder lazily from the first snippet it binds.
 */
package com.zendelix.showcase.content.snippet.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.zendelix.navigation.NavigationUtils;
import com.zendelix.sdk.GlideRequest;
import com.zendelix.sdk.GlideRequests;
import com.zendelix.sdk.OAImage;
import com.zendelix.sdk.OAX;
import com.zendelix.sdk.api.sync.RepositoryManager;
import com.zendelix.sdk.api.sync.WaypointIconLoaderFactory;
import com.zendelix.sdk.objects.IdObject;
import com.zendelix.sdk.objects.category.Icon;
import com.zendelix.sdk.objects.ooi.Danger;
import com.zendelix.sdk.objects.ooi.Source;
import com.zendelix.sdk.objects.ooi.snippet.AvalancheReportSnippet;
import com.zendelix.sdk.objects.ooi.snippet.BuddyBeaconSnippetData;
import com.zendelix.sdk.objects.ooi.snippet.CommentSnippet;
import com.zendelix.sdk.objects.ooi.snippet.CrossingSnippetData;
import com.zendelix.sdk.objects.ooi.snippet.GuideSnippet;
import com.zendelix.sdk.objects.ooi.snippet.OfflineMapSnippetData;
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet;
import com.zendelix.sdk.objects.ooi.snippet.OoiType;
import com.zendelix.sdk.objects.ooi.snippet.OrganizationSnippet;
import com.zendelix.sdk.objects.ooi.snippet.OtherSnippet;
import com.zendelix.sdk.objects.ooi.snippet.OtherSnippetData;
import com.zendelix.sdk.objects.ooi.snippet.SegmentSnippetData;
import com.zendelix.sdk.objects.ooi.snippet.TeamActivitySnippet;
import com.zendelix.sdk.objects.ooi.snippet.WaypointSnippetData;
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed;
import com.zendelix.sdk.utils.glide.PluggableBitmapData;

import de.alpstein.alpregio.HochschwarzwaldAndroid.R;

import app.list.decor.SnippetActionListener;

import app.ui.snippet.AvalancheReportViewHolder;
import app.ui.snippet.BasketViewHolder;
import app.ui.snippet.ChallengeViewHolder;
import app.ui.snippet.CommentViewHolder;
import app.ui.snippet.ConditionViewHolder;
import app.ui.snippet.CustomPageViewHolder;
import app.ui.snippet.EventSnippetHolder;
import app.ui.snippet.FacilitySnippetHolder;
import app.ui.snippet.FallbackContentHolder;
import app.ui.snippet.FullscreenDetailedContentHolder;
import app.ui.snippet.GastronomySnippetHolder;
import app.ui.snippet.GuideSnippetHolder;
import app.ui.snippet.HutSnippetHolder;
import app.ui.snippet.IconAndCountContentHolder;
import app.ui.snippet.ImageSnippetViewHolder;
import app.ui.snippet.KnowledgePageViewHolder;
import app.ui.snippet.LandingPageViewHolder;
import app.ui.snippet.LiteratureContentHolder;
import app.ui.snippet.LodgingContentHolder;
import app.ui.snippet.MountainLiftContentHolder;
import app.ui.snippet.OfferContentHolder;
import app.ui.snippet.OrganizationViewHolder;
import app.ui.snippet.OtherContentHolder;
import app.ui.snippet.PoiContentHolder;
import app.ui.snippet.PoiSnippetHolder;
import app.ui.snippet.RegionContentHolder;
import app.ui.snippet.SkiresortContentHolder;
import app.ui.snippet.SnippetViewHolder;
import app.ui.snippet.SocialGroupViewHolder;
import app.ui.snippet.StorySnippetViewHolder;
import app.ui.snippet.TaskSnippetViewHolder;
import app.ui.snippet.TeamActivitySnippetHolder;
import app.ui.snippet.TitleSnippetHolder;
import app.ui.snippet.TourSnippetViewHolder;
import app.ui.snippet.TrackSnippetViewHolder;
import app.ui.snippet.UserSnippetViewHolder;
import app.ui.snippet.WebcamSnippetViewHolder;
import app.ui.snippet.WinterSportsTrackContentHolder;

import ie.FormatterFactory;
import ie.SnippetBinder;

import audio.AudioGuideChecks;

import audio.AudioGuidePlayer;

import utils.AppSettings;
import utils.ColorFormatter;

import geojson.GeoJsonFeatureFactory;
import deeplink.StyleableIds;

import images.ImageUrls;

import app.extensions.AddressBuilderKt;
import app.extensions.PoiSnippetKtKt;

import formatting.OoiFormatter;

import images.ImageLoader;

/**
 * An OA Snippets view.
 */
public class OoiSnippetView extends ConstraintLayout implements SnippetBinder {

    /**
     * Main image, found after both layout layers are inflated; null when the chosen layout has no
     * such view, in which case bindSnippet skips all image work.
     */
    public ImageView image;
    /**
     * Category icon view; bindSnippet shows it only when a waypoint, segment or category icon is
     * available and hides it otherwise.
     */
    public ImageView categoryImage;
    /**
     * Source name label; the source block in bindSnippet runs only when both this and sourceImage
     * exist in the layout.
     */
    public TextView sourceText;
    public ImageView sourceImage;
    public ImageView crownIcon;
    /**
     * Binds the type-specific part of the card; stays null when inflateContent is called with a
     * null type for styles 1, 2, 5, 9 and 14, and bindSnippet then creates it from the snippet's
     * own type.
     */
    public SnippetViewHolder contentHolder;
    /**
     * Created on demand by initAudioGuide the first time a snippet with an audio guide is bound;
     * stays null when the layout has no audio guide container.
     */
    public AudioGuidePlayer audioGuidePlayer;
    // Layout style number, mapped to the layouts in setupLayout (2 and unknown values: large list)
    public int layoutStyle;
    /**
     * showText and showImages are stored before content inflation because the fallback holders for
     * the default style case and the gallery default read them.
     */
    public boolean showText;
    public boolean showImages;
    /**
     * Gate for audio guide playback in bindSnippet, together with a resource flag and checks on
     * the snippet itself.
     */
    public boolean audioGuideEnabled;
    /**
     * Pending Glide target for an asynchronously loaded background; kept so the next bindSnippet
     * can clear it and an earlier snippet's background cannot be applied after the view has been
     * rebound.
     */
    private com.bumptech.glide.request.target.Target<Drawable> backgroundTarget;

    /**
     * Inflation-from-XML path: style, type and flags come from the view's styled attributes.
     */
    public OoiSnippetView(Context context, AttributeSet attrs) {
        super(context, attrs);

        readAttributes(context, attrs);
    }

    /**
     * Style-only constructor: no type, images and text shown, audio guide off, so type-dependent
     * content waits for the first bind.
     */
    public OoiSnippetView(Context context, int style) {
        super(context);

        setupLayout(context, null, style, true, true, false);
    }

    /**
     * Fully specified constructor; passing the type lets the content layout be inflated up front
     * instead of on the first bind.
     */
    public OoiSnippetView(Context context, OoiType type, int style, boolean showImages, boolean showText, boolean audioGuideEnabled) {
        super(context);

        setupLayout(context, type, style, showImages, showText, audioGuideEnabled);
    }

    /**
     * Creates the player only if the inflated layout contains the audio guide container; otherwise
     * audioGuidePlayer stays null and bindSnippet skips playback.
     */
    public final void initAudioGuide(Context context) {
        final ConstraintLayout container = (ConstraintLayout) findViewById(R.id.audio_guide_content);
        if (container != null) {
            audioGuidePlayer = new AudioGuidePlayer(context, container, AudioGuidePlayer.Mode.REMOTE_AND_LOCAL);
        }
    }

    public final void inflateContent(Context context, OoiType type) {
        // Styles 1, 2/9, 5 and 14 inflate a type-specific content layout into the content
        // container. Styles 11, 12, 15, 16 and 17 build a holder over the whole view without
        // inflating anything more. Every other value, including 3, 4, 6, 7, 8, 10 and 13, gets a
        // fallback holder that honours showImages and showText.
        switch (layoutStyle) {
            case 1:
                inflateListSmallContent(context, type);
                break;
            case 2:
            // Style 9 has its own fullscreen outer layout in setupLayout but shares the large list
            // content layouts with style 2.
            case 9:
                inflateListLargeContent(context, type);
                break;
            case 5:
                inflateGalleryContent(context, type);
                break;
            case 11:
                contentHolder = new IconAndCountContentHolder(this);
                break;
            case 12:
                contentHolder = new FullscreenDetailedContentHolder(this);
                break;
            case 14:
                inflateFlatTextContent(context, type, layoutStyle);
                break;
            case 15:
                contentHolder = new TitleSnippetHolder(this);
                break;
            case 16:
            case 17:
                // Unlike the default case, this fallback holder is built without the showImages
                // and showText flags.
                contentHolder = new FallbackContentHolder(this);
                break;
            default:
                contentHolder = new FallbackContentHolder(this, showImages, showText);
                break;
        }
    }

    public final void inflateFlatTextContent(Context context, OoiType type, int style) {
        // Returning with no holder leaves contentHolder null, so bindSnippet later inflates
        // content using the snippet's type.
        if (type == null) {
            return;
        }

        // The content container comes from the outer layout, so setupLayout must have inflated
        // that layout first; every type-specific layout below is added as a child of it.
        final ConstraintLayout parent = (ConstraintLayout) findViewById(com.huawei.wearengine.R.id.content);
        switch (type) {
            case TOUR:
                inflate(context, R.layout.ooi_snippet_view_flat_text_content_tour, parent);
                contentHolder = new TourSnippetViewHolder(parent);
                break;
            case TRACK:
                inflate(context, R.layout.ooi_snippet_view_flat_text_content_track, parent);
                contentHolder = new TrackSnippetViewHolder(parent);
                break;
            case EVENT:
                inflate(context, R.layout.ooi_snippet_view_flat_text_content_event, parent);
                contentHolder = new EventSnippetHolder(parent);
                break;
            case OFFER:
                inflate(context, R.layout.ooi_snippet_view_flat_text_content_offer, parent);
                contentHolder = new OfferContentHolder(parent);
                break;
            case BASKET:
                inflate(context, R.layout.ooi_snippet_view_flat_text_content_basket, parent);
                contentHolder = new BasketViewHolder(parent);
                break;
            case ORGANIZATION:
                inflate(context, R.layout.ooi_snippet_view_flat_text_content_organization, parent);
                contentHolder = new OrganizationViewHolder(parent);
                break;
            case CHALLENGE:
                inflate(context, R.layout.ooi_snippet_view_flat_text_content_challenge, parent);
                // The challenge holder also receives the style, which is 14 when reached through
                // inflateContent.
                contentHolder = new ChallengeViewHolder(parent, style);
                break;
            default:
                inflate(context, R.layout.ooi_snippet_view_flat_text_content_default, parent);
                // Unlike the other cases, the default holder wraps the whole view rather than only
                // the content container.
                contentHolder = new PoiSnippetHolder(this);
                break;
        }
    }

    /**
     * One content layout and holder per type. The five winter sports types share a single layout,
     * and any type not listed falls back to the generic other layout.
     */
    public final void inflateListLargeContent(Context context, OoiType type) {
        if (type == null) {
            return;
        }

        final ConstraintLayout parent = (ConstraintLayout) findViewById(com.huawei.wearengine.R.id.content);
        switch (type) {
            case TOUR:
                inflate(context, R.layout.ooi_snippet_view_list_large_content_tour, parent);
                contentHolder = new TourSnippetViewHolder(parent);
                break;
            case TRACK:
                inflate(context, R.layout.ooi_snippet_view_list_large_content_track, parent);
                contentHolder = new TrackSnippetViewHolder(parent);
                break;
            case POI:
                inflate(context, R.layout.ooi_snippet_view_list_large_content_poi, parent);
                contentHolder = new PoiContentHolder(parent);
                break;
            case GASTRONOMY:
                inflate(context, R.layout.ooi_snippet_view_list_large_content_gastronomy, parent);
                contentHolder = new GastronomySnippetHolder(parent);
                break;
            case WEBCAM:
                inflate(context, R.layout.ooi_snippet_view_list_large_content_webcam, parent);
                contentHolder = new WebcamSnippetViewHolder(parent);
                break;
            case REGION:
                inflate(context, R.layout.ooi_snippet_view_list_large_content_region, parent);
                contentHolder = new RegionContentHolder(parent);
                break;
            case KNOWLEDGE_PAGE:
                inflate(context, R.layout.ooi_snippet_view_list_large_content_knowledge_page, parent);
                contentHolder = new KnowledgePageViewHolder(parent);
                break;
            case AVALANCHE_REPORT:
                inflate(context, R.layout.ooi_snippet_view_list_large_content_avalanche_report, parent);
                contentHolder = new AvalancheReportViewHolder(parent);
                break;
            case CONDITION:
                inflate(context, R.layout.ooi_snippet_view_list_large_content_condition, parent);
                contentHolder = new ConditionViewHolder(parent);
                break;
            case EVENT:
                inflate(context, R.layout.ooi_snippet_view_list_large_content_event, parent);
                contentHolder = new EventSnippetHolder(parent);
                break;
            case LODGING:
                inflate(context, R.layout.ooi_snippet_view_list_large_content_lodging, parent);
                contentHolder = new LodgingContentHolder(parent);
                break;
            case OFFER:
                inflate(context, R.layout.ooi_snippet_view_list_large_content_offer, parent);
                contentHolder = new OfferContentHolder(parent);
                break;
            case STORY:
                inflate(context, R.layout.ooi_snippet_view_list_large_content_story, parent);
                contentHolder = new StorySnippetViewHolder(parent);
                break;
            case LITERATURE:
                inflate(context, R.layout.ooi_snippet_view_list_large_content_literature, parent);
                contentHolder = new LiteratureContentHolder(parent);
                break;
            case SKIRESORT:
                inflate(context, R.layout.ooi_snippet_view_list_large_content_skiresort, parent);
                contentHolder = new SkiresortContentHolder(parent);
                break;
            case BASKET:
                inflate(context, R.layout.ooi_snippet_view_list_large_content_basket, parent);
                contentHolder = new BasketViewHolder(parent);
                break;
            case HUT:
                inflate(context, R.layout.ooi_snippet_view_list_large_content_hut, parent);
                contentHolder = new HutSnippetHolder(parent);
                break;
            case COMMENT:
                inflate(context, R.layout.ooi_snippet_view_list_large_content_comment, parent);
                contentHolder = new CommentViewHolder(parent);
                break;
            case USER:
                inflate(context, R.layout.ooi_snippet_view_list_large_content_user, parent);
                contentHolder = new UserSnippetViewHolder(parent);
                break;
            case ORGANIZATION:
                inflate(context, R.layout.ooi_snippet_view_list_large_content_organization, parent);
                contentHolder = new OrganizationViewHolder(parent);
                break;
            case GUIDE:
                inflate(context, R.layout.ooi_snippet_view_list_large_content_guide, parent);
                contentHolder = new GuideSnippetHolder(parent);
                break;
            case LANDING_PAGE:
                inflate(context, R.layout.ooi_snippet_view_list_large_content_landing_page, parent);
                contentHolder = new LandingPageViewHolder(parent);
                break;
            case CUSTOM_PAGE:
                inflate(context, R.layout.ooi_snippet_view_list_large_content_custom_page, parent);
                contentHolder = new CustomPageViewHolder(parent);
                break;
            case FACILITY:
                inflate(context, R.layout.ooi_snippet_view_list_large_content_facility, parent);
                contentHolder = new FacilitySnippetHolder(parent);
                break;
            case TASK:
                inflate(context, R.layout.ooi_snippet_view_list_large_content_task, parent);
                contentHolder = new TaskSnippetViewHolder(parent);
                break;
            case IMAGE:
                inflate(context, R.layout.ooi_snippet_view_list_large_content_image, parent);
                contentHolder = new ImageSnippetViewHolder(parent);
                break;
            case CHALLENGE:
                inflate(context, R.layout.ooi_snippet_view_list_large_content_challenge, parent);
                // When reached through inflateContent the style passed here is 2 or 9, letting the
                // challenge holder tell the two apart.
                contentHolder = new ChallengeViewHolder(parent, layoutStyle);
                break;
            case SOCIAL_GROUP:
                inflate(context, R.layout.ooi_snippet_view_list_large_content_socialgroup, parent);
                contentHolder = new SocialGroupViewHolder(parent);
                break;
            case TEAM_ACTIVITY:
                inflate(context, R.layout.ooi_snippet_view_list_large_content_teamactivity, parent);
                contentHolder = new TeamActivitySnippetHolder(parent);
                break;
            case MOUNTAIN_LIFT:
                inflate(context, R.layout.ooi_snippet_view_list_large_content_mountain_lift, parent);
                contentHolder = new MountainLiftContentHolder(parent);
                break;
            case SKI_RUN:
            case CROSS_COUNTRY_SKI_RUN:
            case WINTER_HIKING_TRACK:
            case SLEDGING_TRACK:
            case SNOW_SHOEING_TRACK:
                // SKI_RUN, CROSS_COUNTRY_SKI_RUN, WINTER_HIKING_TRACK, SLEDGING_TRACK and
                // SNOW_SHOEING_TRACK all end up here with one shared holder.
                inflate(context, R.layout.ooi_snippet_view_list_large_content_winter_sports_track_ooi_snippet, parent);
                contentHolder = new WinterSportsTrackContentHolder(parent);
                break;
            default:
                inflate(context, R.layout.ooi_snippet_view_list_large_content_other, parent);
                contentHolder = new OtherContentHolder(parent);
        }
    }

    /**
     * Style 5 content: only users and organizations get a dedicated layout, and both use the user
     * holder.
     */
    public final void inflateGalleryContent(Context context, OoiType type) {
        if (type == null) {
            return;
        }

        final ConstraintLayout parent = (ConstraintLayout) findViewById(com.huawei.wearengine.R.id.content);
        switch (type) {
            case USER:
            case ORGANIZATION:
                inflate(context, R.layout.ooi_snippet_view_gallery_small_feed, parent);
                contentHolder = new UserSnippetViewHolder(parent);
                break;
            default:
                // Fall back to the default layout
                inflate(context, R.layout.ooi_snippet_view_gallery_small_default, parent);
                // The default layout is inflated into the content container, but the fallback
                // holder is built on the whole view with the display flags.
                contentHolder = new FallbackContentHolder(this, showImages, showText);
                break;
        }
    }

    /**
     * Style 1 content: four types get dedicated layouts and holders, and everything else uses the
     * small fallback layout.
     */
    public final void inflateListSmallContent(Context context, OoiType type) {
        if (type == null) {
            return;
        }

        final ConstraintLayout parent = (ConstraintLayout) findViewById(com.huawei.wearengine.R.id.content);
        switch (type) {
            case USER:
                inflate(context, R.layout.ooi_snippet_view_list_small_content_user, parent);
                contentHolder = new UserSnippetViewHolder(parent);
                break;
            case ORGANIZATION:
                inflate(context, R.layout.ooi_snippet_view_list_small_content_organization, parent);
                contentHolder = new OrganizationViewHolder(parent);
                break;
            case CHALLENGE:
                inflate(context, R.layout.ooi_snippet_view_list_small_content_challenge, parent);
                contentHolder = new ChallengeViewHolder(parent, layoutStyle);
                break;
            case SOCIAL_GROUP:
                inflate(context, R.layout.ooi_snippet_view_list_small_content_socialgroup, parent);
                contentHolder = new SocialGroupViewHolder(parent);
                break;
            default:
                inflate(context, R.layout.ooi_snippet_view_list_small_content_other, parent);
                // This fallback holder is built without the showImages and showText flags, unlike
                // the gallery default.
                contentHolder = new FallbackContentHolder(this);
                break;
        }
    }

    /**
     * Attribute indices follow the StyleableIds.OoiSnippetView array: index 0 is the style with 2
     * (large list) as default, 3 is showImages and 2 is showText (both default true), and 1 is
     * audioGuideEnabled (default false).
     */
    public final void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.OoiSnippetView);
            OoiType ooiType = FormatterFactory.parseOoiType(a);
            int style = a.getInt(0, 2);
            boolean showImages = a.getBoolean(3, true);
            boolean showText = a.getBoolean(2, true);
            boolean audioGuideEnabled = a.getBoolean(1, false);

            setupLayout(context, ooiType, style, showImages, showText, audioGuideEnabled);

            // The TypedArray is recycled only after every attribute has been read into locals,
            // since values cannot be read after recycling.
            a.recycle();
        } else {
            // Without attributes the view uses the large list style with no type, images and text
            // on and audio off.
            setupLayout(context, null, 2, true, true, false);
        }
    }

    public final void setupLayout(Context context, OoiType type, int style, boolean showImages, boolean showText, boolean audioGuideEnabled) {
        // Fields are assigned before any inflation because inflateContent and the content holders
        // read layoutStyle, showImages and showText.
        this.layoutStyle = style;
        this.showText = showText;
        this.showImages = showImages;
        this.audioGuideEnabled = audioGuideEnabled;

        // Outer layout by style. Note that style 5 is matched after 6 and style 16 after 4; the
        // case order has no effect on the result.
        switch (style) {
            case 1:
                inflate(context, R.layout.ooi_snippet_view_list_small, this);
                break;
            case 3:
                inflate(context, R.layout.ooi_snippet_view_gallery_tile, this);
                break;
            case 4:
                inflate(context, R.layout.ooi_snippet_view_gallery_tile_dynamic, this);
                break;
            case 16:
                inflate(context, R.layout.ooi_snippet_view_gallery_tile_dynamic_small, this);
                break;
            case 6:
                inflate(context, R.layout.ooi_snippet_view_gallery_large, this);
                break;
            case 5:
                inflate(context, R.layout.ooi_snippet_view_gallery_small, this);
                break;
            case 7:
                inflate(context, R.layout.ooi_snippet_view_gallery_fullscreen, this);
                break;
            case 8:
                inflate(context, R.layout.ooi_snippet_view_gallery_fullscreen_with_titles, this);
                break;
            case 9:
                inflate(context, R.layout.ooi_snippet_view_gallery_fullscreen_single, this);
                break;
            case 12:
                inflate(context, R.layout.ooi_snippet_view_gallery_fullscreen_detailed, this);
                break;
            case 10:
                inflate(context, R.layout.ooi_snippet_view_list_small_with_category, this);
                break;
            case 11:
                inflate(context, R.layout.ooi_snippet_view_list_small_with_icon_and_count, this);
                break;
            case 13:
                inflate(context, R.layout.ooi_snippet_view_flat, this);
                break;
            case 14:
                inflate(context, R.layout.ooi_snippet_view_flat_text, this);
                break;
            case 17:
                inflate(context, R.layout.ooi_snippet_view_list_image, this);
                break;
            case 15:
                inflate(context, R.layout.ooi_snippet_view_text, this);
                break;
            default:
                // Large list style for 2 and any other value
                inflate(context, R.layout.ooi_snippet_view_list_large, this);
        }

        // Content must be inflated after the outer layout so the content container exists, and
        // before the view lookups below so views inside the content layout are found as well.
        inflateContent(context, type);

        // Each lookup returns null when neither layer contains that id; bindSnippet checks each
        // view for null before use.
        sourceText = (TextView) findViewById(R.id.text_source);
        image = (ImageView) findViewById(com.huawei.wearengine.R.id.image);
        categoryImage = (ImageView) findViewById(R.id.image_category);
        sourceImage = (ImageView) findViewById(R.id.image_source);
        crownIcon = (ImageView) findViewById(R.id.crown_icon);

        // Fullscreen gallery styles
        if (layoutStyle == 7 ||
                layoutStyle == 8 ||
                layoutStyle == 9 ||
                layoutStyle == 12) {
            // These four fullscreen styles are the same ones bindSnippet loads an avatar for.
            AppSettings.applyImageStyle(image);
        }
    }

    /**
     * @param listener An ActionListener
     */
    public void setListener(@Nullable SnippetActionListener listener) {
        // Nothing is stored here, so a listener set before a content holder exists is not passed
        // on when the holder is created later.
        if (contentHolder != null) {
            contentHolder.onBoundData(listener);
        }
    }

    public final boolean isNotChallenge(@NonNull OoiSnippet snippet) {
        // Used by the source block of bindSnippet so challenges never show a source name or
        // favicon.
        return snippet.getType() != OoiType.CHALLENGE;
    }

    public final boolean shouldShowCategoryIcon(@NonNull OoiSnippet snippet) {
        // Nine types never show the generic category icon, even when their category has one;
        // waypoint and segment snippets are decided in their own branches and do not go through
        // this check.
        return snippet.getType() != OoiType.USER &&
                snippet.getType() != OoiType.ORGANIZATION &&
                snippet.getType() != OoiType.AVALANCHE_REPORT &&
                snippet.getType() != OoiType.BASKET &&
                snippet.getType() != OoiType.SKI_RUN &&
                snippet.getType() != OoiType.CROSS_COUNTRY_SKI_RUN &&
                snippet.getType() != OoiType.SLEDGING_TRACK &&
                snippet.getType() != OoiType.SNOW_SHOEING_TRACK &&
                snippet.getType() != OoiType.WINTER_HIKING_TRACK;
    }

    /**
     * @param oax        The {@link OAX} instance
     * @param glide      The {@link GlideRequests} instance
     * @param formatter  The {@link OoiFormatter} instance
     * @param ooiSnippet The OoiSnippet to bind
     */
    @Override
    public void bindSnippet(@NonNull final OAX oax,
                            @NonNull final GlideRequests glide,
                            @NonNull final OoiFormatter formatter,
                            @NonNull final OoiSnippet ooiSnippet) {

        // The whole main image block is skipped when the layout has no image view.
        if (image != null) {
            // A recycled view may still be waiting for the previous snippet's background; clearing
            // it stops that load from later replacing this snippet's background.
            if (backgroundTarget != null) {
                glide.clear(backgroundTarget);
                backgroundTarget = null;
            }
            // The transition name combines the snippet id with the id of its related object, or
            // null when there is none, so shared-element transitions can match this image.
            androidx.core.view.ViewCompat.setTransitionName(image, ImageUrls.build(ooiSnippet.getId(), AddressBuilderKt.getObject(ooiSnippet) != null ? AddressBuilderKt.getObject(ooiSnippet).getId() : null));

            // The first matching branch below picks the request; it can stay null, for example for
            // an offline map whose URI resolves to null or a crossing without an announcement, and
            // then no load is started for the image.
            GlideRequest imageRequest = null;

            if (layoutStyle == 7 ||
                    layoutStyle == 8 ||
                    layoutStyle == 9 ||
                    layoutStyle == 12) {

                // In the fullscreen styles the avatar is used for every type, so the type checks
                // in the later branches are never reached.
                imageRequest = ImageLoader.loadAvatar(glide, ooiSnippet);

            } else if (AddressBuilderKt.hasOtherType(ooiSnippet, OtherSnippetData.Type.BUDDY_BEACON)
                    || ooiSnippet.getType() == OoiType.USER
                    || ooiSnippet.getType() == OoiType.ORGANIZATION) {

                // Blocking state is checked in both directions: the snippet blocking the user and
                // the user blocking the snippet.
                final RepositoryManager repositoryManager = RepositoryManager.instance(oax.getContext());
                final boolean isBlocker = repositoryManager.getSocialBlockers().isBlocker(ooiSnippet);
                final boolean isBlocking = repositoryManager.getSocialBlocking().isBlocking(ooiSnippet);

                if (isBlocking || isBlocker) {
                    // For either direction, a request for an OAImage built with a null id replaces
                    // the real picture.
                    imageRequest = glide.load(OAImage.builder((String) null).build());

                } else {
                    if (ooiSnippet.getType() == OoiType.ORGANIZATION) {
                        // Organizations show their avatar in style 14 and their logo in every
                        // other non-fullscreen style.
                        if (layoutStyle == 14) {
                            imageRequest = ImageLoader.loadAvatar(glide, ooiSnippet);
                        } else {
                            imageRequest = ImageLoader.loadOrganizationLogo(glide, ooiSnippet);
                        }
                    } else {
                        // Users and buddy beacons get a circle-cropped picture with the default
                        // profile drawable as placeholder and error image.
                        imageRequest = ImageLoader.loadSnippetImage(glide, ooiSnippet)
                                .placeholder(R.drawable.user_profile_image_default)
                                .error(R.drawable.user_profile_image_default)
                                .circleCrop();
                    }
                }

            } else if (ooiSnippet.getType() == OoiType.AVALANCHE_REPORT) {

                // The cast relies on every AVALANCHE_REPORT snippet being an
                // AvalancheReportSnippet.
                AvalancheReportSnippet reportSnippet = (AvalancheReportSnippet) ooiSnippet;
                Danger danger = AddressBuilderKt.getDanger(reportSnippet);
                // Without danger data both levels fall back to 0, so the loader gets 0 and 0.
                int minLevel = danger != null ? danger.getDangerLevels().getTop() : 0;
                int maxLevel = danger != null ? danger.getDangerLevels().getBottom() : 0;

                imageRequest = ImageLoader.load(getContext(), glide, maxLevel, minLevel, null);

            } else if (ooiSnippet.getType() == OoiType.OTHER
                    && ooiSnippet instanceof OtherSnippet
                    && ((OtherSnippet) ooiSnippet).getData() != null
                    && ((OtherSnippet) ooiSnippet).getData().getType() == OtherSnippetData.Type.OFFLINE_MAP) {

                // The image comes from a URI resolved for the offline map; when that URI is null,
                // imageRequest stays null.
                final OfflineMapSnippetData data = (OfflineMapSnippetData) ((OtherSnippet) ooiSnippet).getData();
                final Uri offlineMapUri = GeoJsonFeatureFactory.getOfflineMapUri(getContext(), data.getOfflineMap());
                if (offlineMapUri != null) {
                    imageRequest = glide.load(PluggableBitmapData.builder().uri(offlineMapUri.toString()).build())
                            .priority(Priority.LOW)
                            .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade());
                }

            } else if (AddressBuilderKt.hasOtherType(ooiSnippet, OtherSnippetData.Type.CROSSING)) {
                // Crossing snippets show the drawable for the announced sign, and only when
                // crossing and announcement are both present.
                final CrossingSnippetData data = (CrossingSnippetData) ((OtherSnippet) ooiSnippet).getData();

                if (data != null && data.getCrossing() != null && data.getCrossing().getAnnouncement() != null) {
                    imageRequest = glide
                            .load(androidx.core.content.ContextCompat.getDrawable(
                                    getContext(),
                                    NavigationUtils.drawableForSign(data.getCrossing().getAnnouncement().getSign())))
                            .priority(Priority.LOW);
                }

            } else if (layoutStyle == 13) {
                // Flat styles 13 and 14 load thumbnails for types not handled above.
                imageRequest = ImageLoader.loadThumbnail(glide, ooiSnippet);
            } else if (layoutStyle == 14) {
                imageRequest = ImageLoader.loadThumbnail(glide, ooiSnippet);
            } else {
                imageRequest = ImageLoader.loadSnippetImage(glide, ooiSnippet);
            }

            // Second pass: scale type, background and placeholders for the chosen request. The
            // first group is users, organizations, avalanche reports and buddy beacons.
            if (ooiSnippet.getType() == OoiType.USER
                    || ooiSnippet.getType() == OoiType.ORGANIZATION
                    || ooiSnippet.getType() == OoiType.AVALANCHE_REPORT
                    || AddressBuilderKt.hasOtherType(ooiSnippet, OtherSnippetData.Type.BUDDY_BEACON)) {
                // In the flat styles these images are centred inside a background; in other styles
                // they fit the view with no background.
                if (layoutStyle == 13 || layoutStyle == 14) {
                    image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    if (ooiSnippet.getType() == OoiType.ORGANIZATION) {
                        OrganizationSnippet organizationSnippet = (OrganizationSnippet) ooiSnippet;
                        if (organizationSnippet.getBackgroundImage() != null) {
                            // The organization background is loaded into a separate target and set
                            // as the view's background, not its content; the target is stored so
                            // the next bind can cancel it.
                            backgroundTarget = ImageLoader.loadBackground(glide, ooiSnippet, organizationSnippet.getBackgroundImage(), false)
                                    .transform(new ImageLoader.ContextTransform(getContext()))
                                    .into(new com.bumptech.glide.request.target.SimpleTarget<Drawable>() {
                                        @Override
                                        public void onResourceReady(Drawable resource, com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                                            image.setBackground(resource);
                                        }
                                    });
                        } else {
                            // Without a background image the organization picture sits on a plain
                            // grey fill.
                            image.setBackgroundColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.oa_gray_f1));
                        }
                    } else {
                        // Users, avalanche reports and buddy beacons in flat styles get no
                        // background, which also clears any background left from an earlier bind.
                        image.setBackground(null);
                    }
                } else {
                    image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    image.setBackground(null);
                }

            } else {
                // Inline challenges are centred inside rather than cropped.
                if (ooiSnippet.getType() == OoiType.CHALLENGE && AddressBuilderKt.isInlineChallenge(ooiSnippet)) {
                    image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    if (layoutStyle == 13 || layoutStyle == 14) {
                        IdObject object = AddressBuilderKt.getObject(ooiSnippet);
                        // The primary image becomes the background only when it differs from the
                        // related object. If both refer to the same image, the grey fill is used
                        // instead of showing the same picture twice.
                        if (ooiSnippet.getPrimaryImage() != null && object != null && !object.equals(ooiSnippet.getPrimaryImage())) {
                            backgroundTarget = ImageLoader.loadBackground(glide, ooiSnippet, ooiSnippet.getPrimaryImage(), false)
                                    .transform(new ImageLoader.ContextTransform(getContext()))
                                    .into(new com.bumptech.glide.request.target.SimpleTarget<Drawable>() {
                                        @Override
                                        public void onResourceReady(Drawable resource, com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                                            image.setBackground(resource);
                                        }
                                    });
                        } else {
                            image.setBackgroundColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.oa_gray_f1));
                        }
                    } else {
                        image.setBackgroundColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.oa_gray_f1));
                    }
                } else if (ooiSnippet.getType() == OoiType.BASKET) {
                    // Baskets are cropped but keep the request unchanged: no placeholder and no
                    // background change here.
                    image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                } else {
                    // Every remaining type is cropped on a grey background, and a placeholder and
                    // error drawable are added only when a request exists.
                    image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    image.setBackgroundColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.oa_gray_background));
                    if (imageRequest != null) {
                        if (ooiSnippet.getType() == OoiType.POI) {
                            imageRequest = imageRequest
                                    .placeholder(R.drawable.ic_pin_snippet_fg_48dp)
                                    .error(R.drawable.ic_pin_snippet_fg_48dp)
                                    .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade());
                        } else if (ooiSnippet.getType() == OoiType.ACCESSIBILITY_REPORT) {
                            imageRequest = imageRequest
                                    .placeholder(R.drawable.ic_info_snippet_fg_48dp)
                                    .error(R.drawable.ic_info_snippet_fg_48dp)
                                    .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade());
                        } else if (ooiSnippet.getType() == OoiType.COMMENT) {
                            CommentSnippet commentSnippet = (CommentSnippet) ooiSnippet;
                            if (commentSnippet.getFor() != null) {
                                // A comment attached to another object gets a fresh snippet image
                                // request, which drops any placeholder and cross-fade; standalone
                                // comments get the generic image placeholder.
                                imageRequest = ImageLoader.loadSnippetImage(glide, ooiSnippet);
                            } else {
                                imageRequest = imageRequest
                                        .placeholder(R.drawable.ic_image_snippet_fg_48dp)
                                        .error(R.drawable.ic_image_snippet_fg_48dp)
                                        .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade());
                            }
                        } else if (ooiSnippet.getType() == OoiType.OTHER) {
                            OtherSnippetData data = ((OtherSnippet) ooiSnippet).getData();
                            // Location, segment point, segment and waypoint entries get the pin
                            // placeholder; other OTHER kinds keep the request as built above.
                            if (data != null && (data.getType() == OtherSnippetData.Type.LOCATION
                                    || data.getType() == OtherSnippetData.Type.SEGMENT_POINT
                                    || data.getType() == OtherSnippetData.Type.SEGMENT
                                    || data.getType() == OtherSnippetData.Type.WAYPOINT)) {
                                imageRequest = imageRequest
                                        .placeholder(R.drawable.ic_pin_snippet_fg_48dp)
                                        .error(R.drawable.ic_pin_snippet_fg_48dp)
                                        .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade());
                            }
                        } else {
                            imageRequest = imageRequest
                                    .placeholder(R.drawable.ic_image_snippet_fg_48dp)
                                    .error(R.drawable.ic_image_snippet_fg_48dp)
                                    .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade());
                        }
                    }
                }
            }

            if (imageRequest != null) {
                // setForceDarkAllowed exists only from API level 29 (Q), hence the version check.
                // In dark mode, organization images are kept out of forced darkening and placed on
                // a white background.
                if (ooiSnippet.getType() == OoiType.ORGANIZATION
                        && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                        && AppSettings.isDarkMode(getContext())) {
                    image.setForceDarkAllowed(false);
                    image.setBackgroundColor(getContext().getColor(com.zendelix.navigation.R.color.oa_white));
                }
                // The load starts only after all options have been applied, because each builder
                // call above returns a new request.
                imageRequest.into(image);
            }
        }

        // The category block runs only when the layout contains a category image view.
        if (categoryImage != null) {
            RequestBuilder categoryRequest = null;

            // Waypoints need a non-null waypoint to take this branch. Within it the icon is also
            // required, and the icon is drawn in white on a black background.
            if (AddressBuilderKt.hasOtherType(ooiSnippet, OtherSnippetData.Type.WAYPOINT)
                    && ((WaypointSnippetData) ((OtherSnippet) ooiSnippet).getData()).getWaypoint() != null) {
                final WaypointSnippetData data = (WaypointSnippetData) ((OtherSnippet) ooiSnippet).getData();
                if (data != null && data.getWaypoint() != null && data.getWaypoint().getIcon() != null) {
                    androidx.core.view.ViewCompat.setTransitionName(categoryImage, ImageUrls.build("category", ooiSnippet.getId()));
                    categoryImage.setVisibility(VISIBLE);
                    categoryImage.setBackgroundColor(androidx.core.content.ContextCompat.getColor(getContext(), com.zendelix.navigation.R.color.oa_black));

                    // The icon is built from the waypoint itself with white as its colour, at low
                    // priority so it does not delay the main image.
                    categoryRequest = glide.load(WaypointIconLoaderFactory.OAWaypointIcon.builder().from(data.getWaypoint())
                                    .color(ColorFormatter.formatColor(androidx.core.content.ContextCompat.getColor(getContext(), com.zendelix.navigation.R.color.oa_white)))
                                    .build())
                            .priority(Priority.LOW);

                } else {
                    // Hiding the view also clears its transition name, so a hidden icon never
                    // takes part in a shared-element transition.
                    categoryImage.setVisibility(GONE);
                    androidx.core.view.ViewCompat.setTransitionName(categoryImage, null);
                }

            } else if (AddressBuilderKt.hasOtherType(ooiSnippet, OtherSnippetData.Type.SEGMENT)) {
                // Segments load their icon by name, with the same white-on-black look as
                // waypoints.
                final SegmentSnippetData data = (SegmentSnippetData) ((OtherSnippet) ooiSnippet).getData();
                if (data != null && data.getWaypointIconName() != null) {
                    androidx.core.view.ViewCompat.setTransitionName(categoryImage, ImageUrls.build("category", ooiSnippet.getId()));
                    categoryImage.setVisibility(VISIBLE);
                    categoryImage.setBackgroundColor(androidx.core.content.ContextCompat.getColor(getContext(), com.zendelix.navigation.R.color.oa_black));

                    categoryRequest = glide.load(WaypointIconLoaderFactory.OAWaypointIcon.builder().iconName(data.getWaypointIconName())
                                    .color(ColorFormatter.formatColor(androidx.core.content.ContextCompat.getColor(getContext(), com.zendelix.navigation.R.color.oa_white)))
                                    .build())
                            .priority(Priority.LOW);

                } else {
                    categoryImage.setVisibility(GONE);
                    androidx.core.view.ViewCompat.setTransitionName(categoryImage, null);
                }

            } else {
                // The default icon comes from the snippet's category. Guides, offline maps and
                // team activities replace it with their own category or activity icon when one is
                // present, and otherwise keep the category icon.
                Icon icon = ooiSnippet.getCategory() != null ? ooiSnippet.getCategory().getIcon() : null;
                if (ooiSnippet.getType() == OoiType.GUIDE) {
                    GuideSnippet guideSnippet = (GuideSnippet) ooiSnippet;
                    if (guideSnippet.getGuideCategory() != null) {
                        icon = guideSnippet.getGuideCategory().getIcon();
                    }
                } else if (ooiSnippet.getType() == OoiType.OTHER
                        && ooiSnippet instanceof OtherSnippet
                        && ((OtherSnippet) ooiSnippet).getData() != null
                        && ((OtherSnippet) ooiSnippet).getData().getType() == OtherSnippetData.Type.OFFLINE_MAP) {
                    OfflineMapSnippetData data = (OfflineMapSnippetData) ((OtherSnippet) ooiSnippet).getData();
                    if (data != null && data.getOfflineMap() != null && data.getOfflineMap().getRelatedObject() != null
                            && data.getOfflineMap().getRelatedObject().getCategory() != null) {
                        icon = data.getOfflineMap().getRelatedObject().getCategory().getIcon();
                    }
                } else if (ooiSnippet.getType() == OoiType.TEAM_ACTIVITY && ooiSnippet instanceof TeamActivitySnippet) {
                    TeamActivitySnippet snippet = (TeamActivitySnippet) ooiSnippet;
                    if (snippet.getActivity() != null) {
                        icon = snippet.getActivity().getIcon();
                    }
                }

                // The icon is shown only for types allowed by shouldShowCategoryIcon and only when
                // the icon has an id, which the image request needs.
                if (shouldShowCategoryIcon(ooiSnippet) && icon != null && icon.getId() != null) {
                    androidx.core.view.ViewCompat.setTransitionName(categoryImage, ImageUrls.build("category", ooiSnippet.getId()));
                    categoryImage.setVisibility(VISIBLE);

                    categoryRequest = glide.load(OAImage.builder(icon.getId()).build())
                            .priority(Priority.LOW);

                    // The background colour is set only when the icon has a colour code; otherwise
                    // this block does not change the background.
                    final String colorCode = icon.getColor();
                    if (colorCode != null) {
                        categoryImage.setBackgroundColor(ColorFormatter.parseColor(colorCode));
                    }

                } else {
                    categoryImage.setVisibility(GONE);
                    androidx.core.view.ViewCompat.setTransitionName(categoryImage, null);
                }
            }

            // Every branch that shows the icon builds a request; hidden icons start no load.
            if (categoryRequest != null) {
                categoryRequest.into(categoryImage);
            }
        }

        // Source name and favicon are shown only when the layout has both views.
        if (sourceText != null && sourceImage != null) {
            Source source = null;

            //Snippets from Meta
            if (ooiSnippet.getMeta() != null) {
                source = ooiSnippet.getMeta().getSource();
            }

            //BuddyBeacon Snippets from Message
            if (AddressBuilderKt.hasOtherType(ooiSnippet, OtherSnippetData.Type.BUDDY_BEACON)) {
                // For buddy beacons the source of the buddy in the beacon's message replaces any
                // source from the snippet's own meta.
                source = ((BuddyBeaconSnippetData) ((OtherSnippet) ooiSnippet).getData()).getBuddyBeacon().getMessage().getBuddy().getMeta().getSource();
            }

            //Show Source Data
            if (source != null && source.getName() != null && isNotChallenge(ooiSnippet)) {
                // A source is shown only when it has a name and the snippet is not a challenge.
                sourceText.setText(source.getName());

                // The favicon is loaded with alpha kept, at low priority; without a favicon id
                // only the name is shown.
                String imageId = source.getFavicon() != null ? source.getFavicon().getId() : null;
                if (imageId != null) {
                    sourceImage.setVisibility(VISIBLE);
                    glide.load(OAImage.builder(imageId).alpha(true).build())
                            .priority(Priority.LOW)
                            .into(sourceImage);

                } else {
                    sourceImage.setVisibility(GONE);
                }
            } else {
                sourceImage.setVisibility(GONE);
                // Clearing the text stops a recycled view from showing the previous snippet's
                // source.
                sourceText.setText("");
            }
        }

        if (crownIcon != null) {
            // The crown is visible only for snippets that isTopPartner reports as top partners.
            crownIcon.setVisibility(PoiSnippetKtKt.isTopPartner(ooiSnippet) ? VISIBLE : GONE);
        }

        // <editor-fold desc="Audioguide">
        if (audioGuideEnabled
                && getResources().getBoolean(com.zendelix.navigation.R.bool.audioguide__enabled)
                && AudioGuideChecks.isAvailableFor(ooiSnippet)
                && ooiSnippet instanceof OoiDetailed
                && AudioGuideChecks.hasAudioGuide((OoiDetailed) ooiSnippet)) {

            // Created on the first qualifying bind only. All five conditions above must hold: the
            // view flag, the app resource flag, availability for the snippet, the snippet being an
            // OoiDetailed, and it actually having an audio guide.
            if (audioGuidePlayer == null) {
                initAudioGuide(getContext());
            }

            // Still null when the layout has no audio guide container, in which case nothing
            // plays.
            if (audioGuidePlayer != null) {
                audioGuidePlayer.play((OoiDetailed) ooiSnippet);
            }
        }
        // </editor-fold desc="Audioguide">

        if (contentHolder == null) {
            // Lazy content inflation from the snippet's type. Once created, the holder is kept, so
            // later binds reuse this layout even for a snippet of another type.
            inflateContent(getContext(), ooiSnippet.getType());
        }

        if (contentHolder != null) {
            // The content holder is bound last, after the shared image, category, source, crown
            // and audio views are set.
            contentHolder.bind(oax, glide, formatter, ooiSnippet);
        }
    }

    public void setDebugShowIds(boolean showIds) {
        // Has no effect until a content holder exists, and the value is not stored for a holder
        // created later.
        if (contentHolder != null) {
            contentHolder.setShowIds(showIds);
        }
    }
}
