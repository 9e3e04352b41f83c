/*
 * Orders achievements by achievedAt from earliest to latest through compareValues, which puts any
 * null value before non-null ones.
 */
package com.zendelix.showcase.community.userprofile.views

import com.zendelix.sdk.objects.ooi.Achievement

internal class AchievementDateComparator : Comparator<Achievement> {
    override fun compare(o1: Achievement, o2: Achievement): Int {
        return compareValues(o1.achievedAt, o2.achievedAt)
    }
}
