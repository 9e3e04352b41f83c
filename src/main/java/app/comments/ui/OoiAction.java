/*
 * Lists the actions a content detail screen can offer and decides, for a given piece of content,
 * which of them apply. isAvailableFor is the gate: it reads the content's type, publication state
 * and premium access, resource flags, and the user held by UserLiveData. perform is the dispatcher
 * a detail fragment calls once an action is picked; it bails out for a saved or detached fragment
 * and then opens screens, shows dialogs or fires repository requests. Several actions come as a
 * REQUEST_ form that only shows a dialog tagged with the constant's name, plus a plain form that
 * does the work. Work needing login, pro access or a server round trip goes on in the callbacks
 * further down, which keep the application context and often a weak reference to the fragment,
 * then ask RepositoryManager to resync the changed repository.
 */
package app.comments.ui;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import app.ui.ContentListFactory;
import app.ui.GroupParticipantsFactory;

import com.zendelix.sdk.BaseRequest;
import com.zendelix.sdk.OAX;
import com.zendelix.sdk.ResultListener;
import com.zendelix.sdk.api.community.query.content.AuthorsContentQuery;
import com.zendelix.sdk.api.community.query.content.BasketsContentQuery;
import com.zendelix.sdk.api.community.query.content.ConditionsContentQuery;
import com.zendelix.sdk.api.community.query.content.HutsContentQuery;
import com.zendelix.sdk.api.community.query.content.LodgingsContentQuery;
import com.zendelix.sdk.api.community.query.content.PoisContentQuery;
import com.zendelix.sdk.api.community.query.content.ToursContentQuery;
import com.zendelix.sdk.api.contents.related.RelatedQuery;
import com.zendelix.sdk.api.sync.BasketsRepository;
import com.zendelix.sdk.api.sync.Repository;
import com.zendelix.sdk.api.sync.RepositoryManager;
import com.zendelix.sdk.api.sync.Utils;
import com.zendelix.sdk.objects.ooi.GroupState;
import com.zendelix.sdk.objects.ooi.HutInfo;
import com.zendelix.sdk.objects.ooi.Label;
import com.zendelix.sdk.objects.ooi.Meta;
import com.zendelix.sdk.objects.ooi.RelatedOoi;
import com.zendelix.sdk.objects.ooi.Source;
import com.zendelix.sdk.objects.ooi.snippet.OoiType;
import com.zendelix.sdk.objects.ooi.snippet.SocialGroupSnippet;
import com.zendelix.sdk.objects.ooi.snippet.UserSnippet;
import com.zendelix.sdk.objects.ooi.verbose.Basket;
import com.zendelix.sdk.objects.ooi.verbose.Challenge;
import com.zendelix.sdk.objects.ooi.verbose.Document;
import com.zendelix.sdk.objects.ooi.verbose.Event;
import com.zendelix.sdk.objects.ooi.verbose.Facility;
import com.zendelix.sdk.objects.ooi.verbose.Hut;
import com.zendelix.sdk.objects.ooi.verbose.Image;
import com.zendelix.sdk.objects.ooi.verbose.Literature;
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed;
import com.zendelix.sdk.objects.ooi.verbose.Organization;
import com.zendelix.sdk.objects.ooi.verbose.SocialGroup;
import com.zendelix.sdk.objects.ooi.verbose.TeamActivity;
import com.zendelix.sdk.objects.ooi.verbose.Tour;
import com.zendelix.sdk.objects.ooi.verbose.Track;
import com.zendelix.sdk.objects.ooi.verbose.User;
import com.zendelix.sdk.utils.BundleUtils;
import com.zendelix.sdk.utils.CollectionUtils;
import com.zendelix.sdk.utils.ConnectivityUtils;
import com.zendelix.sdk.utils.UrlUtils;
import com.zendelix.showcase.AnalyticsFacade;
import com.zendelix.showcase.IntentFactory;
import com.zendelix.showcase.OAApplication;
import com.zendelix.showcase.framework.AppFragment;
import com.zendelix.showcase.framework.MenuListFragment;
import com.zendelix.showcase.map.MapBoxFragment;
import com.zendelix.showcase.modules.CommentsAndTasksFragment;
import com.zendelix.showcase.modules.ContributionEditorFragment;
import com.zendelix.showcase.modules.EditConditionModuleFragment;
import com.zendelix.showcase.modules.ContentListFragmentFactory;
import com.zendelix.showcase.modules.Flight3dFragmentFactory;
import com.zendelix.showcase.modules.FlightVideoModuleFragment;
import com.zendelix.showcase.modules.OoiDetailFragment;
import com.zendelix.showcase.modules.ProBenefitsFragment;
import com.zendelix.showcase.modules.SocialFollowingModuleFragment;
import com.zendelix.showcase.modules.TeamActivityFragmentFactory;
import com.zendelix.showcase.modules.TourFragmentFactory;
import com.zendelix.showcase.modules.MidaLorModuleFragment;
import com.zendelix.showcase.modules.TrackRecorderFragment;
import com.zendelix.showcase.modules.UserProfileFragment;
import com.zendelix.showcase.offline.OfflineMapManager;
import com.zendelix.showcase.offline.SaveOfflineService;
import com.zendelix.showcase.settings.LaunchCounter;
import com.zendelix.showcase.trackrecorder.TrackRecorder;
import com.zendelix.showcase.trackrecorder.TrackRecorderService;
import com.zendelix.showcase.trackrecorder.TrackingSettings;

import de.alpstein.alpregio.HochschwarzwaldAndroid.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

import app.extensions.AddressBuilderKt;
import app.extensions.LocationKt;
import app.extensions.SocialGroupPermissions;
import app.extensions.TeamActivityPermissions;

import app.detail.OfflineMapsLiveData;
import app.detail.UserLiveData;

import app.navigation.LoginSource;
import app.navigation.OoiMenuBuilder;
import app.navigation.OoiNavigation;

import app.viewmodel.EditOoiViewModel;
import app.viewmodel.OoiDetailViewModel2;

import deeplink.AppFeatureSet;
import deeplink.DocumentFragment;
import core.GpxExportDialog;
import details.BasketSelectionDialog;
import deeplink.OoiLinks;

import submodule.AllDatesFragments;
import submodule.ClassifiedPoiFragments;
import submodule.ContactFragments;
import submodule.CurrentInformationFragments;
import submodule.CurrentRisksFragments;
import submodule.CurrentWeatherFragments;
import submodule.DetailsFragments;
import submodule.GettingThereFragments;
import submodule.LiteratureFragments;
import submodule.OpeningHoursFragments;
import submodule.RoadbookFragments;
import submodule.SignpostFragments;
import submodule.SkiResortInformationFragments;
import submodule.SkipassFragments;
import submodule.StatisticsFragments;

import kotlin.Pair;
import kotlin.Unit;

import paywall.PaywallAvailability;
import de.PaywallCarouselDialogFragment;

import dialogs.ActionDialogs;
import dialogs.AlertDialogBuilder;
import text.LocalizedText;
import dimensions.DimensionUtils;
import util.TextChecks;
import com.zendelix.sdk.utils.ConnectivityUtils;
import util.HtmlUtils;
import logging.Logger2;
import helpers.OoiMenus;
import mymap.BoundingBoxFactory;
import features.NavigationFeature;
import location.LastLocationProvider;
import checkin.PoiCheckIns;
import gallery.GalleryFragments;
import description.DescriptionFragmentFactory;
import teamactivity.TeamActivityParticipantsFactory;
import profile.OoiElevationProfileFragment;

import challenge.ChallengeTracksFragment;
import challenge.ChallengeFragment;

import app.list.decor.SnippetListFragment;

/**
 * Each constant is one user-facing action on a content item; the methods below switch on this, so
 * a new constant must be handled in both isAvailableFor and perform, or it falls to their default
 * branches (available everywhere, and only a log line when performed).
 */
public enum OoiAction
{
    BOOKMARK,
    CALL_CELL_PHONE,
    CALL_PHONE,
    CLAIM_RESPONSIBILITY,
    STAR_LIST,
    FOLLOW,
    UNFOLLOW,
    /**
     * The REQUEST_ constants here and below pair with a plain constant of the same name: the
     * REQUEST_ form only shows a confirmation dialog, and isAvailableFor puts both members of a
     * pair under one shared case label.
     */
    REQUEST_CONVERT_PLAN_TO_ROUTE,
    CONVERT_PLAN_TO_ROUTE,
    REQUEST_CONVERT_TRACK_TO_ROUTE,
    CONVERT_TRACK_TO_ROUTE,
    CONVERTED_TRACK_TO_ROUTE,
    DOWNLOAD,
    DOWNLOAD_WITHOUT_IMAGES,
    EMAIL,
    EXPORT_GPX,
    COPY_ROUTE,
    EXTENDED_ELEVATION_PROFILE,
    FLIGHT_3D,
    PUBLISH_TRACK,
    FLIGHT_VIDEO_CREATION,
    LEAVE_SOCIAL_GROUP,
    JOIN_SOCIAL_GROUP,
    ACCEPT_SOCIAL_GROUP_INVITATION,
    REJECT_SOCIAL_GROUP_INVITATION,
    REQUEST_SOCIAL_GROUP_JOIN,
    LEAVE_TEAM_ACTIVITY,
    JOIN_TEAM_ACTIVITY,
    ACCEPT_TEAM_ACTIVITY_INVITATION,
    REJECT_TEAM_ACTIVITY_INVITATION,
    REQUEST_TEAM_ACTIVITY_JOIN,
    /**
     * REQUEST_CANCEL_TEAM_ACTIVITY asks for confirmation, while CANCEL_TEAM_ACTIVITY sends the
     * cancel request; both are offered only to the organizer.
     */
    REQUEST_CANCEL_TEAM_ACTIVITY,
    CANCEL_TEAM_ACTIVITY,
    NEW_REVIEW,
    NEW_QUESTION,
    NEW_CONDITION,
    NEW_INSPECTION,
    NEW_TASK,
    OPEN_ACCESS_TOURS,
    OPEN_ACCESSIBILITY_REPORT,
    OPEN_ALL_DATES,
    OPEN_AUTHOR,
    OPEN_AUTHORS,
    OPEN_BOOKING,
    OPEN_REVIEWS,
    OPEN_QUESTIONS,
    OPEN_CLASSIFIED_POI_DESCRIPTION,
    OPEN_CONDITIONS,
    OPEN_ORGANIZATION_CONDITIONS,
    OPEN_CONTACT,
    OPEN_SKI_RESORT_CURRENT_INFORMATION,
    OPEN_CURRENT_RISKS,
    OPEN_CURRENT_WEATHER,
    OPEN_DESCRIPTION,
    OPEN_DETAILS,
    OPEN_FACILITY_DOCUMENTS,
    OPEN_GALLERY,
    OPEN_GETTING_THERE_MODULE,
    OPEN_GETTING_THERE_DIALOG,
    OPEN_HOMEPAGE,
    OPEN_HUTS,
    OPEN_INQUIRE,
    OPEN_POI_RECOMMENDATIONS,
    OPEN_ORGANIZATION_LISTS,
    OPEN_OPENING_HOURS,
    OPEN_LITERATURE,
    OPEN_LODGINGS,
    OPEN_MAP,
    OPEN_OOIS,
    OPEN_POIS,
    OPEN_CURRENT_INFORMATION,
    OPEN_REST_STOPS,
    OPEN_RISK_DESCRIPTION,
    OPEN_ROADBOOK,
    OPEN_SHOP_URL,
    OPEN_SIGNPOST_DETAILS,
    OPEN_SKI_LODGINGS,
    OPEN_SKI_RESORT_REST_STOPS,
    OPEN_SKIPASSES,
    OPEN_SOCIAL_PROFILE_FACEBOOK,
    OPEN_SOCIAL_PROFILE_GOOGLE,
    OPEN_SOCIAL_PROFILE_INSTAGRAM,
    OPEN_SOCIAL_PROFILE_LINKED_IN,
    OPEN_SOCIAL_PROFILE_TWITTER,
    OPEN_SOCIAL_PROFILE_XING,
    OPEN_SOCIAL_PROFILE_YOUTUBE,
    OPEN_SOURCE,
    OPEN_STAGES,
    OPEN_PART_OF_STAGES,
    OPEN_STATISTICS,
    OPEN_TASKS,
    OPEN_TECHNIQUE_DESCRIPTION,
    OPEN_TOUR_PLANNER,
    OPEN_TOUR_RECOMMENDATIONS,
    OPEN_ORGANIZATION_TOURS,
    OPEN_TRANSIT_TOURS,
    OPEN_WEBSITE,
    OPEN_TICKET_URL,
    OPEN_RESPONSIBLES,
    OPEN_SOCIAL_GROUPS_PARTICIPANTS,
    OPEN_FOLLOWERS,
    OPEN_FOLLOWING,
    PLAN_A_ROUTE,
    PRINT_OR_SEND_PDF,
    REMOVE_DOWNLOAD,
    /**
     * REQUEST_DOWNLOAD is what the download menu entry maps to; it goes through pro-access
     * confirmation and checkOfflineDownload before DOWNLOAD or DOWNLOAD_WITHOUT_IMAGES start the
     * service.
     */
    REQUEST_DOWNLOAD,
    SEND_QR_CODE,
    SET_PUBLIC,
    SHOW_KNOWLEDGE_PAGE_EXPLORERS_CHOICE,
    SHOW_KNOWLEDGE_PAGE_VERIFIED_PARTNER,
    /**
     * SHOW_MORE_MENU builds the overflow dialog from the menu resource, listing only entries whose
     * action isAvailableFor accepts.
     */
    SHOW_MORE_MENU,
    START_NAVIGATION,
    RESUME_RECORDING,
    TOGGLE_ON_MY_MAP,
    USE_AS_TEMPLATE,
    CONNECTED_ACCOUNTS_SEND_ROUTE,
    CHALLENGE_SIGNUP,
    REQUEST_CHALLENGE_SIGNUP,
    CHALLENGE_LEAVE,
    REQUEST_CHALLENGE_LEAVE,
    CHALLENGE_POI_CHECK_IN,
    OPEN_RELATED_TRACKS,
    OPEN_CHALLENGES_LEADERBOARD,
    OPEN_ORGANIZATION,
    OPEN_CHALLENGES_REWARDS,
    CREATE_TEAM_ACTIVITY,
    OPEN_TEAM_ACTIVITY_RELATED_OOI,
    ADD_TEAM_ACTIVITY_PARTICIPANTS;

    /**
     * Tag the OPEN_GETTING_THERE_DIALOG case passes to GettingThereFragments.isDialogShown, so a
     * second getting-there dialog is not opened while one is already showing.
     */
    public static final String TAG_GETTING_THERE_DIALOG = "verbose_action_getting_there_dialog";

