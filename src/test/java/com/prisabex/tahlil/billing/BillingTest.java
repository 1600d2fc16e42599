/*
 * Checks that with no store to answer, asking BillingManager to buy the first offer fails and
 * nothing is recorded as paid, neither to the listener nor under subscriptionStatus in MyPrefs.
 */
package com.prisabex.tahlil.billing;

import android.app.Activity;

import com.prisabex.tahlil.alqurantafsir.base.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The subscription: with no Play Store on this machine the billing client answers unpaid, and no subscription is stored. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    @Test
    public void withoutAStoreNothingIsSoldAndTheAppStaysUnpaid() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<Integer> paid = new ArrayList<>();
        BillingManager billing = new BillingManager(main, paid::add);
        // Drained so whatever billing setup posted to the main looper has run first.
        ShadowLooper.idleMainLooper();
        try {
            // The expected IndexOutOfBoundsException shows that no offer was loaded at index 0.
            billing.launchPurchaseFlow(0);
            fail("a subscription was offered");
        } catch (IndexOutOfBoundsException expected) {
        }
        assertTrue(paid.isEmpty());
        assertTrue(!main.getSharedPreferences("MyPrefs", Activity.MODE_PRIVATE).getBoolean("subscriptionStatus", false));
    }
}
