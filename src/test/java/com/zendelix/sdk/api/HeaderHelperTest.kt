/*
 * Plain JUnit tests, without Robolectric, for the Accept-Language and Authorization header values
 * that HeaderHelper builds.
 */
package com.zendelix.sdk.api

import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Test

class HeaderHelperTest {

    @Test
    fun acceptLanguageLowersEachFollowingLanguageByATenth() {
        // The first locale has no weight. Each following one drops by 0.1, giving 0.9 for the
        // second and 0.8 for the third. An empty list falls back to the default locale's tag.
        assertEquals(
            "de-DE, en-US;q=0.9, fr;q=0.8",
            HeaderHelper.acceptedLanguageHeaderValue(listOf(Locale.GERMANY, Locale.US, Locale.FRENCH))
        )
        assertEquals(Locale.getDefault().toLanguageTag(), HeaderHelper.acceptedLanguageHeaderValue(emptyList()))
    }

    @Test
    fun authorizationJoinsApiKeyAndBearer() {
        // Key and bearer are joined by a comma with no space. A null part is left out, and so is
        // its comma.
        assertEquals("key,Bearer t", HeaderHelper.authorizationHeaderValue("key", "Bearer t"))
        assertEquals("key", HeaderHelper.authorizationHeaderValue("key", null))
        assertEquals("Bearer t", HeaderHelper.authorizationHeaderValue(null as String?, "Bearer t"))
    }
}