    /**
     * Returns whether this action should be offered for the given content. Most cases are written
     * as !(blocker || blocker ...), so each reads as "available unless any of these holds". Casts
     * such as (Tour) are always preceded in the same expression by a type test whose short-circuit
     * keeps the cast from running on other types. Constants without their own case fall to the
     * default branch and are offered for every content item.
     */
    public boolean isAvailableFor(@NonNull Context context, @NonNull OoiDetailed ooiDetailed)
    {
        // The link is built for every constant, but only the COPY_ROUTE case reads it, where a
        // non-null link lets unpublished, unowned tours still be copied.
        final String ooiLink = OoiLinks.buildLink(context, ooiDetailed.getId());

        switch (this) {
            // Offered only for a FACILITY when a logged-in user is flagged as facility-responsible
            // and is not already among its responsible persons; addResponsiblePerson repeats the
            // same checks once the user has been loaded.
            case CLAIM_RESPONSIBILITY: {
                // The LiveData value is null when no user is logged in, which makes this case
                // false.
                final User loginUser = UserLiveData.Companion.getInstance((Application) context.getApplicationContext()).getValue();
                Facility facility = ooiDetailed.getType() == OoiType.FACILITY ? (Facility) ooiDetailed : null;
                return null != facility && null != loginUser && loginUser.isFacilityResponsible()
                    && !RepositoryManager.instance(context).utils().isContainedIn(loginUser, facility.getResponsiblePersons());
            }

            // Starring a list is offered only for published BASKET content that the user does not
            // own.
            case STAR_LIST:
                return !(ooiDetailed.getType() != OoiType.BASKET || !isPublished(ooiDetailed) || isOwnedContent2(context, ooiDetailed));

            // FOLLOW and UNFOLLOW are mirror images on ORGANIZATION content: exactly one of them
            // is available, depending on whether the social-following repository already reports
            // the organization as followed.
            case FOLLOW:
                return !(ooiDetailed.getType() != OoiType.ORGANIZATION || RepositoryManager.instance(context).getSocialFollowing().isFollowing(ooiDetailed));

            case UNFOLLOW:
                return !(ooiDetailed.getType() != OoiType.ORGANIZATION || !RepositoryManager.instance(context).getSocialFollowing().isFollowing(ooiDetailed));

            // Both convert-plan constants need a TOUR that carries the PLAN label and whose
            // premium gate is open; the (Tour) cast only runs once the type test has passed.
            case REQUEST_CONVERT_PLAN_TO_ROUTE:
            case CONVERT_PLAN_TO_ROUTE:
                return !(ooiDetailed.getType() != OoiType.TOUR || !((Tour) ooiDetailed).hasLabel(Label.PLAN) || !hasPremiumAccess(ooiDetailed));

            // Both convert-track constants apply to any TRACK, with no ownership or premium check.
            case REQUEST_CONVERT_TRACK_TO_ROUTE:
            case CONVERT_TRACK_TO_ROUTE:
                return ooiDetailed.getType() == OoiType.TRACK;

            // Offered on TOUR content only when the flight_3d__enabled resource flag is set.
            case CONVERTED_TRACK_TO_ROUTE:
                return !(ooiDetailed.getType() != OoiType.TOUR || !context.getResources().getBoolean(com.zendelix.navigation.R.bool.flight_3d__enabled));

            // Available unless one of three blockers holds: the content is neither published nor
            // owned; the paywall is off and the user is not premium; or the type is one of the
            // listed non-mappable kinds.
            case TOGGLE_ON_MY_MAP: {
                final User loginUser = UserLiveData.Companion.getInstance((Application) context.getApplicationContext()).getValue();
                // The ! and && bind tighter than ||, so each line here is a separate blocker; for
                // example an owned, unpublished TOUR with a premium user passes all of them.
                return !(!isPublished(ooiDetailed) && !isOwnedContent2(context, ooiDetailed)
                    || !PaywallAvailability.isAvailable(context) && !ActionDialogs.isPremium(loginUser)
                    || ooiDetailed.getType() == OoiType.ACCESSIBILITY_REPORT
                    || ooiDetailed.getType() == OoiType.AVALANCHE_REPORT
                    || ooiDetailed.getType() == OoiType.BASKET
                    || ooiDetailed.getType() == OoiType.CHALLENGE
                    || ooiDetailed.getType() == OoiType.CUSTOM_PAGE
                    || ooiDetailed.getType() == OoiType.GUIDE
                    || ooiDetailed.getType() == OoiType.IMAGE
                    || ooiDetailed.getType() == OoiType.KNOWLEDGE_PAGE
                    || ooiDetailed.getType() == OoiType.LANDING_PAGE
                    || ooiDetailed.getType() == OoiType.ORGANIZATION
                    || ooiDetailed.getType() == OoiType.REGION
                    || ooiDetailed.getType() == OoiType.USER
                    || ooiDetailed.getType() == OoiType.OTHER);
            }

            // All social-group cases check the type before casting; this one and the two below
            // also need the social_groups__enabled flag.
            case LEAVE_SOCIAL_GROUP: {
                if (!context.getResources().getBoolean(com.zendelix.navigation.R.bool.social_groups__enabled)) {
                    return false;
                }

                if (ooiDetailed.getType() != OoiType.SOCIAL_GROUP) {
                    return false;
                }

                // Leaving is offered to members who are not the owner, so the owner never sees a
                // leave entry.
                final SocialGroup socialGroup = (SocialGroup) ooiDetailed;
                return !(!SocialGroupPermissions.isMember(socialGroup, context)
                        || SocialGroupPermissions.isOwner(socialGroup, context));
            }

            // Joining directly is only for groups in the PUBLIC state the user is not yet a member
            // of; PRIVATE groups go through REQUEST_SOCIAL_GROUP_JOIN instead.
            case JOIN_SOCIAL_GROUP: {
                if (!context.getResources().getBoolean(com.zendelix.navigation.R.bool.social_groups__enabled)) {
                    return false;
                }

                if (ooiDetailed.getType() != OoiType.SOCIAL_GROUP) {
                    return false;
                }
                final SocialGroupSnippet publicGroup = (SocialGroup) ooiDetailed;
                return !(SocialGroupPermissions.isMember(publicGroup, context) || publicGroup.getGroupState() != GroupState.PUBLIC);
            }

            // Accept and reject share one rule: the user was invited and has not answered yet, so
            // both vanish once either has been chosen.
            case ACCEPT_SOCIAL_GROUP_INVITATION:
            case REJECT_SOCIAL_GROUP_INVITATION: {
                if (!context.getResources().getBoolean(com.zendelix.navigation.R.bool.social_groups__enabled)) {
                    return false;
                }

                if (ooiDetailed.getType() != OoiType.SOCIAL_GROUP) {
                    return false;
                }

                final SocialGroup invitedGroup = (SocialGroup) ooiDetailed;
                return !(!SocialGroupPermissions.isInvited(invitedGroup, context)
                        || SocialGroupPermissions.hasRespondedToInvitation(invitedGroup, context));
            }

            // Unlike the three group cases above, this one does not read the
            // social_groups__enabled flag; it offers a join request for PRIVATE groups to
            // non-members without a pending request.
            case REQUEST_SOCIAL_GROUP_JOIN: {
                if (ooiDetailed.getType() != OoiType.SOCIAL_GROUP) {
                    return false;
                }

                final SocialGroupSnippet privateGroup = (SocialGroup) ooiDetailed;
                return !(SocialGroupPermissions.isMember(privateGroup, context)
                        || SocialGroupPermissions.hasPendingRequest(privateGroup, context)
                        || privateGroup.getGroupState() != GroupState.PRIVATE);
            }

            // Team-activity cases follow the same pattern as the group ones: a type check, a cast,
            // then permission checks from TeamActivityPermissions for the current user.
            case LEAVE_TEAM_ACTIVITY: {
                if (ooiDetailed.getType() != OoiType.TEAM_ACTIVITY) {
                    return false;
                }

                final TeamActivity activity = (TeamActivity) ooiDetailed;
                return !(!TeamActivityPermissions.isParticipant(activity, context)
                        || TeamActivityPermissions.isOrganizer(activity, context));
            }

            // Direct joining needs a PUBLIC visibility and a user who is not yet a participant.
            case JOIN_TEAM_ACTIVITY: {
                if (ooiDetailed.getType() != OoiType.TEAM_ACTIVITY) {
                    return false;
                }

                final TeamActivity publicActivity = (TeamActivity) ooiDetailed;
                return !(TeamActivityPermissions.isParticipant(publicActivity, context)
                        || publicActivity.getVisibility() != TeamActivity.Visibility.PUBLIC);
            }

            // Accept and reject are offered while the user is invited and has not yet answered.
            case ACCEPT_TEAM_ACTIVITY_INVITATION:
            case REJECT_TEAM_ACTIVITY_INVITATION: {
                if (ooiDetailed.getType() != OoiType.TEAM_ACTIVITY) {
                    return false;
                }

                final TeamActivity invitedActivity = (TeamActivity) ooiDetailed;
                return !(!TeamActivityPermissions.isInvited(invitedActivity, context)
                        || TeamActivityPermissions.hasRespondedToInvitation(invitedActivity, context));
            }

            // A join request is blocked for participants, for users who already asked, for the
            // organizer and for PRIVATE activities; other visibilities besides PUBLIC and PRIVATE
            // are not blocked here.
            case REQUEST_TEAM_ACTIVITY_JOIN: {
                if (ooiDetailed.getType() != OoiType.TEAM_ACTIVITY) {
                    return false;
                }

                final TeamActivity requestActivity = (TeamActivity) ooiDetailed;
                return !(TeamActivityPermissions.isParticipant(requestActivity, context)
                        || TeamActivityPermissions.hasRequestedJoin(requestActivity, context)
                        || TeamActivityPermissions.isOrganizer(requestActivity, context)
                        || requestActivity.getVisibility() == TeamActivity.Visibility.PRIVATE);
            }

            // Both cancel constants are offered only to the organizer of the activity.
            case REQUEST_CANCEL_TEAM_ACTIVITY:
            case CANCEL_TEAM_ACTIVITY: {
                if (ooiDetailed.getType() != OoiType.TEAM_ACTIVITY) {
                    return false;
                }

                final TeamActivity cancelActivity = (TeamActivity) ooiDetailed;
                return TeamActivityPermissions.isOrganizer(cancelActivity, context);
            }

            // Partner content always allows an inquiry; otherwise only a HUT flagged as an
            // official mountain hut does, and every other case is false.
            case OPEN_INQUIRE:
                if (AddressBuilderKt.isPartnerOoi(ooiDetailed)) {
                    return true;
                }
                if (ooiDetailed.getType() == OoiType.HUT) {
                    return ((Hut) ooiDetailed).hasHutInfo(HutInfo.IS_OFFICIAL_AV_MOUNTAIN_HUT);
                }
                return false;

            // The images list must exist and ProfileImageCollector must find at least one image,
            // which matches what perform later shows.
            case OPEN_GALLERY:
                return !(ooiDetailed.getImages() == null || ProfileImageCollector.collectImages(ooiDetailed).isEmpty());

            // Needs a texts object with at least one of the short or long text filled; a null
            // texts object blocks the action outright.
            case OPEN_DESCRIPTION:
                return !(ooiDetailed.getTexts() == null
                    || !TextChecks.hasText(ooiDetailed.getTexts().getShort())
                    && !TextChecks.hasText(ooiDetailed.getTexts().getLong()));

            case OPEN_DETAILS:
                return DetailsFragments.hasDetails(ooiDetailed);

            case OPEN_ROADBOOK:
                return RoadbookFragments.hasRoadbook(ooiDetailed);

            case OPEN_GETTING_THERE_MODULE:
                return GettingThereFragments.isGettingThereAvailable(ooiDetailed) && hasPremiumAccess(ooiDetailed);

            case OPEN_CLASSIFIED_POI_DESCRIPTION:
                return ClassifiedPoiFragments.hasDescription(ooiDetailed);

            case OPEN_CURRENT_RISKS:
                return CurrentRisksFragments.hasRisks(ooiDetailed);

            case OPEN_CURRENT_WEATHER:
                return CurrentWeatherFragments.hasWeather(ooiDetailed);

            case OPEN_LITERATURE:
                return LiteratureFragments.hasLiterature(ooiDetailed);

            // Reviews and questions lists are only for published content whose premium gate is
            // open.
            case OPEN_REVIEWS:
            case OPEN_QUESTIONS:
                return isPublished(ooiDetailed) && hasPremiumAccess(ooiDetailed);

            case OPEN_STATISTICS:
                return StatisticsFragments.hasStatistics(ooiDetailed);

            // Only LITERATURE carries a shop URL; any non-null value counts, including an empty
            // string.
            case OPEN_SHOP_URL:
                return !(ooiDetailed.getType() != OoiType.LITERATURE
                    || ((Literature) ooiDetailed).getShopUrl() == null);

            // The list-based cases below are available exactly when the collector returns a
            // non-empty id list, which is the same list perform later opens.
            case OPEN_STAGES:
                return !ProfileImageCollector.getStages(ooiDetailed).isEmpty();

            case OPEN_PART_OF_STAGES:
                return !ProfileImageCollector.getPartOfStages(ooiDetailed).isEmpty();

            case OPEN_OOIS:
                return !ProfileImageCollector.getRelatedOois(ooiDetailed).isEmpty();

            // Needs a FACILITY with at least one responsible person.
            case OPEN_RESPONSIBLES:
                return ooiDetailed.getType() == OoiType.FACILITY
                    && ((Facility) ooiDetailed).getResponsiblePersons().size() > 0;

            case OPEN_CURRENT_INFORMATION:
                return CurrentInformationFragments.hasInformation(ooiDetailed);

            case OPEN_SKIPASSES:
                return SkipassFragments.hasSkipasses(ooiDetailed);

            // Both rest-stop constants read the same list and differ only in the title perform
            // gives it.
            case OPEN_REST_STOPS:
            case OPEN_SKI_RESORT_REST_STOPS:
                return !ProfileImageCollector.getRestStops(ooiDetailed).isEmpty();

            case OPEN_SKI_LODGINGS:
                return !ProfileImageCollector.getSkiLodgings(ooiDetailed).isEmpty();

            case OPEN_TOUR_RECOMMENDATIONS:
                return !ProfileImageCollector.getTourRecommendations(ooiDetailed).isEmpty();

            case OPEN_TRANSIT_TOURS:
                return !ProfileImageCollector.getTransitTours(ooiDetailed).isEmpty();

            case OPEN_ACCESS_TOURS:
                return !ProfileImageCollector.getAccessTours(ooiDetailed).isEmpty();

            case OPEN_ACCESSIBILITY_REPORT:
                return !ProfileImageCollector.getAccessibilityReports(ooiDetailed).isEmpty();

            case OPEN_CONTACT:
                return ContactFragments.hasContact(ooiDetailed);

            case OPEN_SKI_RESORT_CURRENT_INFORMATION:
                return SkiResortInformationFragments.hasInformation(ooiDetailed);

            // The author chain is checked link by link before the id is read; the author's own
            // workflow state must also be PUBLISHED, not only the content's.
            case OPEN_AUTHOR:
                return !(ooiDetailed.getMeta() == null
                    || ooiDetailed.getMeta().getAuthor() == null
                    || ooiDetailed.getMeta().getAuthor().getId() == null
                    || !isPublished(ooiDetailed)
                    || ooiDetailed.getMeta().getAuthor().getWorkflow() != Meta.WorkflowState.PUBLISHED);

            // Unlike OPEN_AUTHOR, the source's own workflow state is not checked.
            case OPEN_SOURCE:
                return !(ooiDetailed.getMeta() == null
                    || ooiDetailed.getMeta().getSource() == null
                    || ooiDetailed.getMeta().getSource().getId() == null
                    || !isPublished(ooiDetailed));

            case OPEN_ALL_DATES:
                return AllDatesFragments.hasDates(ooiDetailed);

            case OPEN_POI_RECOMMENDATIONS:
                return !ProfileImageCollector.getPoiRecommendations(ooiDetailed).isEmpty();

            // All four download constants share one rule: content already saved offline is always
            // available, so REMOVE_DOWNLOAD stays reachable. Otherwise any of five blockers hides
            // it: unpublished content without dms and not owned; unsynced content; a type outside
            // the nine listed; missing destination-app or offline flags combined with no paywall
            // and no premium user; or a closed premium gate.
            case REQUEST_DOWNLOAD:
            case DOWNLOAD:
            case DOWNLOAD_WITHOUT_IMAGES:
            case REMOVE_DOWNLOAD:
                // Example: a published, synced TOUR with open premium access in an app with
                // destination_app and offline enabled passes every blocker; the same tour with
                // offline disabled, the paywall off and a non-premium user is hidden by the fourth
                // clause.
                return !(!OfflineMapsLiveData.containsOoi(context, ooiDetailed.getId())
                    && (!isPublished(ooiDetailed) && !context.getResources().getBoolean(com.zendelix.navigation.R.bool.dms__enabled) && !isOwnedContent2(context, ooiDetailed)
                    || RepositoryManager.instance(context).utils().isUnsyncedContent(ooiDetailed)
                    || ooiDetailed.getType() != OoiType.TOUR
                    && ooiDetailed.getType() != OoiType.TRACK
                    && ooiDetailed.getType() != OoiType.POI
                    && ooiDetailed.getType() != OoiType.EVENT
                    && ooiDetailed.getType() != OoiType.LODGING
                    && ooiDetailed.getType() != OoiType.HUT
                    && ooiDetailed.getType() != OoiType.SKIRESORT
                    && ooiDetailed.getType() != OoiType.OFFER
                    && ooiDetailed.getType() != OoiType.FACILITY
                    || (!context.getResources().getBoolean(com.zendelix.navigation.R.bool.destination_app__enabled)
                    || !context.getResources().getBoolean(com.zendelix.navigation.R.bool.offline__enabled))
                    && !PaywallAvailability.isAvailable(context) && !isPremiumUser(context)
                    || !hasPremiumAccess(ooiDetailed)));

            // Available for TOUR, SKIRESORT and TRACK when premium access is open and the user has
            // a membership level above 1 or a paywall can sell one.
            case FLIGHT_3D:
                return !(ooiDetailed.getType() != OoiType.TOUR && ooiDetailed.getType() != OoiType.SKIRESORT && ooiDetailed.getType() != OoiType.TRACK
                    || !hasPremiumAccess(ooiDetailed)
                    || !hasMembershipLevel(context) && !PaywallAvailability.isAvailable(context));

            // Two routes make this true: a TOUR without the PLAN label while flight_video__enabled
            // is set, or an owned TRACK for a pro user or with the paywall on. The expression is
            // false only when both routes fail.
            case FLIGHT_VIDEO_CREATION:
                return !((!context.getResources().getBoolean(com.zendelix.navigation.R.bool.flight_video__enabled)
                    || ooiDetailed.getType() != OoiType.TOUR
                    || ((Tour) ooiDetailed).hasLabel(Label.PLAN))
                    && (ooiDetailed.getType() != OoiType.TRACK
                    || !isOwnedContent2(context, ooiDetailed)
                    || !isProUser2(context) && !PaywallAvailability.isAvailable(context)));

            // Offered for a TRACK whose meta workflow is not yet PUBLISHED; getMeta() is read
            // without a null check here.
            case PUBLISH_TRACK:
                return !(ooiDetailed.getType() != OoiType.TRACK
                    || ooiDetailed.getMeta().getWorkflow() == Meta.WorkflowState.PUBLISHED);

            // Each of these organization listings is offered for any ORGANIZATION, without
            // checking whether the query will return anything.
            case OPEN_ORGANIZATION_TOURS:
            case OPEN_ORGANIZATION_LISTS:
            case OPEN_ORGANIZATION_CONDITIONS:
            case OPEN_AUTHORS:
            case OPEN_LODGINGS:
            case OPEN_HUTS:
            case OPEN_POIS:
                return ooiDetailed.getType() == OoiType.ORGANIZATION;

            // Either a business-hours text or opening hours found by AddressBuilderKt is enough.
            case OPEN_OPENING_HOURS:
                return ooiDetailed.getTexts() != null && ooiDetailed.getTexts().getBusinessHours() != null ||
                    AddressBuilderKt.getOpeningHours(ooiDetailed) != null;

            // A missing community info object or a condition count of zero or less hides the
            // conditions list.
            case OPEN_CONDITIONS:
                return !(ooiDetailed.getCommunityInfo() == null
                    || ooiDetailed.getCommunityInfo().getConditionCount() <= 0);

            // Booking is considered only for partner LODGING, official mountain huts and OFFER
            // content, and then only if the booking info has a non-empty first value, which
            // perform passes to openUrl.
            case OPEN_BOOKING: {
                // This reads getHutInfo().contains, while OPEN_INQUIRE uses hasHutInfo for the
                // same flag.
                boolean hutBookable = ooiDetailed.getType() == OoiType.HUT
                    && ((Hut) ooiDetailed).getHutInfo().contains(HutInfo.IS_OFFICIAL_AV_MOUNTAIN_HUT);
                if (ooiDetailed.getType() == OoiType.LODGING && AddressBuilderKt.isPartnerOoi(ooiDetailed) || hutBookable
                    || ooiDetailed.getType() == OoiType.OFFER) {
                    // Pair.first is the booking URL that the OPEN_BOOKING branch of perform opens.
                    androidx.core.util.Pair<String, String> bookingPair = ProfileImageCollector.getBookingInfo(ooiDetailed);
                    return bookingPair != null && bookingPair.first != null && !bookingPair.first.isEmpty();
                } else {
                    return false;
                }
            }

            case OPEN_WEBSITE: {
                String url = ProfileImageCollector.getWebsite(ooiDetailed, false);
                return url != null && !url.isEmpty();
            }

            // Only EVENT content has a ticket URL, and it is read through the optional
            // registration info; all other types end with a null URL and false.
            case OPEN_TICKET_URL: {
                String ticketUrl = null;
                if (ooiDetailed.getType() == OoiType.EVENT) {
                    Event event = (Event) ooiDetailed;
                    ticketUrl = event.getRegistrationInfo() != null ? event.getRegistrationInfo().getTicketUrl() : null;
                }

                return ticketUrl != null && !ticketUrl.isEmpty();
            }

            // Both route-planning entries need a point to route to and an open premium gate.
            case PLAN_A_ROUTE:
            case OPEN_GETTING_THERE_DIALOG:
                return ooiDetailed.getPoint() != null && hasPremiumAccess(ooiDetailed);

            case OPEN_FACILITY_DOCUMENTS:
                return ooiDetailed.getType() == OoiType.FACILITY && !((Facility) ooiDetailed).getDocuments().isEmpty();

            case OPEN_SIGNPOST_DETAILS:
                return SignpostFragments.hasSignpost(ooiDetailed);

            // Conditions may be added to TOURs without the PLAN label, to TRACKs, POIs, HUTs and
            // SKIRESORTs, and only with a logged-in user and open premium access.
            case NEW_CONDITION:
                return ((ooiDetailed.getType() == OoiType.TOUR
                    && !((Tour) ooiDetailed).hasLabel(Label.PLAN))
                    || ooiDetailed.getType() == OoiType.TRACK
                    || ooiDetailed.getType() == OoiType.POI
                    || ooiDetailed.getType() == OoiType.HUT
                    || ooiDetailed.getType() == OoiType.SKIRESORT)
                    && hasLoggedInUser(context) && hasPremiumAccess(ooiDetailed);

            // Reviews and questions are blocked for closed premium content, ORGANIZATIONs,
            // PLAN-labelled TOURs, IMAGEs and GUIDEs, and offered for every other type.
            case NEW_REVIEW:
            case NEW_QUESTION:
                return !(!hasPremiumAccess(ooiDetailed)
                    || ooiDetailed.getType() == OoiType.ORGANIZATION
                    || ooiDetailed.getType() == OoiType.TOUR
                    && ((Tour) ooiDetailed).hasLabel(Label.PLAN)
                    || ooiDetailed.getType() == OoiType.IMAGE
                    || ooiDetailed.getType() == OoiType.GUIDE);

            // Tasks and inspections exist only when dms__enabled is set, and then only for
            // FACILITY content.
            case NEW_TASK:
            case NEW_INSPECTION:
                if (context.getResources().getBoolean(com.zendelix.navigation.R.bool.dms__enabled)) {
                    return ooiDetailed.getType() == OoiType.FACILITY;
                } else {
                    return false;
                }

            // Needs the navigation feature, a TOUR or TRACK with open premium access, and an app
            // feature set that exists and is not locked.
            case START_NAVIGATION: {
                final AppFeatureSet featureSet = OAApplication.getFeatureSet(context);
                return !(!NavigationFeature.isEnabled(context)
                    || !(ooiDetailed.getType() == OoiType.TOUR || ooiDetailed.getType() == OoiType.TRACK)
                    || !hasPremiumAccess(ooiDetailed)
                    || featureSet == null
                    || featureSet.isLocked());
            }

            // A non-null context is required, no recording may be running, and the content must be
            // a Track.
            case RESUME_RECORDING:
                // resuming is only offered within an hour of the last recorded timestamp
                if (context != null) {
                    TrackingSettings trackRecorderState = new TrackingSettings(context);
                    if (!trackRecorderState.isRecording() && ooiDetailed instanceof Track) {
                        Track track = (Track) ooiDetailed;
                        List<Long> timestamps = track.getGeoJson().joinedTimestamps();
                        if (timestamps != null && !timestamps.isEmpty()) {
                            // Starts the iterator past the last element so previous() walks the
                            // timestamps from newest to oldest.
                            ListIterator<Long> listIterator = timestamps.listIterator(timestamps.size());
                            while (listIterator.hasPrevious()) {
                                Long timestamp = listIterator.previous();
                                // Null and non-positive entries at the end are skipped; the method
                                // returns on the first usable timestamp, so older ones are never
                                // looked at.
                                if (timestamp != null && timestamp > 0L) {
                                    long msSinceLastUpdate = System.currentTimeMillis() - timestamp;
                                    // 1000 * 60 * 60 is 3,600,000 ms: a newest timestamp 1,800,000
                                    // ms old gives true, one 3,600,000 ms old or older gives
                                    // false.
                                    return msSinceLastUpdate < 1000 * 60 * 60;
                                }
                            }
                        }
                    }
                }

                return false;

            // Templates need track_recorder__enabled, a TRACK or TOUR, and open premium access.
            case USE_AS_TEMPLATE:
                return !(!context.getResources().getBoolean(com.zendelix.navigation.R.bool.track_recorder__enabled)
                    || ooiDetailed.getType() != OoiType.TRACK && ooiDetailed.getType() != OoiType.TOUR
                    || !hasPremiumAccess(ooiDetailed));

            // Sending to connected accounts needs a TOUR and a logged-in user with at least one
            // connected account; perform itself only asks the fragment to sync the current item.
            case CONNECTED_ACCOUNTS_SEND_ROUTE: {
                final User user = UserLiveData.Companion.getInstance((Application) context.getApplicationContext()).getValue();
                return !(ooiDetailed.getType() != OoiType.TOUR
                    || user == null
                    || user.getConnectedAccounts() == null
                    || user.getConnectedAccounts().isEmpty());
            }

            // GPX export works for TOUR, TRACK and POI with open premium access, needs synced
            // content, and needs content that is published or owned.
            case EXPORT_GPX:
                return !(ooiDetailed.getType() != OoiType.TOUR
                    && ooiDetailed.getType() != OoiType.TRACK
                    && ooiDetailed.getType() != OoiType.POI
                    || !hasPremiumAccess(ooiDetailed)
                    || isUnsyncedContent(context, ooiDetailed)
                    || !isPublished(ooiDetailed) && !isOwnedContent2(context, ooiDetailed));

            // The instanceof test backs the type check before perform opens the copy screen;
            // unpublished, unowned tours still qualify when a link was built for them.
            case COPY_ROUTE:
                return !(ooiDetailed.getType() != OoiType.TOUR
                    || !(ooiDetailed instanceof Tour)
                    || !hasPremiumAccess(ooiDetailed)
                    || (!isPublished(ooiDetailed) && ooiLink == null && !isOwnedContent2(context, ooiDetailed)));

            // Team activities can only be created from published TOURs.
            case CREATE_TEAM_ACTIVITY:
                return ooiDetailed.getType() == OoiType.TOUR && isPublished(ooiDetailed);

            // Making public is offered for any TOUR or SOCIAL_GROUP; perform branches on the same
            // two types.
            case SET_PUBLIC:
                return !(ooiDetailed.getType() != OoiType.TOUR
                    && ooiDetailed.getType() != OoiType.SOCIAL_GROUP);

            // Bookmarking excludes the listed non-content types, and otherwise needs content that
            // is published or owned, the same exclusion list TOGGLE_ON_MY_MAP uses.
            case BOOKMARK:
                return !(ooiDetailed.getType() == OoiType.ACCESSIBILITY_REPORT
                    || ooiDetailed.getType() == OoiType.AVALANCHE_REPORT
                    || ooiDetailed.getType() == OoiType.BASKET
                    || ooiDetailed.getType() == OoiType.CHALLENGE
                    || ooiDetailed.getType() == OoiType.CUSTOM_PAGE
                    || ooiDetailed.getType() == OoiType.GUIDE
                    || ooiDetailed.getType() == OoiType.IMAGE
                    || ooiDetailed.getType() == OoiType.KNOWLEDGE_PAGE
                    || ooiDetailed.getType() == OoiType.LANDING_PAGE
                    || ooiDetailed.getType() == OoiType.ORGANIZATION
                    || ooiDetailed.getType() == OoiType.REGION
                    || ooiDetailed.getType() == OoiType.USER
                    || ooiDetailed.getType() == OoiType.OTHER
                    || !isPublished(ooiDetailed) && !isOwnedContent2(context, ooiDetailed));

            // These challenge entries only check the type; whether the user has signed up is not
            // considered here.
            case CHALLENGE_SIGNUP:
            case CHALLENGE_LEAVE:
            case REQUEST_CHALLENGE_LEAVE:
            case OPEN_RELATED_TRACKS:
            case OPEN_CHALLENGES_LEADERBOARD:
            case OPEN_ORGANIZATION:
            case CHALLENGE_POI_CHECK_IN:
                return ooiDetailed.getType() == OoiType.CHALLENGE;

            // A signup request needs challenge terms, because perform shows those terms as the
            // dialog message.
            case REQUEST_CHALLENGE_SIGNUP:
                return !(ooiDetailed.getType() != OoiType.CHALLENGE
                    || ooiDetailed.getTexts() == null
                    || ooiDetailed.getTexts().getTerms() == null);

            // The rewards entry is shown only when the challenge has a prize button URL for
            // openUrl.
            case OPEN_CHALLENGES_REWARDS:
                return !(ooiDetailed.getType() != OoiType.CHALLENGE
                    || ((Challenge) ooiDetailed).getPrizeButtonUrl() == null);

            // The participant list is offered for any SOCIAL_GROUP; perform decides whether owner
            // controls are shown.
            case OPEN_SOCIAL_GROUPS_PARTICIPANTS:
                return ooiDetailed.getType() == OoiType.SOCIAL_GROUP;

            case OPEN_TEAM_ACTIVITY_RELATED_OOI:
                return !(ooiDetailed.getType() != OoiType.TEAM_ACTIVITY
                    || ((TeamActivity) ooiDetailed).getTargetContent() == null);

            case ADD_TEAM_ACTIVITY_PARTICIPANTS:
                return ooiDetailed.getType() == OoiType.TEAM_ACTIVITY;

            case OPEN_HOMEPAGE: {
                return AddressBuilderKt.getHomepage(ooiDetailed) != null;
            }

            case CALL_PHONE: {
                return AddressBuilderKt.getPhone(ooiDetailed) != null;
            }

            case OPEN_FOLLOWERS:
            case OPEN_FOLLOWING:
                return ooiDetailed.getType() == OoiType.ORGANIZATION;

            // Constants without a dedicated rule, such as OPEN_MAP or EMAIL, are offered for any
            // content; their perform branches do their own type checks.
            default:
                return true;
        }
    }

