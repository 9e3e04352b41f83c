package challenge

import android.content.Context
import com.zendelix.sdk.objects.ooi.ChallengeGoal
import com.zendelix.sdk.objects.ooi.ChallengeParticipant
import com.zendelix.sdk.objects.ooi.ChallengeProgress
import com.zendelix.sdk.objects.ooi.snippet.ChallengeSnippet
import java.util.Locale

/**
 * Texts for challenge cards. The challenge objects carry no start or end date, so there is no
 * period and no time left to show: those come back null and the cards hide them.
 */
class ChallengeTextFormatter(context: Context) {

    /** The participant's progress in percent, rounded down; null when not signed up. */
    fun getProgress(challenge: ChallengeSnippet, participant: ChallengeParticipant?): Int? =
        participant?.progress?.percentageCompleted?.toInt()

    /** Whether the signed-up participant has reached the goal: a completion date or 100 percent. */
    fun isCompleted(challenge: ChallengeSnippet): Boolean {
        val participant = challenge.challengeParticipant ?: return false
        return participant.completedDateTime != null || (getProgress(challenge, participant) ?: 0) >= 100
    }

    /** The template title with {collectingPoisCount} replaced by the goal's number of POIs. */
    fun formatTemplateTitle(templateTitle: String, goal: ChallengeGoal?): String =
        templateTitle.replace("{collectingPoisCount}", (goal?.collectingPois?.size ?: 0).toString())

    fun formatPeriod(challenge: ChallengeSnippet): String? = null

    fun formatDurationLeft(challenge: ChallengeSnippet): String? = null

    /** Left: the challenge is finished before the participant completed it. */
    fun isChallengeLeft(challenge: ChallengeSnippet): Boolean = challenge.isFinished && !isCompleted(challenge)

    /** The POIs visited so far: the progress holds only a percentage, so none are known. */
    fun getVisitedPoiIds(progress: ChallengeProgress): List<String> = emptyList()

    /** The part done, as "40 %". */
    fun formatAchieved(progress: ChallengeProgress): String = percent(progress.percentageCompleted)

    /** The part still to do, as "60 %"; all of it without progress. */
    fun formatRemaining(participant: ChallengeParticipant?): String =
        percent(100.0 - (participant?.progress?.percentageCompleted ?: 0.0).coerceIn(0.0, 100.0))

    /** The progress as "40 / 100"; null when not signed up. */
    fun formatProgress(challenge: ChallengeSnippet, participant: ChallengeParticipant?): String? =
        getProgress(challenge, participant)?.let { "$it / 100" }

    private fun percent(value: Double): String = String.format(Locale.getDefault(), "%d %%", value.toInt())
}
