package com.zendelix.sdk.modules;

import androidx.annotation.NonNull;

import com.zendelix.sdk.BaseRequest;
import com.zendelix.sdk.CommunityResultCompat;
import com.zendelix.sdk.api.coroutine.CachingOptions;

import java.util.Set;

/**
 * Adds map royalty reporting to PlatformDataModule. Tiles are passed as a Set, so a tile id can
 * appear at most once in a call. The Boolean result reports server success.
 */
public interface PlatformDataModuleX extends PlatformDataModule {

    /**
     * Call this method when map tiles are hit for royalties purposes.
     *
     * @param tiles          A set of map tiles to be hit
     * @param cachingOptions The caching options
     * @return A boolean value indicating if response by server was a success or not.
     */
    @NonNull
    BaseRequest<CommunityResultCompat<Boolean>> mapRoyaltiesHit(@NonNull Set<String> tiles,
                                                                @NonNull CachingOptions cachingOptions);

    /**
     * Variant of {@link #mapRoyaltiesHit(Set, CachingOptions)} without caching options.
     */
    @NonNull
    BaseRequest<CommunityResultCompat<Boolean>> mapRoyaltiesHit(@NonNull Set<String> tiles);

}