    /**
     * Runs the action for the given content from a detail fragment. sharedViews are passed to
     * screens that animate shared elements, and ooiLink names the item for navigation; when it is
     * null a link is built from the id.
     */
    public void perform(@NonNull final OoiDetailFragment ooiDetailFragment, @NonNull final OoiDetailed ooiDetailed, @Nullable List<androidx.core.util.Pair<View, String>> sharedViews, @Nullable final String ooiLink)
    {
        // Fragment transactions and dialogs on a fragment whose state is already saved, or that is
        // detached, are not allowed, so the action is dropped instead.
        if (ooiDetailFragment.isStateSaved() || ooiDetailFragment.isDetached()) {
            return;
        }

        Context context = ooiDetailFragment.getContext();
        FragmentActivity activity = ooiDetailFragment.getActivity();
        // Both must be present because later branches start services through the activity and
        // build intents from the context.
        if (context == null || activity == null) {
            return;
        }

        // Only the START_NAVIGATION and USE_AS_TEMPLATE branch reads this name, handing it to the
        // track recorder.
        String navigationName = ooiLink != null ? ooiLink : OoiLinks.buildLink(context, ooiDetailed.getId());
        switch (this) {
            // The user is loaded first and addResponsiblePerson re-checks all claim rules against
            // it before updating the facility.
            case CLAIM_RESPONSIBILITY:
                ActionDialogs.loadUser(ooiDetailFragment, user -> addResponsiblePerson(ooiDetailed, context, ooiDetailFragment, user));
                break;

            // The analytics event is sent even if the content is not a Basket; the star toggle
            // itself runs only after a login check succeeds.
            case STAR_LIST:
                AnalyticsFacade.trackButton("follow", ooiDetailed.getType());
                // The login callback receives whether a user is logged in; toggleStarredBasket
                // then stars or unstars based on the current state.
                if (ooiDetailed instanceof Basket) {
                    ActionDialogs.requireLogin(ooiDetailFragment,
                        result -> toggleStarredBasket(context, ooiDetailed, ooiDetailFragment, result));
                }

                break;

            // The follow request runs asynchronously; only a true result while online triggers a
            // social-following resync.
            case FOLLOW: {
                RepositoryManager manager = RepositoryManager.instance(context);
                // The manager is captured so the callback reuses the same instance for
                // requestSync.
                manager.getSocialFollowing().follow(ooiDetailed).async(result -> syncFollowingAfterFollow(context, manager, result));
                break;
            }

            case UNFOLLOW: {
                RepositoryManager unfollowManager = RepositoryManager.instance(context);
                unfollowManager.getSocialFollowing().unfollow(ooiDetailed).async(result -> syncFollowingAfterUnfollow(context, unfollowManager, result));
                break;
            }

            // Only shows the confirmation dialog; the conversion itself is CONVERT_PLAN_TO_ROUTE.
            case REQUEST_CONVERT_PLAN_TO_ROUTE: {
                AnalyticsFacade.trackButton("createRoute", ooiDetailed.getType());
                AlertDialogBuilder convertTourBuilder = AlertDialogBuilder.builder()
                    .title(ooiDetailFragment.getString(com.zendelix.navigation.R.string.complete_tour))
                    .message(ooiDetailFragment.getString(com.zendelix.navigation.R.string.complete_tour_text))
                    .positiveButton(ooiDetailFragment.getString(com.zendelix.navigation.R.string.complete_tour))
                    .negativeButton(ooiDetailFragment.getString(com.zendelix.navigation.R.string.cancel));

                // The dialog tag is the constant's name, the same scheme every REQUEST_ dialog in
                // this switch uses.
                ooiDetailFragment.showDialog(convertTourBuilder.build(), REQUEST_CONVERT_PLAN_TO_ROUTE.name());
                break;
            }

            // A plan becomes a route by removing the PLAN label and saving the tour again with
            // freshly generated tags.
            case CONVERT_PLAN_TO_ROUTE: {
                Tour planTour = (Tour) ooiDetailed;
                Set<Label> labels = planTour.getLabels();
                // The labels are copied into a new set so removing PLAN only touches this local
                // set; a null label set becomes an empty one.
                Set<Label> labelsSet = labels != null ? new HashSet<>(labels) : new HashSet<>();
                labelsSet.remove(Label.PLAN);
                // tryUpdate may return null, in which case no request runs and nothing visible
                // happens.
                BaseRequest<Tour> convertPlanRequest = RepositoryManager.instance(context).getTours().tryUpdate(planTour.newBuilder()
                    .labels(labelsSet)
                    .properties(Utils.generateTagsFor(context, planTour)).build());
                // On success tourConvertListener opens the converted tour and resyncs tours; the
                // listener itself is null if the fragment has lost its context.
                if (convertPlanRequest != null) {
                    convertPlanRequest.async(tourConvertListener(ooiDetailFragment, TourFragmentFactory.ConvertMode.CONVERT_TRACK));
                }
                break;
            }

            case REQUEST_CONVERT_TRACK_TO_ROUTE: {
                AnalyticsFacade.trackButton("createRoute", ooiDetailed.getType());
                AlertDialogBuilder dialogBuilder = AlertDialogBuilder.builder()
                    .message(ooiDetailFragment.getString(com.zendelix.navigation.R.string.createRoute_text))
                    .positiveButton(ooiDetailFragment.getString(com.zendelix.navigation.R.string.createRoute))
                    .negativeButton(ooiDetailFragment.getString(com.zendelix.navigation.R.string.cancel));

                ooiDetailFragment.showDialog(dialogBuilder.build(), REQUEST_CONVERT_TRACK_TO_ROUTE.name());
                break;
            }

            // The track is imported by id through the tours repository, and the resulting tour
            // goes through the same convert listener as the plan conversion.
            case CONVERT_TRACK_TO_ROUTE: {
                Track track = (Track) ooiDetailed;
                // The application context is passed here, while other branches use the fragment's
                // context.
                BaseRequest<Tour> request = RepositoryManager.instance(context.getApplicationContext()).getTours()
                    .importTrack(track.getId());
                if (request != null) {
                    request.async(tourConvertListener(ooiDetailFragment, TourFragmentFactory.ConvertMode.CONVERT_TRACK));
                }
                break;
            }

            // Only shows the question dialog about making a video; it is tagged
            // CONVERTED_TRACK_TO_ROUTE.
            case CONVERTED_TRACK_TO_ROUTE: {
                AlertDialogBuilder askForVideoBuilder = AlertDialogBuilder.builder()
                    .title(ooiDetailFragment.getString(com.zendelix.navigation.R.string.dialog_title_save_tour))
                    .message(ooiDetailFragment.getString(com.zendelix.navigation.R.string.videocreation_askforvideo))
                    .positiveButton(ooiDetailFragment.getString(com.zendelix.navigation.R.string.videocreation_make_video_text))
                    .negativeButton(ooiDetailFragment.getString(com.zendelix.navigation.R.string.videocreation_videooption_reject));

                ooiDetailFragment.showDialog(askForVideoBuilder.build(), CONVERTED_TRACK_TO_ROUTE.name());
                break;
            }

            // Pro access is confirmed first; toggleOnMyMap then adds or removes the item, or opens
            // the My Map help page when access is denied.
            case TOGGLE_ON_MY_MAP:
                AnalyticsFacade.trackButton("myMap", ooiDetailed.getType());
                ActionDialogs.confirmWithProAccess(ooiDetailFragment, result -> toggleOnMyMap(context, ooiDetailed, ooiDetailFragment, result));
                break;

            // These social-group and team-activity requests are fire-and-forget: a null listener
            // means the result is neither shown nor followed by a sync here.
            case LEAVE_SOCIAL_GROUP:
                RepositoryManager.instance(context).getSocialGroups().leave(ooiDetailed.getId()).async((ResultListener) null);
                break;

            case JOIN_SOCIAL_GROUP:
                RepositoryManager.instance(context).getSocialGroups().join(ooiDetailed.getId()).async((ResultListener) null);
                break;

            case ACCEPT_SOCIAL_GROUP_INVITATION:
                RepositoryManager.instance(context).getSocialGroups().accept(ooiDetailed.getId()).async((ResultListener) null);
                break;

            case REJECT_SOCIAL_GROUP_INVITATION:
                RepositoryManager.instance(context).getSocialGroups().reject(ooiDetailed.getId()).async((ResultListener) null);
                break;

            case REQUEST_SOCIAL_GROUP_JOIN:
                RepositoryManager.instance(context).getSocialGroups().request(ooiDetailed.getId()).async((ResultListener) null);
                break;

            case LEAVE_TEAM_ACTIVITY:
                RepositoryManager.instance(context).getTeamActivities().leave(ooiDetailed.getId()).async((ResultListener) null);
                break;

            case JOIN_TEAM_ACTIVITY:
                RepositoryManager.instance(context).getTeamActivities().join(ooiDetailed.getId()).async((ResultListener) null);
                break;

            case ACCEPT_TEAM_ACTIVITY_INVITATION:
                RepositoryManager.instance(context).getTeamActivities().accept(ooiDetailed.getId()).async((ResultListener) null);
                break;

            case REJECT_TEAM_ACTIVITY_INVITATION:
                RepositoryManager.instance(context).getTeamActivities().reject(ooiDetailed.getId()).async((ResultListener) null);
                break;

            case REQUEST_TEAM_ACTIVITY_JOIN:
                RepositoryManager.instance(context).getTeamActivities().request(ooiDetailed.getId()).async((ResultListener) null);
                break;

            // Only asks for confirmation; CANCEL_TEAM_ACTIVITY performs the cancellation.
            case REQUEST_CANCEL_TEAM_ACTIVITY: {
                AlertDialogBuilder cancelTourBuilder = AlertDialogBuilder.builder()
                    .message(context.getString(com.zendelix.navigation.R.string.teamActivityCancelTeamActivityAlertMessage))
                    .positiveButton(context.getString(com.zendelix.navigation.R.string.teamActivity_cancelTour))
                    .negativeButton(context.getString(com.zendelix.navigation.R.string.cancel))
                    .cancelable(true);

                ooiDetailFragment.showDialog(cancelTourBuilder.build(), REQUEST_CANCEL_TEAM_ACTIVITY.name());
                break;
            }

            // After the cancel request, onTeamActivityCanceled resyncs team activities and
            // refreshes the screen whatever the result.
            case CANCEL_TEAM_ACTIVITY:
                RepositoryManager.instance(context).getTeamActivities().cancel((TeamActivity) ooiDetailed)
                    .async(result -> onTeamActivityCanceled(context, ooiDetailFragment, result));
                break;

            // The inquiry URL comes from the SDK and is shown in ProBenefitsFragment, the same
            // fallback screen openUrl uses.
            case OPEN_INQUIRE: {
                final String url = new OAX(context).projectX().inquireUrl(ooiDetailed);
                ooiDetailFragment.getNavigator().openFragment(ProBenefitsFragment.newInstance(url), null);
                break;
            }

            // The images are collected again here, so a list that has emptied since availability
            // was checked does nothing.
            case OPEN_GALLERY: {
                List<Image> images = ProfileImageCollector.collectImages(ooiDetailed);
                // A single image opens the gallery directly; two or more open a list of images
                // first.
                if (images.size() == 1) {
                    AppFragment galleryDialog = GalleryFragments.newInstance(images);
                    ooiDetailFragment.getNavigator().openFragment(galleryDialog, sharedViews);
                } else if (!images.isEmpty()) {
                    AppFragment listDialog = ContentListFactory.createList(com.zendelix.navigation.R.string.gallery, SnippetListFragment.newBuilder()
                        .setMode(4)
                        .setImageList(images)
                        .setFooterActionEnabled(false));
                    ooiDetailFragment.getNavigator().openFragment(listDialog, sharedViews);
                }
                break;
            }

            // Knowledge pages get the description dialog with its boolean set to true; all other
            // types get false.
            case OPEN_DESCRIPTION:
                ooiDetailFragment.showDialog(DescriptionFragmentFactory.newInstance(context, ooiDetailed, ooiDetailed.getType() == OoiType.KNOWLEDGE_PAGE),
                    OPEN_DESCRIPTION.name());
                break;

            // The submodule branches below hand the fragment a new module instance; most read the
            // content from the hosting fragment rather than taking it as an argument.
            case OPEN_DETAILS:
                ooiDetailFragment.showSubmodule(DetailsFragments.newInstance());
                break;

            case OPEN_ROADBOOK:
                ooiDetailFragment.showSubmodule(RoadbookFragments.newInstance());
                break;

            case OPEN_GETTING_THERE_MODULE:
                ooiDetailFragment.showSubmodule(GettingThereFragments.newInstance());
                break;

            case OPEN_CLASSIFIED_POI_DESCRIPTION:
                ooiDetailFragment.showSubmodule(ClassifiedPoiFragments.newInstance());
                break;

            case OPEN_CURRENT_RISKS:
                ooiDetailFragment.showSubmodule(CurrentRisksFragments.newInstance());
                break;

            case OPEN_CURRENT_WEATHER:
                ooiDetailFragment.showSubmodule(CurrentWeatherFragments.newInstance());
                break;

            // Authors and publishers are resolved here and passed in, unlike the other submodules.
            case OPEN_LITERATURE:
                ooiDetailFragment.showSubmodule(LiteratureFragments.newInstance(context,
                    ProfileImageCollector.getLiteratureAuthors(ooiDetailed),
                    ProfileImageCollector.getLiteraturePublishers(ooiDetailed)));
                break;

            case OPEN_REVIEWS:
                ooiDetailFragment.showSubmodule(CommentsAndTasksFragment
                    .fromSnippet(CommentsAndTasksFragment.ModuleType.REVIEWS, ooiDetailed));
                break;

            case OPEN_QUESTIONS:
                ooiDetailFragment.showSubmodule(CommentsAndTasksFragment
                    .fromSnippet(CommentsAndTasksFragment.ModuleType.QUESTIONS, ooiDetailed));
                break;

            case OPEN_STATISTICS:
                ooiDetailFragment.showSubmodule(StatisticsFragments.newInstance(ooiDetailed.getId()));
                break;

            // The shop URL is forced to an http(s) form before the intent is built; a null intent
            // means nothing is opened.
            case OPEN_SHOP_URL: {
                String shopUrl = ((Literature) ooiDetailed).getShopUrl();
                AnalyticsFacade.trackProperty(ooiDetailed.getCategory().getTitle(), shopUrl);
                // requireContext would throw on a detached fragment, but the guard at the top of
                // perform has already ruled that out.
                Intent intent = IntentFactory.createUrlIntent(ooiDetailFragment.requireContext(), UrlUtils.ensureHttpUrl(shopUrl));
                if (intent != null) {
                    ooiDetailFragment.startActivity(intent);
                }

                break;
            }

            // Stages open as a submodule list, while most other id lists below open as separate
            // fragments through the navigator.
            case OPEN_STAGES:
                ooiDetailFragment.showSubmodule(ContentListFactory.createList(com.zendelix.navigation.R.string.stages, SnippetListFragment
                    .newBuilder().setSnippetIdList(ProfileImageCollector.getStages(ooiDetailed))));
                break;

            // Part-of stages and parent stages are merged into one list before deciding how to
            // show them.
            case OPEN_PART_OF_STAGES: {
                List<String> stageIds = ProfileImageCollector.getPartOfStages(ooiDetailed);
                // addAll appends to the list returned by getPartOfStages.
                stageIds.addAll(ProfileImageCollector.getParentStages(ooiDetailed));
                // More than one id shows a list; exactly one opens that stage's detail screen
                // directly.
                if (stageIds.size() > 1) {
                    AppFragment stageListDialog = ContentListFragmentFactory.FACTORY.create(ooiDetailFragment
                        .getString(com.zendelix.navigation.R.string.stages), SnippetListFragment.newBuilder().setSnippetIdList(stageIds));
                    ooiDetailFragment.getNavigator().openFragment(stageListDialog, null);
                } else {
                    // The single stage is opened with the current content's type, not a type read
                    // from the stage itself.
                    AppFragment detailDialog = OoiDetailFragment.fromType(stageIds.get(0), ooiDetailed.getType());
                    ooiDetailFragment.getNavigator().openFragment(detailDialog, null);
                }
                break;
            }

            case OPEN_OOIS: {
                AppFragment relatedOoisDialog = ContentListFragmentFactory.FACTORY.create(ooiDetailFragment
                    .getString(com.zendelix.navigation.R.string.related_content), SnippetListFragment
                    .newBuilder().setSnippetIdList(ProfileImageCollector.getRelatedOois(ooiDetailed)));
                ooiDetailFragment.getNavigator().openFragment(relatedOoisDialog, null);
                break;
            }

            // The facility is re-checked here even though availability already required one with
            // responsible persons.
            case OPEN_RESPONSIBLES: {
                Facility facility = ooiDetailed.getType() == OoiType.FACILITY ? (Facility) ooiDetailed : null;
                if (null != facility) {
                    List<UserSnippet> responsiblePersons = facility.getResponsiblePersons();
                    if (!responsiblePersons.isEmpty()) {
                        AppFragment responsiblesDialog = ContentListFragmentFactory.FACTORY.create(
                            ooiDetailFragment.getString(com.zendelix.navigation.R.string.responsiblePersons),
                            false,
                            new ContentListFragmentFactory.ViewType[] { ContentListFragmentFactory.ViewType.LIST },
                            SnippetListFragment.newBuilder().setSnippetIdList(CollectionUtils.asIdList(responsiblePersons)),
                            0);
                        ooiDetailFragment.getNavigator().openFragment(responsiblesDialog, null);
                    }
                }
                break;
            }

            case OPEN_CURRENT_INFORMATION:
                ooiDetailFragment.showSubmodule(CurrentInformationFragments.newInstance());
                break;

            case OPEN_SKIPASSES:
                ooiDetailFragment.showSubmodule(SkipassFragments.newInstance(context));
                break;

            // Each list branch below builds a snippet list from ids returned by
            // ProfileImageCollector, under its own title string.
            case OPEN_REST_STOPS: {
                AppFragment restStopsDialog = ContentListFragmentFactory.FACTORY.create(ooiDetailFragment
                    .getString(com.zendelix.navigation.R.string.reststops), SnippetListFragment
                    .newBuilder().setSnippetIdList(ProfileImageCollector.getRestStops(ooiDetailed)));
                ooiDetailFragment.getNavigator().openFragment(restStopsDialog, null);
                break;
            }

            // Uses the same rest-stop ids as OPEN_REST_STOPS; only the title differs.
            case OPEN_SKI_RESORT_REST_STOPS: {
                AppFragment resortRestStopsDialog = ContentListFragmentFactory.FACTORY.create(ooiDetailFragment
                    .getString(com.zendelix.navigation.R.string.skiresort_reststops), SnippetListFragment
                    .newBuilder().setSnippetIdList(ProfileImageCollector.getRestStops(ooiDetailed)));
                ooiDetailFragment.getNavigator().openFragment(resortRestStopsDialog, null);
                break;
            }

            case OPEN_SKI_LODGINGS: {
                AppFragment skiLodgingsDialog = ContentListFragmentFactory.FACTORY.create(ooiDetailFragment
                    .getString(com.zendelix.navigation.R.string.lodgings), SnippetListFragment
                    .newBuilder().setSnippetIdList(ProfileImageCollector.getSkiLodgings(ooiDetailed)));
                ooiDetailFragment.getNavigator().openFragment(skiLodgingsDialog, null);
                break;
            }

            case OPEN_TOUR_RECOMMENDATIONS: {
                AppFragment tourRecommendationsDialog = ContentListFragmentFactory.FACTORY.create(ooiDetailFragment
                    .getString(com.zendelix.navigation.R.string.poi_tourRecommendations), SnippetListFragment
                    .newBuilder().setSnippetIdList(ProfileImageCollector.getTourRecommendations(ooiDetailed)));
                ooiDetailFragment.getNavigator().openFragment(tourRecommendationsDialog, null);
                break;
            }

            case OPEN_TRANSIT_TOURS: {
                AppFragment transitToursDialog = ContentListFragmentFactory.FACTORY.create(ooiDetailFragment
                    .getString(com.zendelix.navigation.R.string.transitionsToFurtherHuts), SnippetListFragment
                    .newBuilder().setSnippetIdList(ProfileImageCollector.getTransitTours(ooiDetailed)));
                ooiDetailFragment.getNavigator().openFragment(transitToursDialog, null);
                break;
            }

            case OPEN_ACCESS_TOURS: {
                AppFragment accessToursDialog = ContentListFragmentFactory.FACTORY.create(ooiDetailFragment
                    .getString(com.zendelix.navigation.R.string.access_tours_section_title), SnippetListFragment
                    .newBuilder().setSnippetIdList(ProfileImageCollector.getAccessTours(ooiDetailed)));
                ooiDetailFragment.getNavigator().openFragment(accessToursDialog, null);
                break;
            }

            // With one report its detail screen opens straight away; any other count, zero
            // included, shows the list submodule.
            case OPEN_ACCESSIBILITY_REPORT: {
                List<String> accessibilityReportIds = ProfileImageCollector.getAccessibilityReports(ooiDetailed);
                // The report is opened with the ACCESSIBILITY_REPORT type rather than the current
                // content's type.
                if (accessibilityReportIds.size() == 1) {
                    AppFragment reportDialog = OoiDetailFragment.fromType(accessibilityReportIds.get(0), OoiType.ACCESSIBILITY_REPORT);
                    ooiDetailFragment.getNavigator().openFragment(reportDialog, null);
                } else {
                    ooiDetailFragment.showSubmodule(ContentListFactory.createList(com.zendelix.navigation.R.string.accessibility, SnippetListFragment
                        .newBuilder().setSnippetIdList(accessibilityReportIds)));
                }
                break;
            }

            case OPEN_CONTACT:
                ooiDetailFragment.showSubmodule(ContactFragments.newInstance());
                break;

            case OPEN_SKI_RESORT_CURRENT_INFORMATION:
                ooiDetailFragment.showSubmodule(SkiResortInformationFragments.newInstance());
                break;

            // Availability made sure meta, author and author id are set before this branch can be
            // chosen.
            case OPEN_AUTHOR:
                ooiDetailFragment.getNavigator().openFragment(UserProfileFragment.newInstance(ooiDetailed.getMeta().getAuthor()), sharedViews);
                break;

            // Meta and source are checked again before navigating, so a stale action does nothing
            // instead of failing.
            case OPEN_SOURCE: {
                Source source = ooiDetailed.getMeta() != null ? ooiDetailed.getMeta().getSource() : null;
                if (source != null && source.getId() != null) {
                    ooiDetailFragment.getNavigator().openFragment(OoiDetailFragment.fromSource(source), sharedViews);
                }
                break;
            }

            case OPEN_ALL_DATES:
                ooiDetailFragment.showSubmodule(AllDatesFragments.newInstance(context));
                break;

            case OPEN_POI_RECOMMENDATIONS: {
                AppFragment poiRecommendationsDialog = ContentListFragmentFactory.FACTORY.create(ooiDetailFragment
                    .getString(com.zendelix.navigation.R.string.nearby), SnippetListFragment
                    .newBuilder().setSnippetIdList(ProfileImageCollector.getPoiRecommendations(ooiDetailed)));
                ooiDetailFragment.getNavigator().openFragment(poiRecommendationsDialog, null);
                break;
            }

            // Pro access is confirmed first, then checkOfflineDownload chooses between remove,
            // download or an error toast.
            case REQUEST_DOWNLOAD: {
                AnalyticsFacade.trackButton("download", ooiDetailed.getType());
                // The shared views are copied into a local that the lambda captures.
                List<androidx.core.util.Pair<View, String>> views = sharedViews;
                ActionDialogs.confirmWithProAccess(ooiDetailFragment, result -> checkOfflineDownload(ooiDetailFragment, context, ooiDetailed, views, result));
                break;
            }

            // Both download branches start SaveOfflineService with the content id;
            // should_save_media is true here and false for DOWNLOAD_WITHOUT_IMAGES.
            case DOWNLOAD: {
                Intent downloadService = new Intent(activity, SaveOfflineService.class);
                downloadService.putExtra("ooi_id", ooiDetailed.getId());
                downloadService.putExtra("should_save_media", true);
                activity.startService(downloadService);
                ooiDetailFragment.startActivity(IntentFactory.saveOfflineProgressIntent(context));
                break;
            }

            // Same as DOWNLOAD but without media, and again the save-progress screen opens right
            // after the service is started.
            case DOWNLOAD_WITHOUT_IMAGES: {
                Intent downloadServiceWithoutImages = new Intent(activity, SaveOfflineService.class);
                downloadServiceWithoutImages.putExtra("ooi_id", ooiDetailed.getId());
                downloadServiceWithoutImages.putExtra("should_save_media", false);
                activity.startService(downloadServiceWithoutImages);
                ooiDetailFragment.startActivity(IntentFactory.saveOfflineProgressIntent(context));
                break;
            }

            // Offline data is removed by region name; content not found in any region gives null
            // and nothing is removed.
            case REMOVE_DOWNLOAD: {
                String region = OfflineMapsLiveData.findRegionName(context, ooiDetailed.getId());
                if (region != null) {
                    OfflineMapManager.removeMaps(context, CollectionUtils.wrap(region));
                }
                break;
            }

            // 3D flight needs a network: offline gives a long toast and stops.
            case FLIGHT_3D:
                AnalyticsFacade.trackButton("flight3D", ooiDetailed.getType());
                if (!ConnectivityUtils.isNetworkAvailable(context)) {
                    Toast.makeText(context, com.zendelix.navigation.R.string.alert_3dflight_failedOffline, Toast.LENGTH_LONG).show();
                } else {
                    // Destination apps open the flight screen directly; other builds first confirm
                    // pro access and fall back to the 3D help page in startFlight3d.
                    if (ooiDetailFragment.requireContext().getResources().getBoolean(com.zendelix.navigation.R.bool.destination_app__enabled)) {
                        ooiDetailFragment.getNavigator().openFragment(Flight3dFragmentFactory.newInstance(ooiDetailed.getId(), ooiDetailed.getTitle()),
                            null);
                    } else {
                        ActionDialogs.confirmWithProAccess(ooiDetailFragment, result -> startFlight3d(ooiDetailFragment, ooiDetailed, result));
                    }
                }
                break;

            // Pro access is confirmed first; startFlightVideoCreation then shows a help page, the
            // video screen or the paywall.
            case FLIGHT_VIDEO_CREATION:
                AnalyticsFacade.trackButton("makeVideo", ooiDetailed.getType());
                ActionDialogs.confirmWithProAccess(ooiDetailFragment, result -> startFlightVideoCreation(context, ooiDetailFragment, ooiDetailed, result));
                break;

            // Only the confirmation dialog is shown here, tagged PUBLISH_TRACK.
            case PUBLISH_TRACK: {
                AnalyticsFacade.trackButton("publish", ooiDetailed.getType());
                AlertDialogBuilder publishTrackBuilder = AlertDialogBuilder.builder()
                    .title(ooiDetailFragment.getString(com.zendelix.navigation.R.string.publish_track_modal_title))
                    .message(ooiDetailFragment.getString(com.zendelix.navigation.R.string.publish_track_modal_text))
                    .positiveButton(ooiDetailFragment.getString(com.zendelix.navigation.R.string.ok))
                    .negativeButton(ooiDetailFragment.getString(com.zendelix.navigation.R.string.cancel));

                ooiDetailFragment.showDialog(publishTrackBuilder.build(), PUBLISH_TRACK.name());
                break;
            }

            // The organization branches below query content by organization id rather than passing
            // an id list; tours, lodgings, huts and POIs open as fragments, while lists,
            // conditions and authors open as submodules.
            case OPEN_ORGANIZATION_TOURS: {
                final AppFragment tourListDialog = ContentListFragmentFactory.FACTORY.create(ooiDetailFragment
                    .getString(com.zendelix.navigation.R.string.tours), SnippetListFragment
                    .newBuilder().setContentQuery(ToursContentQuery.builder().organizationId(ooiDetailed.getId()).build()));
                ooiDetailFragment.getNavigator().openFragment(tourListDialog, null);
                break;
            }

            case OPEN_ORGANIZATION_LISTS:
                ooiDetailFragment.showSubmodule(ContentListFactory.createList(com.zendelix.navigation.R.string.lists, SnippetListFragment
                    .newBuilder().setContentQuery(BasketsContentQuery.builder().organizationId(ooiDetailed.getId()).build())));
                break;

            case OPEN_ORGANIZATION_CONDITIONS:
                ooiDetailFragment.showSubmodule(ContentListFactory.createList(com.zendelix.navigation.R.string.currentConditions, SnippetListFragment
                    .newBuilder().setContentQuery(ConditionsContentQuery.builder().organizationId(ooiDetailed.getId()).build())));
                break;

            case OPEN_AUTHORS:
                ooiDetailFragment.showSubmodule(ContentListFactory.createList(com.zendelix.navigation.R.string.authors, SnippetListFragment
                    .newBuilder().setContentQuery(AuthorsContentQuery.builder().organizationId(ooiDetailed.getId()).build())));
                break;

            case OPEN_LODGINGS: {
                final AppFragment lodgingsDialog = ContentListFragmentFactory.FACTORY.create(ooiDetailFragment
                    .getString(com.zendelix.navigation.R.string.lodgings), SnippetListFragment
                    .newBuilder().setContentQuery(LodgingsContentQuery.builder().organizationId(ooiDetailed.getId()).build()));
                ooiDetailFragment.getNavigator().openFragment(lodgingsDialog, null);
                break;
            }

            case OPEN_HUTS: {
                final AppFragment hutsDialog = ContentListFragmentFactory.FACTORY.create(ooiDetailFragment
                    .getString(com.zendelix.navigation.R.string.huts), SnippetListFragment
                    .newBuilder().setContentQuery(HutsContentQuery.builder().organizationId(ooiDetailed.getId()).build()));
                ooiDetailFragment.getNavigator().openFragment(hutsDialog, null);
                break;
            }

            case OPEN_POIS: {
                final AppFragment poisDialog = ContentListFragmentFactory.FACTORY.create(ooiDetailFragment
                    .getString(com.zendelix.navigation.R.string.sights), SnippetListFragment
                    .newBuilder().setContentQuery(PoisContentQuery.builder().organizationId(ooiDetailed.getId()).build()));
                ooiDetailFragment.getNavigator().openFragment(poisDialog, null);
                break;
            }

            case OPEN_OPENING_HOURS:
                ooiDetailFragment.showSubmodule(OpeningHoursFragments.newInstance());
                break;

            // Conditions are loaded through a related-content query of type CONDITIONS for this
            // item's id.
            case OPEN_CONDITIONS:
                ooiDetailFragment.showSubmodule(ContentListFactory.createList(com.zendelix.navigation.R.string.currentConditions, SnippetListFragment
                    .newBuilder().setRelatedQuery(RelatedQuery.builder().id(ooiDetailed.getId()).type(RelatedQuery.Type.CONDITIONS).build())));
                break;

            // The booking info is read again here; availability ensured its first value is
            // non-empty when the action was offered.
            case OPEN_BOOKING: {
                androidx.core.util.Pair<String, String> bookingPair = ProfileImageCollector.getBookingInfo(ooiDetailed);
                openUrl(ooiDetailFragment, bookingPair.first);
                break;
            }

            // The website is looked up with the same false flag the availability check uses, so
            // both see the same URL.
            case OPEN_WEBSITE: {
                String website = ProfileImageCollector.getWebsite(ooiDetailed, false);
                if (website != null) {
                    openUrl(ooiDetailFragment, website);
                }
                break;
            }

            // Mirrors the availability rule: only an EVENT with registration info yields a ticket
            // URL.
            case OPEN_TICKET_URL: {
                String ticketUrl = null;
                if (ooiDetailed.getType() == OoiType.EVENT) {
                    Event event = (Event) ooiDetailed;
                    if (event.getRegistrationInfo() != null) {
                        ticketUrl = event.getRegistrationInfo().getTicketUrl();
                    }
                }

                if (ticketUrl != null) {
                    openUrl(ooiDetailFragment, ticketUrl);
                }

                break;
            }

            // Starts a directions intent to the content's point, which availability required to be
            // non-null.
            case PLAN_A_ROUTE:
                ooiDetailFragment.startActivity(IntentFactory.createDirectionsIntent(context, ooiDetailed.getPoint()));
                break;

            // The analytics event is sent even if a getting-there dialog is already shown; only
            // opening a second dialog is skipped.
            case OPEN_GETTING_THERE_DIALOG:
                AnalyticsFacade.trackButton("gettingThere", ooiDetailed.getType());
                if (!GettingThereFragments.isDialogShown(ooiDetailFragment, TAG_GETTING_THERE_DIALOG)) {
                    GettingThereFragments.showDialog(ooiDetailFragment, ooiDetailed);
                }

                break;

            // Facility documents are shown as menu pages; a non-FACILITY gives an empty list and
            // nothing happens.
            case OPEN_FACILITY_DOCUMENTS: {
                // The explicit type argument keeps both branches of the conditional typed as
                // List<Document>.
                List<Document> documents = ooiDetailed.getType() == OoiType.FACILITY ? ((Facility) ooiDetailed).getDocuments() : Collections.<Document>emptyList();
                if (!documents.isEmpty()) {
                    List<Bundle> pages = new ArrayList<>();
                    for (Document document : documents) {
                        String docUrl = document.getUrl();
                        // Documents without a URL get no page, so the page count can be lower than
                        // the document count.
                        if (docUrl != null && !docUrl.isEmpty()) {
                            Bundle args = new Bundle();
                            BundleUtils.put(args, "argument_document", document);
                            // A document without a title is labelled with a localized text filled
                            // with its id.
                            Bundle page = MenuListFragment.createItem(
                                document.getTitle() != null ? document.getTitle() : LocalizedText.create(context, com.zendelix.navigation.R.string.document_value).arg(document.getId()).build(),
                                null,
                                DocumentFragment.class,
                                args,
                                false);
                            pages.add(page);
                        }
                    }

                    // More than one page opens a menu to choose from; exactly one page is opened
                    // directly; zero pages does nothing.
                    if (pages.size() > 1) {
                        ooiDetailFragment.getNavigator().openFragment(MenuListFragment.newInstance(ooiDetailFragment.getString(com.zendelix.navigation.R.string.document), pages), null);
                    } else if (pages.size() == 1) {
                        Bundle page = pages.get(0);
                        MenuListFragment.open(ooiDetailFragment.getNavigator(), page);
                    }
                }
                break;
            }

            case OPEN_SIGNPOST_DETAILS:
                ooiDetailFragment.showSubmodule(SignpostFragments.newInstance(ooiDetailed));
                break;

            // Adding a condition needs login; onNewCondition opens the condition editor or, when
            // not logged in, the user's lists.
            case NEW_CONDITION:
                AnalyticsFacade.trackButton("condition", ooiDetailed.getType());
                ActionDialogs.requireLogin(ooiDetailFragment, result -> onNewCondition(ooiDetailFragment, ooiDetailed, result));
                break;

            // Reviews and questions share one callback, which picks the editor type from which
            // constant this is.
            case NEW_REVIEW:
            case NEW_QUESTION:
                ActionDialogs.requireLogin(ooiDetailFragment, result -> onNewReviewOrQuestion(ooiDetailFragment, ooiDetailed, result));
                break;

            // Tasks and inspections open the contribution editor with no existing entry and this
            // content as the related item.
            case NEW_TASK:
                AnalyticsFacade.trackButton("createTask", ooiDetailed.getType());
                ooiDetailFragment.getNavigator().openFragment(
                    ContributionEditorFragment.newInstance(null, ContributionEditorFragment.Type.TASK, AddressBuilderKt.asRelatedOoi(ooiDetailed)), null);
                break;

            case NEW_INSPECTION:
                ooiDetailFragment.getNavigator().openFragment(
                    ContributionEditorFragment.newInstance(null, ContributionEditorFragment.Type.INSPECTION, AddressBuilderKt.asRelatedOoi(ooiDetailed)), null);
                break;

            // Navigation and template use share one flow: login, then the map is zoomed and the
            // track recorder opened in the mode matching this constant.
            case START_NAVIGATION:
            case USE_AS_TEMPLATE: {
                String pendingName = navigationName;
                ActionDialogs.requireLogin(ooiDetailFragment, result -> confirmNavigationStart(ooiDetailFragment, ooiDetailed, pendingName, result));
                break;
            }

            // The resume intent names this track; the toast confirms it and the screen is
            // refreshed so the new recording state shows.
            case RESUME_RECORDING:
                context.startService(TrackRecorderService.Companion.createResumeIntent(context, ooiDetailed.getId()));
                Toast.makeText(ooiDetailFragment.getContext(), com.zendelix.navigation.R.string.track_resume_notification,
                    Toast.LENGTH_SHORT).show();
                ooiDetailFragment.refreshAllContent();
                break;

            // Only forwards to the fragment, which carries out the send as part of syncing the
            // current item.
            case CONNECTED_ACCOUNTS_SEND_ROUTE:
                AnalyticsFacade.trackButton("sendToConnectedAccounts", ooiDetailed.getType());
                ooiDetailFragment.syncCurrentOoi();
                break;

            // The type check is repeated here so a stale entry on another type does nothing.
            case EXPORT_GPX:
                AnalyticsFacade.trackButton("exportGPX", ooiDetailed.getType());
                if (ooiDetailed.getType() == OoiType.TOUR || ooiDetailed.getType() == OoiType.TRACK || ooiDetailed.getType() == OoiType.POI) {
                    // Offline export is refused with an informational dialog tagged EXPORT_GPX.
                    if (!ConnectivityUtils.isNetworkAvailable(context)) {
                        AlertDialogBuilder alertDialogBuilder = AlertDialogBuilder.builder()
                            .message(context.getString(com.zendelix.navigation.R.string.alert_gpx_export_failed_offline))
                            .positiveButton(context.getString(com.zendelix.navigation.R.string.ok));

                        ooiDetailFragment.showDialog(alertDialogBuilder.build(), EXPORT_GPX.name());
                    } else {
                        // Branded community builds require login before the export dialog; other
                        // builds show it right away.
                        boolean isBrandedCommunity = ooiDetailFragment.getResources().getBoolean(com.zendelix.navigation.R.bool.community__branded_community);
                        if (!isBrandedCommunity) {
                            ooiDetailFragment.showDialog(GpxExportDialog.newInstance(ooiDetailed), EXPORT_GPX.name());
                        } else {
                            ActionDialogs.requireLogin(ooiDetailFragment, result -> exportGpxAfterLogin(ooiDetailFragment, ooiDetailed, result));
                        }
                    }
                }
                break;

            // The copy screen gets the raw ooiLink argument, which may be null, not the fallback
            // navigationName.
            case COPY_ROUTE:
                AnalyticsFacade.trackButton("copyRoute", ooiDetailed.getType());
                ooiDetailFragment.getNavigator().openFragment(
                    MidaLorModuleFragment.withTemplate(ooiDetailed.getId(),
                        ooiLink),
                    null);
                break;

            // Opens the team activity editor with this tour as its target.
            case CREATE_TEAM_ACTIVITY:
                AnalyticsFacade.trackButton("jointTrip", ooiDetailed.getType());
                ooiDetailFragment.getNavigator().openFragment(TeamActivityFragmentFactory.newInstance(ooiDetailed.getId()), null);
                break;

            // Publishing dispatches on the content type: tours get a PUBLISHED workflow, social
            // groups get the PUBLIC state; other types do nothing.
            case SET_PUBLIC:
                switch (ooiDetailed.getType()) {
                    // The tour's meta is rebuilt with the new workflow; onTourPublishedListener
                    // then also publishes images on a first publication.
                    case TOUR: {
                        Tour tour = (Tour) ooiDetailed;
                        BaseRequest<Tour> publishTourRequest = RepositoryManager.instance(context).getTours()
                            .tryUpdate(tour.newBuilder()
                                .meta(tour.getMeta().newBuilder().workflow(Meta.WorkflowState.PUBLISHED).build()).build());
                        if (publishTourRequest != null) {
                            publishTourRequest.async(onTourPublishedListener(ooiDetailFragment));
                        }
                        break;
                    }
                    // The group is saved with GroupState.PUBLIC, and socialGroupPublicListener
                    // navigates back twice and resyncs groups.
                    case SOCIAL_GROUP: {
                        SocialGroup socialGroup = (SocialGroup) ooiDetailed;
                        BaseRequest<SocialGroup> publicGroupRequest = RepositoryManager.instance(context).getSocialGroups()
                            .tryUpdate(socialGroup.newBuilder().groupState(GroupState.PUBLIC).build());
                        if (publicGroupRequest != null) {
                            publicGroupRequest.async(socialGroupPublicListener(ooiDetailFragment));
                        }
                        break;
                    }
                    default:
                        break;
                }
                break;

            // Bookmarking needs login; bookmark then opens the basket selection for this single
            // id.
            case BOOKMARK:
                AnalyticsFacade.trackButton("bookmark", ooiDetailed.getType());
                ActionDialogs.requireLogin(ooiDetailFragment, result -> bookmark(ooiDetailFragment, ooiDetailed, result));
                break;

            // The signup result goes to challengeSignupListener, which toasts and resyncs only on
            // success and while the fragment still exists.
            case CHALLENGE_SIGNUP:
                RepositoryManager.instance(context).getChallenges()
                    .signup((Challenge) ooiDetailed)
                    .async(challengeSignupListener(ooiDetailFragment, ooiDetailed));
                break;

            // After leaving, onChallengeLeft resyncs challenges and refreshes the screen whatever
            // the result.
            case CHALLENGE_LEAVE:
                RepositoryManager.instance(context).getChallenges().leave((Challenge) ooiDetailed)
                    .async(result -> onChallengeLeft(ooiDetailed, context, ooiDetailFragment, result));
                break;

            // Only asks for confirmation; CHALLENGE_LEAVE does the leaving.
            case REQUEST_CHALLENGE_LEAVE: {
                AlertDialogBuilder leaveChallengeBuilder = AlertDialogBuilder.builder()
                    .message(context.getResources().getString(com.zendelix.navigation.R.string.challenges_leavechallenge_alert_message))
                    .positiveButton(context.getResources().getString(com.zendelix.navigation.R.string.challenges_leavechallenge))
                    .negativeButton(ooiDetailFragment.getString(com.zendelix.navigation.R.string.cancel));

                ooiDetailFragment.showDialog(leaveChallengeBuilder.build(), REQUEST_CHALLENGE_LEAVE.name());
                break;
            }

            case OPEN_RELATED_TRACKS:
                ooiDetailFragment.showSubmodule(ChallengeTracksFragment.newInstance(ooiDetailed.getId()));
                break;

            case OPEN_CHALLENGES_LEADERBOARD:
                ooiDetailFragment.showSubmodule(new ChallengeFragment().newBuilder().challengeId(ooiDetailed.getId()).build());
                break;

            // Opens the first sponsoring organization, if the challenge has any.
            case OPEN_ORGANIZATION:
                if (ooiDetailed instanceof Challenge) {
                    Challenge challenge = (Challenge) ooiDetailed;
                    // Only the first sponsor is used; its title and primary image id are passed
                    // along for the detail screen.
                    if (challenge.getSponsoredBy() != null && !challenge.getSponsoredBy().isEmpty()) {
                        String orgId = challenge.getSponsoredBy().get(0).getId();
                        String orgTitle = challenge.getSponsoredBy().get(0).getTitle();
                        String orgImage = challenge.getSponsoredBy().get(0).getPrimaryImage().getId();
                        AppFragment orgDialog = OoiDetailFragment.fromOptions(orgId, orgTitle, OoiType.ORGANIZATION, orgImage, null, null);
                        ooiDetailFragment.getNavigator().openFragment(orgDialog, sharedViews);
                    }
                }

                break;

            // Check-in uses the last known location; with none available nothing is sent and no
            // message appears.
            case CHALLENGE_POI_CHECK_IN: {
                // The device location is converted to the SDK's location type before the check-in
                // request.
                Location location = LastLocationProvider.getLastLocation(context);
                if (location != null) {
                    PoiCheckIns.Companion.getInstance(context)
                        .checkIn(LocationKt.toApiLocation(location))
                        .async(challengeCheckInListener(ooiDetailFragment, ooiDetailed));
                }

                break;
            }

            // The challenge terms are HTML and are turned into plain text for the dialog message;
            // availability required the terms to be present.
            case REQUEST_CHALLENGE_SIGNUP: {
                AlertDialogBuilder signUpBuilder = AlertDialogBuilder.builder()
                    .message(HtmlUtils.fromHtml(ooiDetailed.getTexts().getTerms()).toString())
                    .positiveButton(context.getResources().getString(com.zendelix.navigation.R.string.challenge_acceptTermsSignUp))
                    .negativeButton(ooiDetailFragment.getString(com.zendelix.navigation.R.string.cancel));

                ooiDetailFragment.showDialog(signUpBuilder.build(), REQUEST_CHALLENGE_SIGNUP.name());
                break;
            }

            // The prize URL goes through openUrl, which falls back to an in-app screen if no
            // intent can be built.
            case OPEN_CHALLENGES_REWARDS: {
                String buttonUrl = ((Challenge) ooiDetailed).getPrizeButtonUrl();
                openUrl(ooiDetailFragment, buttonUrl);
                break;
            }

            // The participant list gets the owner flag so it can offer owner-only controls.
            case OPEN_SOCIAL_GROUPS_PARTICIPANTS:
                ooiDetailFragment.getNavigator().openFragment(GroupParticipantsFactory.newInstance(ooiDetailed.getId(),
                    SocialGroupPermissions.isOwner((SocialGroup) ooiDetailed, context)), null);
                break;

            // Availability required the target content, so its id and type can be read directly.
            case OPEN_TEAM_ACTIVITY_RELATED_OOI: {
                RelatedOoi relatedOoi = ((TeamActivity) ooiDetailed).getTargetContent();
                AppFragment relatedDetailDialog = OoiDetailFragment.fromType(relatedOoi.getId(), relatedOoi.getType());
                ooiDetailFragment.getNavigator().openFragment(relatedDetailDialog, null);
                break;
            }

            // The author id of this activity is passed alongside its id, with the boolean set to
            // true.
            case ADD_TEAM_ACTIVITY_PARTICIPANTS:
                ooiDetailFragment.getNavigator().openFragment(TeamActivityParticipantsFactory.newInstance(ooiDetailed.getId(), ooiDetailed.getMeta().getAuthor().getId(), true), null);
                break;

            case OPEN_HOMEPAGE:
                openUrl(ooiDetailFragment, AddressBuilderKt.getHomepage(ooiDetailed));
                break;

            // A null phone value means no dial intent is started.
            case CALL_PHONE: {
                String phoneUrl = AddressBuilderKt.getPhone(ooiDetailed);
                if (phoneUrl != null) {
                    ooiDetailFragment.startActivity(IntentFactory.createDialIntent(phoneUrl));
                }
                break;
            }

            // Followers and following open the same module for the organization, distinguished
            // only by the tag string.
            case OPEN_FOLLOWERS: {
                Organization organization = ooiDetailed.getType() == OoiType.ORGANIZATION ? (Organization) ooiDetailed : null;
                if (organization != null) {
                    ooiDetailFragment.getNavigator().openFragment(SocialFollowingModuleFragment.createForOrganization(organization, "followers_fragment"),
                        sharedViews);
                }
                break;
            }

            case OPEN_FOLLOWING: {
                Organization organization = ooiDetailed.getType() == OoiType.ORGANIZATION ? (Organization) ooiDetailed : null;
                if (organization != null) {
                    ooiDetailFragment.getNavigator().openFragment(SocialFollowingModuleFragment.createForOrganization(organization, "following_fragment"),
                        sharedViews);
                }
                break;
            }

            // Switches the hosting fragment to its map tab; the content is not passed along.
            case OPEN_MAP:
                ooiDetailFragment.switchToMapTab();
                break;

            case OPEN_TECHNIQUE_DESCRIPTION:
                Logger2.log(this.getClass().getName(), "Missing action implementation for " + String.valueOf(this));
                break;

            case OPEN_RISK_DESCRIPTION:
                Logger2.log(this.getClass().getName(), "Missing action implementation for " + String.valueOf(this));
                break;

            // Builds and shows the overflow dialog; see showMoreMenu.
            case SHOW_MORE_MENU: {
                showMoreMenu(ooiDetailFragment, ooiDetailed);
                break;
            }

            // Both knowledge-page entries open a help page chosen by the enum value passed.
            case SHOW_KNOWLEDGE_PAGE_EXPLORERS_CHOICE:
                OoiNavigation.openPage(ooiDetailFragment, new DialogConfig.ContentRightsArgs(OoiNavigation.HelpPage.EXPLORERS_CHOICE));
                break;

            case SHOW_KNOWLEDGE_PAGE_VERIFIED_PARTNER:
                OoiNavigation.openPage(ooiDetailFragment, new DialogConfig.ContentRightsArgs(OoiNavigation.HelpPage.VERIFIED_PARTNER));
                break;

            case PRINT_OR_SEND_PDF:
            case SEND_QR_CODE:
            case OPEN_TOUR_PLANNER:
                break;

            // Dials the organization's cell phone; other content types do nothing.
            case CALL_CELL_PHONE: {
                if (ooiDetailed.getType() == OoiType.ORGANIZATION) {
                    ooiDetailFragment.startActivity(IntentFactory.createDialIntent(((Organization) ooiDetailed).getContact().getCellPhone()));
                }
                break;
            }

            case EMAIL:
                if (ooiDetailed.getType() == OoiType.ORGANIZATION) {
                    Intent emailIntent = IntentFactory.createEmailIntent(context, ((Organization) ooiDetailed).getContact().getEmail());
                    if (emailIntent != null) {
                        ooiDetailFragment.startActivity(emailIntent);
                    }
                }
                break;

            // Each social-profile branch opens the organization's URL for that network through
            // openUrl and does nothing for other types.
            case OPEN_SOCIAL_PROFILE_YOUTUBE:
                if (ooiDetailed.getType() == OoiType.ORGANIZATION) {
                    openUrl(ooiDetailFragment, ((Organization) ooiDetailed).getWebProfile().getYoutube());
                }

                break;

            case OPEN_SOCIAL_PROFILE_FACEBOOK:
                if (ooiDetailed.getType() == OoiType.ORGANIZATION) {
                    openUrl(ooiDetailFragment, ((Organization) ooiDetailed).getWebProfile().getFacebook());
                }

                break;

            case OPEN_SOCIAL_PROFILE_INSTAGRAM:
                if (ooiDetailed.getType() == OoiType.ORGANIZATION) {
                    openUrl(ooiDetailFragment, ((Organization) ooiDetailed).getWebProfile().getInstagram());
                }

                break;

            case OPEN_SOCIAL_PROFILE_TWITTER:
                if (ooiDetailed.getType() == OoiType.ORGANIZATION) {
                    openUrl(ooiDetailFragment, ((Organization) ooiDetailed).getWebProfile().getTwitter());
                }

                break;

            case OPEN_SOCIAL_PROFILE_GOOGLE:
                if (ooiDetailed.getType() == OoiType.ORGANIZATION) {
                    openUrl(ooiDetailFragment, ((Organization) ooiDetailed).getWebProfile().getGoogle());
                }

                break;

            case OPEN_SOCIAL_PROFILE_LINKED_IN:
                if (ooiDetailed.getType() == OoiType.ORGANIZATION) {
                    openUrl(ooiDetailFragment, ((Organization) ooiDetailed).getWebProfile().getLinkedIn());
                }

                break;

            case OPEN_SOCIAL_PROFILE_XING:
                if (ooiDetailed.getType() == OoiType.ORGANIZATION) {
                    openUrl(ooiDetailFragment, ((Organization) ooiDetailed).getWebProfile().getXing());
                }

                break;

            // The elevation profile dialog is tagged with the class name rather than an action
            // name.
            case EXTENDED_ELEVATION_PROFILE:
                ooiDetailFragment.showDialog(OoiElevationProfileFragment.newInstance(ooiDetailed), OoiElevationProfileFragment.class.getName());
                break;

            // Tasks reuse the comments-and-tasks module with the TASKS type.
            case OPEN_TASKS:
                ooiDetailFragment.showSubmodule(CommentsAndTasksFragment
                    .fromSnippet(CommentsAndTasksFragment.ModuleType.TASKS, ooiDetailed));
                break;

            // Constants without a branch only write a log line.
            default:
                Logger2.log(this.getClass().getName(), "Missing action implementation for " + String.valueOf(this));
                break;
        }
    }

