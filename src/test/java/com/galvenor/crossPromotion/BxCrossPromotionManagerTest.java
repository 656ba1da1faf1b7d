/*
 * Checks that GetInstance returns one shared manager, that ads with an empty url or a null image
 * are dropped, and how the kept ads are joined.
 */
package com.galvenor.crossPromotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class BxCrossPromotionManagerTest
{
    @Test
    public void sharedManagerKeepsCompleteAdsAndJoinsThem()
    {
        BxCrossPromotionManager manager = BxCrossPromotionManager.GetInstance();
        assertSame(manager, BxCrossPromotionManager.GetInstance());
        // The singleton keeps its state for the whole JVM, so this holds only if no ad was added
        // earlier in the same run.
        assertEquals("", manager.GetCrossPromotionAds());

        manager.AddCrossPromotionAd("u1", "i1");
        manager.AddCrossPromotionAd("", "i0");
        manager.AddCrossPromotionAd("u2", null);
        BxCrossPromotionManager.GetInstance().AddCrossPromotionAd("u3", "i3");

        // The leading 2 counts only the kept ads, and each field is followed by '#'.
        assertEquals("2#u1#i1#u3#i3#", manager.GetCrossPromotionAds());
    }
}
