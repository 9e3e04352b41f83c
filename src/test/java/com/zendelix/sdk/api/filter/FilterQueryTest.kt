/*
 * Builds a FilterQueryX with a text query, a range, a multi-value parameter and a removed
 * parameter, edits it again through newBuilder, and checks that each kind of setting survives. It
 * then checks that appendAsParams writes the settings as URL parameters and that an unset
 * parameter gives the default.
 */
package com.zendelix.sdk.api.filter

import com.zendelix.sdk.utils.UriBuilder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class FilterQueryTest {

    @Test
    fun rangesMultipleValuesAndRemovedSettingsSurviveRebuildingAndReachTheUrl() {
        val query = FilterQueryX.builder()
            .query("lake")
            .set("length", "5", "5")
            .addMultiValueParameterValue("difficulty", "easy")
            .addMultiValueParameterValue("difficulty", "hard")
            .remove("season")
            .build()
            .newBuilder()
            .removeMultiValueParameterValue("difficulty", "easy")
            .build()

        // set with two values stores a range, read back as a pair and written to the URL as 5,5.
        assertEquals(Pair("5", "5"), query.getStringRange("length"))
        // A multi-value parameter is not a range, so getStringRange gives null.
        assertNull(query.getStringRange("difficulty"))
        assertEquals(setOf("hard"), query.getStringValuesSet("difficulty"))
        assertEquals(setOf("season"), query.removedParameters)
        val url = query.appendAsParams(UriBuilder("http://127.0.0.1/search")).build()
        assertEquals("lake", url.queryParameter("q"))
        assertEquals("5,5", url.queryParameter("length"))
        // An unset parameter returns the default given. With a delta of 0.0, JUnit's assertEquals
        // on doubles counts NaN as equal to NaN.
        assertEquals(Double.NaN, query.getDoubleValue(FilterQuery.ParameterName.LATITUDE.mRawValue, Double.NaN), 0.0)
    }
}