    /**
     * Inflates the menu resource chosen for this content, keeps entries whose action is available
     * and visible after configuration, and when more than four remain, shows the entries from
     * index 3 onward in a cancelable list dialog.
     */
    public final void showMoreMenu(@NonNull OoiDetailFragment ooiDetailFragment, @NonNull OoiDetailed ooiDetailed) {
        // OoiMenus picks the menu resource from the content; the same menu ids map back to actions
        // through actionForMenuItem.
        int layout = OoiMenus.getMenuResource(ooiDetailFragment.requireContext(), ooiDetailed);
        OoiMenuBuilder menuBuilder = new OoiMenuBuilder(ooiDetailFragment.getContext());
        menuBuilder.setMenuRes(layout);
        Menu menu = menuBuilder.build();
        List<MenuItem> menuItems = new ArrayList<>();
        // The view model is scoped to the fragment; its view state decides whether the
        // connected-accounts entry may appear.
        OoiDetailViewModel2 viewModel = new ViewModelProvider(ooiDetailFragment).get(OoiDetailViewModel2.class);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            OoiAction action = actionForMenuItem(item.getItemId());
            Context context = ooiDetailFragment.requireContext();
            // Menu ids with no mapped action give null and are skipped;
            // CONNECTED_ACCOUNTS_SEND_ROUTE is kept only while the view state is SHOW.
            if ((action != CONNECTED_ACCOUNTS_SEND_ROUTE
                || viewModel.getViewState().getValue() == OoiDetailViewModel2.ViewState.SHOW)
                && action != null && action.isAvailableFor(context, ooiDetailed)) {
                OoiMenus.configureItem(context, item, ooiDetailed);
                // configureItem may hide an item, so visibility is checked after configuration,
                // not before.
                if (item.isVisible()) {
                    menuItems.add(item);
                }
            }
        }

