package com.zendelix.sdk.modules;

import com.zendelix.sdk.BaseModule;
import com.zendelix.sdk.BaseRequest;
import com.zendelix.sdk.api.coroutine.CachingOptions;
import com.zendelix.sdk.api.image.IconFontIconQuery;
import com.zendelix.sdk.objects.ApiLocation;
import com.zendelix.sdk.objects.category.CategoryTree;
import com.zendelix.sdk.objects.ooi.CoordinatesItem;
import com.zendelix.sdk.objects.ooi.MediaValue;
import com.zendelix.sdk.objects.ooi.TagGroup;
import com.zendelix.sdk.objects.ooi.TeamActivityDuration;
import com.zendelix.sdk.objects.ooi.WaypointIcon;
import com.zendelix.sdk.objects.ooi.snippet.KnowledgePageSnippet;
import com.zendelix.sdk.objects.platformdata.CoordinateGrid;
import com.zendelix.sdk.objects.platformdata.OutdoorQualificationCountry;
import com.zendelix.sdk.objects.platformdata.PlatformDataObject;
import com.zendelix.sdk.objects.platformdata.ResolvableView;

import java.util.List;

/**
 * The platform's shared lists (tags, licences, sports, qualifications, icons, the values of
 * structure forms), knowledge pages by name, icon font URLs and coordinate conversion. Null
 * caching options use the module's defaults.
 */
public interface PlatformDataModule extends BaseModule {

    BaseRequest<List<TagGroup>> loadTags(String category);

    BaseRequest<List<ResolvableView>> loadResolvableViews(String category);

    BaseRequest<List<CategoryTree>> loadFavoredSports();

    BaseRequest<List<OutdoorQualificationCountry>> loadOutdoorQualifications();

    BaseRequest<List<PlatformDataObject>> loadImageLicenses();

    BaseRequest<List<MediaValue>> loadFlightVideoAudios(CachingOptions cachingOptions);

    BaseRequest<List<TeamActivityDuration>> loadTeamActivityDurations(CachingOptions cachingOptions);

    BaseRequest<List<CoordinateGrid>> loadCoordinateGrids();

    BaseRequest<List<WaypointIcon>> loadWaypointIcons();

    BaseRequest<List<PlatformDataObject>> loadPoles();

    BaseRequest<List<PlatformDataObject>> loadMountings();

    BaseRequest<List<PlatformDataObject>> loadFootings();

    BaseRequest<List<PlatformDataObject>> loadReachabilities();

    BaseRequest<KnowledgePageSnippet> lookupKnowledgePageSnippet(String name, CachingOptions cachingOptions);

    /** The URL of an icon font icon's image in the query's colour and density. */
    String iconFontIconUrl(IconFontIconQuery query);

    /** The point in each coordinate grid the platform knows. */
    BaseRequest<List<CoordinatesItem>> convertCoordinate(ApiLocation point);
}
