/*
 * Reads a membership answer from JSON, writes it back and reads it again, then checks both copies
 * field by field in one loop. The answer holds a membership and a list of benefit items. The
 * membership carries levels, pro and trial flags, a subscription id and a list of subscriptions.
 * The round trip shows that writing uses names the reader accepts again.
 */
package com.zendelix.sdk.objects.ooi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.zendelix.sdk.objects.community.MembershipAnswer;
import com.zendelix.sdk.objects.community.MembershipBenefitItem;

import org.junit.Test;

public class MembershipJsonTest {

    /**
     * A default ObjectMapper, so any mapping these checks rely on is declared by the classes
     * themselves.
     */
    private final ObjectMapper mapper = new ObjectMapper();

    @Test
    public void membershipAnswerKeepsProStateTrialSubscriptionAndBenefitsThroughARoundTrip() throws Exception {
        String json = "{\"membership\":{\"level\":null,\"businessLevel\":2,\"isProUser\":true,\"isHasTrial\":true,"
                + "\"subscription\":\"sub-7\",\"subscriptions\":[{\"orderId\":\"o1\",\"isInTrial\":true,"
                + "\"hadTrial\":false,\"expiresAt\":\"2027-01-01T00:00:00Z\",\"platform\":\"googlePlayBilling\"}]},"
                + "\"benefitItems\":[{\"title\":\"Offline maps\",\"subTitle\":\"All regions\",\"showLock\":true}]}";

        MembershipAnswer answer = mapper.readValue(json, MembershipAnswer.class);
        MembershipAnswer again = mapper.readValue(mapper.writeValueAsString(answer), MembershipAnswer.class);

        // Both the parsed answer and the re-read copy must pass every check, so a field lost on
        // writing fails here.
        for (MembershipAnswer a : new MembershipAnswer[] {answer, again}) {
            assertTrue(a.isValid());
            Membership m = a.getMembership();
            assertTrue(m.isProUser());
            assertTrue(m.isHasTrial());
            // a null level becomes 0
            assertEquals(0, m.getLevel());
            assertEquals(2, m.getBusinessLevel());
            // written under the name the builder reads, so the id survives
            assertEquals("sub-7", m.getSubscriptionId());
            Subscription subscription = m.getSubscriptions().get(0);
            // The trial flags come from the subscription's isInTrial and hadTrial keys.
            assertTrue(subscription.getIsInTrial());
            assertFalse(subscription.getHadTrial());
            assertEquals("2027-01-01T00:00:00Z", subscription.getExpiresAt());
            // The platform string googlePlayBilling maps to the enum constant GOOGLE_PLAY_BILLING.
            assertEquals(Subscription.Platform.GOOGLE_PLAY_BILLING, subscription.getPlatform());
            // a missing status reads as UNKNOWN
            assertEquals(Subscription.Status.UNKNOWN, subscription.getStatus());
            MembershipBenefitItem item = a.getMembershipBenefitItems().get(0);
            assertEquals("Offline maps", item.getTitle());
            // Benefit items are read from the benefitItems key and keep their title and showLock.
            assertTrue(item.getShowLock());
        }
    }
}