        int size = menuItems.size();
        // Example: six kept items give size 6, the loop takes indices 3, 4 and 5, and the dialog
        // lists three entries; four or fewer kept items show no dialog.
        if (size > 4) {
            // prepare dialog items
            List<String> labels = new ArrayList<>();
            List<String> ids = new ArrayList<>();
            // Labels and ids are filled in step, so position i in the dialog items matches
            // position i in the payload of menu id strings.
            for (int i = 3; i < size; ++i) {
                labels.add(menuItems.get(i).getTitle().toString());
                ids.add(Integer.toString(menuItems.get(i).getItemId()));
            }

            // show
            AlertDialogBuilder builder = AlertDialogBuilder.builder()
                .items(labels.toArray(new String[0]))
                .payload(ids.toArray(new String[0]))
                .cancelable(true)
                .negativeButton(ooiDetailFragment.getString(com.zendelix.navigation.R.string.cancel))
                .canceledOnTouchOutside(true);
            // The dialog goes on the child fragment manager under the SHOW_MORE_MENU tag.
            builder.build().show(ooiDetailFragment.getChildFragmentManager(), SHOW_MORE_MENU.name());
        }
    }

    /**
     * True only for content whose meta exists and has the PUBLISHED workflow; null content or meta
     * counts as unpublished.
     */
    public static boolean isPublished(@Nullable OoiDetailed ooiDetailed) {
        return !(ooiDetailed == null
            || ooiDetailed.getMeta() == null
            || ooiDetailed.getMeta().getWorkflow() != Meta.WorkflowState.PUBLISHED);
    }

    /**
     * Reads the current user from UserLiveData; no user means not premium.
     */
    public final boolean isPremiumUser(@NonNull Context context) {
        final User loginUser = UserLiveData.Companion.getInstance((Application) context.getApplicationContext()).getValue();
        return null != loginUser && ActionDialogs.isPremium(loginUser);
    }

    /**
     * Ownership is decided entirely by the repository utilities for the current account.
     */
    public static boolean isOwnedContent2(@NonNull Context context, @NonNull OoiDetailed ooiDetailed) {
        return RepositoryManager.instance(context).utils().isOwnedContent(ooiDetailed);
    }

    /** Whether one of the track's images is only on this device so far (not yet on the server). */
    public static boolean hasLocalImages(@NonNull Context context, @NonNull Track track) {
        List<Image> images = track.getImages();
        if (images == null) {
            return false;
        }
        for (Image image : images) {
            if (image != null && RepositoryManager.instance(context).utils().isUnsyncedContent(image)) {
                return true;
            }
        }
        return false;
    }

    /** Whether the content was written by a user (it has an author), which others may report. */
    public static boolean isReportable(@NonNull OoiDetailed ooiDetailed) {
        return ooiDetailed.getMeta() != null && ooiDetailed.getMeta().getAuthor() != null;
    }

    /**
     * Wraps the repository check so availability rules can test for content that has not been
     * synced yet.
     */
    public static boolean isUnsyncedContent(@NonNull Context context, @NonNull OoiDetailed ooiDetailed) {
        return RepositoryManager.instance(context).utils().isUnsyncedContent(ooiDetailed);
    }

    /**
     * Content is accessible unless its meta carries premium info that denies user access; missing
     * meta or premium info counts as accessible.
     */
    public final boolean hasPremiumAccess(@NonNull OoiDetailed ooiDetailed) {
        return ooiDetailed.getMeta() == null
            || ooiDetailed.getMeta().getPremium() == null
            || ooiDetailed.getMeta().getPremium().isUserAccess();
    }

    /**
     * True when UserLiveData currently holds a user.
     */
    public final boolean hasLoggedInUser(@NonNull Context context) {
        return null != UserLiveData.Companion.getInstance((Application) context.getApplicationContext()).getValue();
    }

    /**
     * Either membership level or business level above 1 counts. Example: level 2 with business
     * level 0 gives true; level 1 with business level 1 gives false; no membership gives false.
     */
    public final boolean hasMembershipLevel(@NonNull Context context) {
        final User loginUser = UserLiveData.Companion.getInstance((Application) context.getApplicationContext()).getValue();
        return null != loginUser
            && null != loginUser.getMembership()
            && (loginUser.getMembership().getLevel() > 1 || loginUser.getMembership().getBusinessLevel() > 1);
    }

    /**
     * Pro status comes from the membership object; no user or no membership gives false.
     */
    public final boolean isProUser2(@NonNull Context context) {
        final User loginUser = UserLiveData.Companion.getInstance((Application) context.getApplicationContext()).getValue();
        return null != loginUser
            && null != loginUser.getMembership()
            && loginUser.getMembership().isProUser();
    }

    /**
     * Maps an overflow menu item id to its action, or null for ids with no action; several ids map
     * to the REQUEST_ or OPEN_ form rather than the plain one, for example download to
     * REQUEST_DOWNLOAD and plan-a-route to OPEN_GETTING_THERE_DIALOG.
     */
    @Nullable
    public static OoiAction actionForMenuItem(int menuId) {
        OoiAction action = null;
        // The R.id values are constants, which lets them serve as switch labels; an unmatched id
        // leaves action null.
        switch (menuId) {
            case R.id.ooi_menu_bookmark:
                action = BOOKMARK;
                break;
            case R.id.ooi_menu_export_gpx:
                action = EXPORT_GPX;
                break;
            case R.id.ooi_menu_connected_accounts_send_route:
                action = CONNECTED_ACCOUNTS_SEND_ROUTE;
                break;
            case R.id.ooi_menu_following:
                action = STAR_LIST;
                break;
            case R.id.ooi_menu_plan_a_route:
                action = OPEN_GETTING_THERE_DIALOG;
                break;
            case R.id.ooi_menu_copy_route:
                action = COPY_ROUTE;
                break;
            case R.id.ooi_menu_download:
                action = REQUEST_DOWNLOAD;
                break;
            case R.id.ooi_menu_rate:
                action = NEW_REVIEW;
                break;
            case R.id.ooi_create_question:
                action = NEW_QUESTION;
                break;
            case R.id.ooi_menu_condition:
                action = NEW_CONDITION;
                break;
            case R.id.ooi_menu_start_navigation:
                action = START_NAVIGATION;
                break;
            case R.id.ooi_menu_resume_recording:
                action = RESUME_RECORDING;
                break;
            case R.id.ooi_menu_use_as_template:
                action = USE_AS_TEMPLATE;
                break;
            case R.id.ooi_menu_new_task:
                action = NEW_TASK;
                break;
            case R.id.ooi_menu_new_inspection:
                action = NEW_INSPECTION;
                break;
            case R.id.ooi_menu_convert_track_to_route:
                action = REQUEST_CONVERT_TRACK_TO_ROUTE;
                break;
            case R.id.ooi_menu_convert_plan_to_route:
                action = REQUEST_CONVERT_PLAN_TO_ROUTE;
                break;
            case R.id.ooi_menu_start_3D_flight:
                action = FLIGHT_3D;
                break;
            case R.id.ooi_menu_flight_video_creation:
                action = FLIGHT_VIDEO_CREATION;
                break;
            case R.id.ooi_menu_publish:
                action = PUBLISH_TRACK;
                break;
            case R.id.ooi_menu_team_activity:
                action = CREATE_TEAM_ACTIVITY;
                break;
            case R.id.ooi_menu_add_to_my_map:
                action = TOGGLE_ON_MY_MAP;
                break;
        }

        return action;
    }

    /**
     * Requests a social-following resync only when the follow request returned true and a network
     * is available; null, false or offline results do nothing.
     */
    public static void syncFollowingAfterFollow(@NonNull Context context, @NonNull RepositoryManager manager, @Nullable Boolean result) {
        if (!(result == null
            || !result
            || !ConnectivityUtils.isNetworkAvailable(context))) {
            manager.requestSync(Repository.Type.SOCIAL_FOLLOWING);
        }
    }

    /**
     * Same rule as after following: a true result while online triggers the social-following
     * resync.
     */
    public static void syncFollowingAfterUnfollow(@NonNull Context context, @NonNull RepositoryManager manager, @Nullable Boolean result) {
        if (!(result == null
            || !result
            || !ConnectivityUtils.isNetworkAvailable(context))) {
            manager.requestSync(Repository.Type.SOCIAL_FOLLOWING);
        }
    }

    /**
     * Sends a publish update for each of the content's images that has meta and is not yet
     * published, and returns true if at least one request was sent. Example: three images, one
     * published, one without meta and one draft, send one request and return true.
     */
    public static boolean publishImages(@NonNull Context context, @NonNull OoiDetailed ooiDetailed) {
        boolean anyStateChanged = false;
        if (ooiDetailed.getImages() == null) {
            return false;
        }
        for (Image image : ooiDetailed.getImages()) {
            // Images without meta are skipped along with published ones, so only drafts with meta
            // get updated.
            if (image.getMeta() == null || image.getMeta().getWorkflow() == Meta.WorkflowState.PUBLISHED) {
                continue;
            }

            Meta.Builder metaBuilder = image.getMeta() != null ? image.getMeta().newBuilder() : Meta.builder();
            final BaseRequest<Image> updateImageRequest = RepositoryManager.instance(context).getImages()
                .tryUpdate(image.newBuilder().meta(metaBuilder.workflow(Meta.WorkflowState.PUBLISHED).build()).build());
            // A null request from tryUpdate skips the image without marking a change.
            if (updateImageRequest == null) {
                continue;
            }

            updateImageRequest.async((ResultListener<Image>) null);
            // The flag records that a request was dispatched, not that the server accepted it,
            // since the request runs asynchronously with no listener.
            anyStateChanged = true;
        }

        return anyStateChanged;
    }

    /**
     * Returns a listener that resyncs facilities after an update, or null when the fragment has no
     * context; only the application context is captured, not the fragment.
     */
    @Nullable
    public static ResultListener<Facility> facilityUpdateListener(@NonNull OoiDetailFragment ooiDetailFragment) {
        if (ooiDetailFragment.getContext() == null) {
            return null;
        }

        // The application context outlives the fragment, so the callback can still reach the
        // repository after the screen is gone.
        final Context appContext = ooiDetailFragment.getContext().getApplicationContext();
        return facility -> requestFacilitiesSync(appContext, facility);
    }

    /**
     * Returns the listener for tour conversions, or null without a context; it opens the new tour
     * in the given convert mode and resyncs tours.
     */
    @Nullable
    public static ResultListener<Tour> tourConvertListener(@NonNull OoiDetailFragment ooiDetailFragment,
        @NonNull final TourFragmentFactory.ConvertMode convertMode) {
        if (ooiDetailFragment.getContext() == null) {
            return null;
        }

        final Context appContext = ooiDetailFragment.getContext().getApplicationContext();
        // The fragment is held weakly so a pending request does not keep it alive; onTourConverted
        // checks whether it still exists before navigating.
        final WeakReference<OoiDetailFragment> weakReference = new WeakReference<>(ooiDetailFragment);
        return tour -> onTourConverted(weakReference, convertMode, appContext, tour);
    }

    /**
     * Listener for a tour that was just made public; null when the fragment has no context.
     */
    @Nullable
    public static ResultListener<Tour> onTourPublishedListener(@NonNull OoiDetailFragment ooiDetailFragment) {
        if (ooiDetailFragment.getContext() == null) {
            return null;
        }

        final Context appContext = ooiDetailFragment.getContext().getApplicationContext();
        final WeakReference<OoiDetailFragment> weakReference = new WeakReference<>(ooiDetailFragment);
        return tour -> onTourPublished(appContext, weakReference, tour);
    }

    /**
     * Listener for star and unstar requests; onStarredBasketChanged refreshes the fragment and
     * resyncs only on a true result.
     */
    @Nullable
    public static ResultListener<Boolean> starredBasketListener(@NonNull OoiDetailFragment ooiDetailFragment, @NonNull OoiDetailed basket) {
        if (ooiDetailFragment.getContext() == null) {
            return null;
        }

        final Context appContext = ooiDetailFragment.getContext().getApplicationContext();
        final WeakReference<OoiDetailFragment> weakReference = new WeakReference<>(ooiDetailFragment);
        return result -> onStarredBasketChanged(weakReference, basket, appContext, result);
    }

    /**
     * Check-in listener; it needs only the application context because its result is shown as
     * toasts.
     */
    @Nullable
    public static ResultListener<Pair<Challenge, Boolean>> challengeCheckInListener(@NonNull OoiDetailFragment ooiDetailFragment, @NonNull OoiDetailed challenge) {
        if (ooiDetailFragment.getContext() == null) {
            return null;
        }

        final Context appContext = ooiDetailFragment.getContext().getApplicationContext();
        return result -> showChallengeCheckInResult(appContext, challenge, result);
    }

    /**
     * Signup listener; it keeps a weak reference because the success handling only runs while the
     * fragment still exists.
     */
    @Nullable
    public static ResultListener<Boolean> challengeSignupListener(@NonNull OoiDetailFragment ooiDetailFragment, @NonNull OoiDetailed ooiDetailed) {
        if (ooiDetailFragment.getContext() == null) {
            return null;
        }

        final Context appContext = ooiDetailFragment.getContext().getApplicationContext();
        final WeakReference<OoiDetailFragment> weakReference = new WeakReference<>(ooiDetailFragment);
        return result -> showChallengeSignupResult(weakReference, appContext, ooiDetailed, result);
    }

    /**
     * Listener for a group made public; it navigates back and resyncs social groups.
     */
    @Nullable
    public static ResultListener<SocialGroup> socialGroupPublicListener(@NonNull OoiDetailFragment ooiDetailFragment) {
        if (ooiDetailFragment.getContext() == null) {
            return null;
        }

        Context appContext = ooiDetailFragment.getContext().getApplicationContext();
        final WeakReference<OoiDetailFragment> weakReference = new WeakReference<>(ooiDetailFragment);
        return socialGroup -> onSocialGroupUpdated(weakReference, appContext, socialGroup);
    }

    /**
     * Adds the loaded user to the facility's responsible persons and saves it. The same conditions
     * as the CLAIM_RESPONSIBILITY availability are checked again against this user, so a missing
     * user, a non-responsible user or one already listed leaves the facility untouched. Returns
     * null as its Unit result.
     */
    public static Unit addResponsiblePerson(@NonNull OoiDetailed detailed, @NonNull final Context context,
        @NonNull OoiDetailFragment ooiDetailFragment, @Nullable User user) {
        Facility facility = detailed.getType() == OoiType.FACILITY ? (Facility) detailed : null;
        // isContainedIn guards against adding the same user twice.
        if (null == facility || null == user || !user.isFacilityResponsible()
            || RepositoryManager.instance(context).utils().isContainedIn(user, facility.getResponsiblePersons())) {
            return null;
        }

        // The user is appended to the list from getResponsiblePersons, and the facility is rebuilt
        // with that list.
        List<UserSnippet> responsiblePersons = facility.getResponsiblePersons();
        responsiblePersons.add(user);
        final BaseRequest<Facility> facilityUpdateRequest = RepositoryManager.instance(context).getFacilities()
            .tryUpdate(facility.newBuilder().responsiblePersons(responsiblePersons).build());
        if (facilityUpdateRequest != null) {
            facilityUpdateRequest.async(facilityUpdateListener(ooiDetailFragment));
        }

        return null;
    }

    /**
     * The facility argument is not read; a facility update only triggers a full facilities resync.
     */
    public static void requestFacilitiesSync(@NonNull Context context, Facility facility) {
        RepositoryManager.instance(context).requestSync(Repository.Type.FACILITIES);
    }

    /**
     * Opens the converted tour when both the fragment and the tour still exist, then always
     * resyncs tours.
     */
    public static void onTourConverted(@NonNull final WeakReference<OoiDetailFragment> weakReference,
        @NonNull TourFragmentFactory.ConvertMode convertMode, @NonNull Context context, Tour tour) {
        final OoiDetailFragment ooiDetailFragment = weakReference.get();
        if (null != ooiDetailFragment && null != tour) {
            ooiDetailFragment.getNavigator().openFragment(TourFragmentFactory.newInstance(tour.getId(), convertMode), null);
        }

        // The sync is requested even when the tour is null or the fragment is gone.
        RepositoryManager.instance(context).requestSync(Repository.Type.TOURS);
    }

    /**
     * After a group is made public the fragment navigates back twice, then social groups are
     * resynced.
     */
    public static void onSocialGroupUpdated(@NonNull final WeakReference<OoiDetailFragment> weakReference, @NonNull Context context, SocialGroup socialGroup) {
        final OoiDetailFragment ooiDetailFragment = weakReference.get();
        if (null != ooiDetailFragment) {
            // Two back steps are taken one after the other; with the fragment gone neither is
            // taken.
            ooiDetailFragment.getNavigator().navigateBack();
            ooiDetailFragment.getNavigator().navigateBack();
        }

        RepositoryManager.instance(context).requestSync(Repository.Type.SOCIAL_GROUPS);
    }

    /**
     * No-op callback used when a My Map add result needs no handling.
     */
    public static void ignoreSyncResult(@Nullable Boolean result) {
    }

    /**
     * On a true result the fragment is told the basket changed and starred baskets are resynced; a
     * false result changes nothing.
     */
    public static void onStarredBasketChanged(@NonNull final WeakReference<OoiDetailFragment> weakReference, @NonNull OoiDetailed basket, @NonNull Context context, Boolean result) {
        if (result) {
            final OoiDetailFragment ooiDetailFragment = weakReference.get();
            if (null != ooiDetailFragment) {
                ooiDetailFragment.onChanged(basket);
            }

            RepositoryManager.instance(context).requestSync(Repository.Type.STARRED_BASKETS);
        }
    }

    /**
     * A non-null first value means the check-in counted: challenges are resynced and a toast names
     * the challenge. Otherwise the second value chooses between the already-achieved message
     * (true) and the nothing-found message (false).
     */
    public static void showChallengeCheckInResult(@NonNull Context context, @NonNull OoiDetailed challenge, Pair<Challenge, Boolean> result) {
        if (result.getFirst() != null) {
            RepositoryManager.instance(context).requestSync(Repository.Type.CHALLENGES);
            Toast.makeText(context,
                LocalizedText.create(context, com.zendelix.navigation.R.string.challenges_notification_poi_title).withPlaceholder("{title}", challenge.getTitle()).build(),
                Toast.LENGTH_LONG).show();
        } else {
            // Only this failure branch reads the second value of the pair.
            Toast.makeText(context,
                context.getString(result.getSecond() ? com.zendelix.navigation.R.string.challenges_already_achieved_poi : com.zendelix.navigation.R.string.nothing_found_title),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * On success, and only while the fragment still exists, shows a success toast, resyncs
     * challenges and records an analytics event; a false result does nothing.
     */
    public static void showChallengeSignupResult(@NonNull final WeakReference<OoiDetailFragment> weakReference, @NonNull Context context, @NonNull OoiDetailed ooiDetailed, Boolean result) {
        // The fragment check comes after the result check, so a closed screen suppresses the
        // toast, the sync and the analytics event.
        if (result) {
            final OoiDetailFragment ooiDetailFragment = weakReference.get();
            if (ooiDetailFragment != null) {
                Toast.makeText(context, com.zendelix.navigation.R.string.challenges_signup_success, Toast.LENGTH_LONG).show();
                RepositoryManager.instance(context).requestSync(Repository.Type.CHALLENGES);
                AnalyticsFacade.trackComment(ooiDetailed.getId(), ooiDetailed.getTitle());
            }
        }
    }

    /**
     * The analytics event is sent only for a true result, but challenges are resynced and the
     * screen refreshed for any result, null included.
     */
    public static void onChallengeLeft(@NonNull OoiDetailed ooiDetailed, @NonNull Context context, @NonNull OoiDetailFragment ooiDetailFragment, @Nullable Boolean result) {
        if (result != null && result) {
            AnalyticsFacade.trackItemClose("challenge", null, ooiDetailed.getId(), ooiDetailed.getTitle());
        }

        RepositoryManager.instance(context).requestSync(Repository.Type.CHALLENGES);
        ooiDetailFragment.refreshAllContent();
    }

    /**
     * Opens the URL with an intent when one can be built; otherwise shows it inside the app in
     * ProBenefitsFragment.
     */
    public static void openUrl(@NonNull AppFragment appFragment, String url) {
        final Intent urlIntent = IntentFactory.createUrlIntent(appFragment.getContext(), url);
        if (urlIntent != null) {
            appFragment.startActivity(urlIntent);
        } else {
            appFragment.getNavigator().openFragment(ProBenefitsFragment.newInstance(url), null);
        }
    }

    /**
     * No-op callback for a My Map removal whose result needs no handling.
     */
    public static void ignoreResult(Boolean result) {
    }

    /**
     * The result is not read: team activities are resynced and the screen refreshed for success
     * and failure alike.
     */
    public static void onTeamActivityCanceled(@NonNull Context context, @NonNull OoiDetailFragment ooiDetailFragment, Boolean result) {
        RepositoryManager.instance(context).requestSync(Repository.Type.TEAM_ACTIVITIES);
        ooiDetailFragment.refreshAllContent();
    }

    /**
     * Instance method because the editor type depends on which constant this is, NEW_REVIEW or
     * NEW_QUESTION. Returns null as its Unit result.
     */
    private Unit onNewReviewOrQuestion(@NonNull OoiDetailFragment ooiDetailFragment, @NonNull OoiDetailed ooiDetailed, Boolean result) {
        if (result != null && result) {
            // Only NEW_REVIEW gives REVIEW; any other constant calling this, in practice
            // NEW_QUESTION, gives QUESTION.
            ContributionEditorFragment.Type commentType = this == NEW_REVIEW
                ? ContributionEditorFragment.Type.REVIEW
                : ContributionEditorFragment.Type.QUESTION;
            final AppFragment commentsDialog = ContributionEditorFragment.newInstance(null, commentType, AddressBuilderKt.asRelatedOoi(ooiDetailed));
            ooiDetailFragment.getNavigator().openFragment(commentsDialog, null);
            String buttonName = commentType == ContributionEditorFragment.Type.REVIEW
                ? "comment"
                : "question";
            AnalyticsFacade.trackButton(buttonName, ooiDetailed.getType());
        } else {
            // A false or null login result opens the user's lists instead of the editor.
            OoiNavigation.openMyLists(ooiDetailFragment);
        }

        return null;
    }

    /**
     * Opens the condition editor for this content once login succeeded; a null or false result
     * opens the user's lists instead.
     */
    public static Unit onNewCondition(@NonNull OoiDetailFragment ooiDetailFragment, @NonNull OoiDetailed ooiDetailed, Boolean result) {
        if (result == null || !result) {
            OoiNavigation.openMyLists(ooiDetailFragment);
        } else {
            final AppFragment conditionDialog = EditConditionModuleFragment.newInstance(null, ooiDetailed.getId());
            ooiDetailFragment.getNavigator().openFragment(conditionDialog, null);
        }

        return null;
    }

    /**
     * On a true login result, opens the basket selection for this single content id; otherwise
     * opens the user's lists.
     */
    public static Unit bookmark(@NonNull OoiDetailFragment ooiDetailFragment, @NonNull OoiDetailed ooiDetailed, Boolean result) {
        if (result) {
            ooiDetailFragment.showDialog(BasketSelectionDialog.newInstance(java.util.Collections.singletonList(ooiDetailed.getId())), BOOKMARK.name());
        } else {
            OoiNavigation.openMyLists(ooiDetailFragment);
        }

        return null;
    }

    /**
     * After pro access is confirmed the 3D flight screen opens; when denied, the 3D flight help
     * page is shown instead.
     */
    public static Unit startFlight3d(@NonNull OoiDetailFragment ooiDetailFragment, @NonNull OoiDetailed ooiDetailed, Boolean result) {
        if (result) {
            ooiDetailFragment.getNavigator().openFragment(Flight3dFragmentFactory.newInstance(ooiDetailed.getId(), ooiDetailed.getTitle()),
                null);
        } else {
            OoiNavigation.openPage(ooiDetailFragment, new DialogConfig.ContentRightsArgs(OoiNavigation.HelpPage.FLIGHT_3D));
        }

        return null;
    }

    /**
     * With pro access, either a one-off help page that can open the feature or the video creation
     * screen is shown; without it, the paywall carousel opens.
     */
    public static Unit startFlightVideoCreation(@NonNull Context context, @NonNull OoiDetailFragment ooiDetailFragment, @NonNull OoiDetailed ooiDetailed, Boolean result) {
        if (result) {
            LaunchCounter launchCounter = new LaunchCounter(context);
            // LaunchCounter decides under the key flight_3d_video_creation whether the help page
            // is due; when it is not, the video screen opens directly.
            boolean isGoogleProEdition = launchCounter.shouldShow("flight_3d_video_creation");
            if (isGoogleProEdition) {
                String tag = "dialog_flight_3d_video_creation";
                OoiNavigation.openPageWithTag(ooiDetailFragment,  new DialogConfig.ContentRightsArgs(
                    OoiNavigation.HelpPage.FLIGHT_3D_VIDEOS,
                    DialogConfig.Action.OPEN_FEATURE), tag);
            } else {
                // open video creation screen
                final AppFragment flightVideoFragment = FlightVideoModuleFragment.newInstance(ooiDetailed.getId(), ooiDetailed.getType());
                ooiDetailFragment.getNavigator().openFragment(flightVideoFragment, null);
            }
        } else {
            // The paywall dialog is shown without a tag.
            ooiDetailFragment.showDialog(PaywallCarouselDialogFragment.Companion.newInstance(), null);
        }

        return null;
    }

    /**
     * Instance method because the mode passed on later depends on whether this is START_NAVIGATION
     * or USE_AS_TEMPLATE; a failed login opens the user's lists instead.
     */
    private Unit confirmNavigationStart(@NonNull OoiDetailFragment ooiDetailFragment, @NonNull OoiDetailed ooiDetailed, String navigationName, @Nullable Boolean result) {
        if (!result) {
            OoiNavigation.openMyLists(ooiDetailFragment);
        } else {
            ooiDetailFragment.withMapInteraction(
                mapInteraction -> startNavigationFromMap(ooiDetailed, ooiDetailFragment, navigationName, mapInteraction));
        }
        return null;
    }

    /**
     * Zooms the map to the content, builds a track recorder fragment in navigation or template
     * mode, and either lets the navigator route it through the TRACK_RECORDER login source or
     * opens it directly.
     */
    private void startNavigationFromMap(@NonNull OoiDetailed ooiDetailed, @NonNull OoiDetailFragment ooiDetailFragment, String navigationName, @NonNull MapBoxFragment.MapInteraction mapInteraction) {
        // The zoom call uses a bounding box from the content, with its boolean set to false.
        mapInteraction.zoomTo(BoundingBoxFactory.fromOoi(ooiDetailed), false);
        // START_NAVIGATION gives NAVIGATION; USE_AS_TEMPLATE, the only other caller, gives
        // TEMPLATE.
        TrackRecorder.Mode trackRecorderMode = this == START_NAVIGATION ? TrackRecorder.Mode.NAVIGATION : TrackRecorder.Mode.TEMPLATE;
        TrackRecorderFragment trackRecorderFragment = TrackRecorderFragment.newInstance(
            ooiDetailFragment.requireContext(), trackRecorderMode,
            ooiDetailed.getId(), navigationName, false, true);
        // The recorder's arguments are copied into this intent so the same setup survives if the
        // navigator handles it through the login source.
        final Intent loginIntent = new Intent();
        if (trackRecorderFragment.getArguments() != null) {
            loginIntent.putExtras(trackRecorderFragment.getArguments());
        }

        // The recorder fragment is opened here only when selectLoginSource returns false.
        if (!ooiDetailFragment.getNavigator().selectLoginSource(LoginSource.TRACK_RECORDER,
            loginIntent)) {
            ooiDetailFragment.getNavigator().openFragment(trackRecorderFragment, null);
        }

        String buttonName = trackRecorderMode == TrackRecorder.Mode.NAVIGATION ? "navigate" : "template";
        AnalyticsFacade.trackButton(buttonName, ooiDetailed.getType());
    }

    /**
     * With a logged-in user, stars the basket if it is not starred and unstars it if it is; both
     * results go to starredBasketListener. Without login the user's lists open.
     */
    public static Unit toggleStarredBasket(@NonNull Context context, @NonNull OoiDetailed ooiDetailed,
        @NonNull OoiDetailFragment ooiDetailFragment, Boolean result) {
        if (result) {
            // The current starred state is read from the local repository, so the toggle follows
            // what this device knows.
            if (RepositoryManager.instance(context).getStarredBaskets().isStarred((Basket) ooiDetailed)) {
                RepositoryManager.instance(context).getStarredBaskets().unstar((Basket) ooiDetailed).async(starredBasketListener(ooiDetailFragment, ooiDetailed));
            } else {
                RepositoryManager.instance(context).getStarredBaskets().star((Basket) ooiDetailed).async(starredBasketListener(ooiDetailFragment, ooiDetailed));
            }
        } else {
            OoiNavigation.openMyLists(ooiDetailFragment);
        }

        return null;
    }

    /**
     * After a tour is published, its images are published as well on a first publication, then the
     * screen steps back twice and tours are resynced.
     */
    public static void onTourPublished(@NonNull Context context, @NonNull final WeakReference<OoiDetailFragment> weakReference, Tour tour) {
        // A missing meta, timestamp or first-published time counts as a first publication; later
        // republishing leaves images alone.
        if (tour.getMeta() == null || tour.getMeta().getTimestamp() == null || tour.getMeta().getTimestamp().getFirstPublishedAt() == null) {
            publishImages(context, tour);
        }

        final OoiDetailFragment ooiDetailFragment = weakReference.get();
        if (null != ooiDetailFragment) {
            // Two back steps are taken, as in onSocialGroupUpdated, but only while the fragment
            // still exists.
            ooiDetailFragment.getNavigator().navigateBack();
            ooiDetailFragment.getNavigator().navigateBack();
        }

        RepositoryManager.instance(context).requestSync(Repository.Type.TOURS);
    }

    /**
     * Runs perform without a link, so perform builds the navigation name from the content id.
     */
    public void performWithViews(@NonNull OoiDetailFragment ooiDetailFragment, @NonNull OoiDetailed ooiDetailed, @Nullable List<androidx.core.util.Pair<View, String>> sharedElements) {
        perform(ooiDetailFragment, ooiDetailed, sharedElements, null);
    }

    /**
     * Starts an offline download once map access is at hand. Without aerial imagery only a toast
     * appears; with it, content having several images or several facility documents first gets a
     * confirmation dialog, and other content is downloaded with media at once.
     */
    public static void startOfflineDownload(@NonNull OoiDetailed ooiDetailed, @NonNull OoiDetailFragment ooiDetailFragment, @NonNull Context context,
        @Nullable List<androidx.core.util.Pair<View, String>> sharedElements, MapBoxFragment.MapInteraction mapInteraction) {
        // Aerial imagery availability is asked of the map, not of the content.
        boolean hasAerialFeature = mapInteraction.hasAerialImagery();
        if (hasAerialFeature) {
            int imagesCount = ooiDetailed.getImages().size();
            // Example: a tour with 3 images shows the dialog with "3" in the checkbox text; a
            // facility with 1 image and 2 documents shows it with "1"; a POI with 1 image goes
            // straight to DOWNLOAD.
            if (imagesCount > 1 || (ooiDetailed.getType() == OoiType.FACILITY
                && ((Facility) ooiDetailed).getDocuments().size() > 1)) {
                // The name falls back to an "unknown" string unless the map has a selected item
                // with a title; the content's own title is not used.
                String name = ooiDetailFragment.getString(com.zendelix.skyline.R.string.unknown);
                if (mapInteraction.getSelectedOoi() != null) {
                    if (mapInteraction.getSelectedOoi().getTitle() != null) {
                        name = mapInteraction.getSelectedOoi().getTitle();
                    }
                }

                // The checkbox starts checked, and the start_download payload marks this
                // REQUEST_DOWNLOAD dialog as the one that begins the download.
                AlertDialogBuilder dialogBuilder = AlertDialogBuilder.builder()
                    .title(ooiDetailFragment.getString(com.zendelix.navigation.R.string.download))
                    .message(LocalizedText.create(context, com.zendelix.navigation.R.string.save_offline_popup_add_message_value).arg(name).build())
                    .showCheckbox(true)
                    .checkboxText(LocalizedText.create(context, com.zendelix.navigation.R.string.save_offline_popup_checkbox_message).arg(String.valueOf(imagesCount)).build())
                    .checked(true)
                    .positiveButton(ooiDetailFragment.getString(com.zendelix.navigation.R.string.download))
                    .negativeButton(ooiDetailFragment.getString(com.zendelix.navigation.R.string.cancel))
                    .payload(new String[]{"start_download"});

                ooiDetailFragment.showDialog(dialogBuilder.build(), REQUEST_DOWNLOAD.name());
            } else {
                // Goes through performWithViews, so perform's saved-state and detached guards
                // apply before the service starts.
                DOWNLOAD.performWithViews(ooiDetailFragment, ooiDetailed, sharedElements);
            }
        } else {
            // Without aerial imagery nothing is downloaded.
            Toast.makeText(context,
                context.getString(com.zendelix.navigation.R.string.map_download_aerial_not_available),
                Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Chooses the next step after the pro-access check: a help page, a removal dialog for content
     * already offline, the download flow, or a toast for a busy service or no network. Returns
     * null as its Unit result.
     */
    public static Unit checkOfflineDownload(@NonNull OoiDetailFragment ooiDetailFragment, @NonNull Context context, @NonNull OoiDetailed ooiDetailed,
        @Nullable List<androidx.core.util.Pair<View, String>> sharedElements, @Nullable Boolean result) {
        // Offline counts as available only when both the destination_app and offline flags are
        // set.
        boolean isOfflineAvailable = ooiDetailFragment.getResources().getBoolean(com.zendelix.navigation.R.bool.destination_app__enabled)
            && ooiDetailFragment.getResources().getBoolean(com.zendelix.navigation.R.bool.offline__enabled);
        // Only when access was denied and offline is unavailable does the help page show; example:
        // a false result with both flags set still continues to the download branches.
        if (!(result || isOfflineAvailable)) {
            OoiNavigation.openPage(ooiDetailFragment, new DialogConfig.ContentRightsArgs(OoiNavigation.HelpPage.SAVE_OFFLINE));
        } else if (OfflineMapsLiveData.containsOoi(context, ooiDetailed.getId())) {
            AlertDialogBuilder dialogBuilder = AlertDialogBuilder.builder()
                .title(ooiDetailFragment.getString(com.zendelix.navigation.R.string.save_offline_popup_title))
                .message(ooiDetailFragment.getString(com.zendelix.navigation.R.string.save_offline_popup_remove_message))
                .negativeButton(ooiDetailFragment.getString(com.zendelix.navigation.R.string.cancel))
                .positiveButton(ooiDetailFragment.getString(com.zendelix.navigation.R.string.ok))
                .payload(new String[]{"remove_download"});

            ooiDetailFragment.showDialog(dialogBuilder.build(), REQUEST_DOWNLOAD.name());
        } else if (ConnectivityUtils.isNetworkAvailable(context)) {
            // When the service is idle, the map interaction is fetched so startOfflineDownload can
            // check aerial imagery.
            if (!SaveOfflineService.isRunning()) {
                ooiDetailFragment.withMapInteraction(mapInteraction ->
                    startOfflineDownload(ooiDetailed, ooiDetailFragment, context, sharedElements, mapInteraction));
            } else {
                Toast.makeText(context, com.zendelix.navigation.R.string.download_in_progress, Toast.LENGTH_SHORT).show();
            }
        } else {
            // The no-connection toast sits at the bottom centre, 80 dp above the bottom edge.
            Toast infoToast = Toast.makeText(context, com.zendelix.navigation.R.string.no_internet_connect, Toast.LENGTH_SHORT);
            // dpToPx turns 80 dp into the pixel offset setGravity expects.
            infoToast.setGravity(Gravity.BOTTOM | Gravity.CENTER,
                0,
                DimensionUtils.dpToPx(context, 80.0F));
            infoToast.show();
        }

        return null;
    }

    /**
     * Shows the GPX export dialog once login succeeded; otherwise opens the user's lists and
     * returns early.
     */
    public static Unit exportGpxAfterLogin(@NonNull OoiDetailFragment ooiDetailFragment, @NonNull OoiDetailed ooiDetailed, @Nullable Boolean result) {
        if (!result) {
            OoiNavigation.openMyLists(ooiDetailFragment);
            return null;
        }

        ooiDetailFragment.showDialog(GpxExportDialog.newInstance(ooiDetailed), EXPORT_GPX.name());
        return null;
    }

    /**
     * With pro access, adds the content to the My Map basket or removes it if already there,
     * showing the matching snackbar first; without access, the My Map help page opens. Instance
     * method because the add callback is an instance method.
     */
    private Unit toggleOnMyMap(@NonNull Context context, @NonNull OoiDetailed ooiDetailed, @NonNull OoiDetailFragment ooiDetailFragment, @Nullable Boolean result) {
        if (result) {
            final RepositoryManager repositoryManager = RepositoryManager.instance(context);
            // Membership is checked against the local My Map basket id; the snackbar shows before
            // the request finishes.
            if (!repositoryManager.getBaskets().isContainedIn(BasketsRepository.BasketId.MY_MAP.getLocalId(), ooiDetailed.getId())) {
                ooiDetailFragment.showMyMapSnackbar(true);
                repositoryManager.getBaskets().updateItems(BasketsRepository.BasketId.MY_MAP.getLocalId(),
                    BasketsRepository.Utils.BasketOp.ADD, ooiDetailed.getId())
                    .async(basket -> this.addBasketOoiToMyMap(ooiDetailFragment, ooiDetailed, repositoryManager, basket));
            } else {
                // The false snackbar announces removal, mirroring the true one used for adding.
                ooiDetailFragment.showMyMapSnackbar(false);
                repositoryManager.getBaskets().updateItems(BasketsRepository.BasketId.MY_MAP.getLocalId(),
                    BasketsRepository.Utils.BasketOp.REMOVE, ooiDetailed.getId())
                    .async(basket -> removeBasketOoiFromMyMap(ooiDetailFragment, ooiDetailed, repositoryManager, basket));
            }
        } else {
            // Denied pro access leaves the basket unchanged.
            OoiNavigation.openPage(ooiDetailFragment, new DialogConfig.ContentRightsArgs(OoiNavigation.HelpPage.MY_MAP));
        }

        return null;
    }

    /**
     * Runs after the My Map basket was updated: the fragment is told which id changed, supported
     * types are also added to My Map itself, and baskets and My Map are resynced.
     */
    private void addBasketOoiToMyMap(@NonNull OoiDetailFragment ooiDetailFragment, @NonNull final OoiDetailed ooiDetailed, @NonNull RepositoryManager repositoryManager, Basket basket) {
        // The anonymous HashSet with an initializer block holds just this one id, the same set
        // removeBasketOoiFromMyMap builds with wrapInSet.
        ooiDetailFragment.onBasketSnippetToggled(null,
            basket,
            new HashSet<String>() {
                {
                    add(ooiDetailed.getId());
                }
            });

        // Only types in EditOoiViewModel's supported list are written to My Map; others stay in
        // the basket only.
        if (EditOoiViewModel.Companion.getSupportedTypes().contains(ooiDetailed.getType())) {
            RepositoryManager.instance(ooiDetailFragment.requireContext())
                .getMyMap()
                .addOoi(ooiDetailed)
                .async(OoiAction::ignoreSyncResult);
        }

        // Both repositories are resynced, since the change touched the basket and possibly My Map.
        repositoryManager.requestSync(Repository.Type.BASKETS, Repository.Type.MY_MAP);
    }

    /**
     * Mirror of addBasketOoiToMyMap for removal: the fragment is told about the changed id,
     * supported types are removed from My Map, and both repositories are resynced.
     */
    public static void removeBasketOoiFromMyMap(@NonNull OoiDetailFragment ooiDetailFragment,
        @NonNull final OoiDetailed ooiDetailed,
        @NonNull RepositoryManager repositoryManager,
        Basket basket) {
        ooiDetailFragment.onBasketSnippetToggled(null, basket, CollectionUtils.wrapInSet(ooiDetailed.getId()));
        if (EditOoiViewModel.Companion.getSupportedTypes().contains(ooiDetailed.getType())) {
            RepositoryManager.instance(ooiDetailFragment.requireContext())
                .getMyMap()
                .removeOoi(ooiDetailed)
                .async(OoiAction::ignoreResult);
        }

        repositoryManager.requestSync(Repository.Type.BASKETS, Repository.Type.MY_MAP);
    }
}
