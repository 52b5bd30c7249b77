/*
 * Robolectric tests of the donate screen and of BillingManager's purchase handling, with no store
 * reachable. Before each test the manager's static instance field is cleared by reflection, so
 * getInstance in that test works from its own application. One test opens the donate sheet from
 * the buy button, the other passes a purchase straight to onPurchasesUpdated, and both check that
 * nothing counts as donated.
 */
package com.selravel.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.selravel.setting.billing.BillingManager;
import com.selravel.utils.DonationUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Collections;

import kjv.offline.holy.bible.king.james.R;

@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {

    @Before
    public void freshBillingManager() throws Exception {
        // The manager keeps the first context it sees; each test has a new application.
        Field instance = BillingManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Passing null as the target sets the static field, so the next getInstance call in this
        // test has no earlier manager to reuse.
        instance.set(null, null);
    }

    @Test
    public void donateScreenOpensAndAnswersUnpaid() {
        PayActivity pay = Robolectric.buildActivity(PayActivity.class).setup().get();
        // Runs the tasks the activity posted to the paused main looper while starting, so the
        // screen has settled before the click.
        shadowOf(Looper.getMainLooper()).idle();

        pay.findViewById(R.id.btn_buy).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // No store here: no product loads, the sheet keeps its loading view, nothing is paid.
        assertTrue(pay.donatePopup.isShowing());
        assertEquals(View.VISIBLE, pay.loadingView.getVisibility());
        assertEquals(0, pay.gridAdapter.getItemCount());
        assertEquals(0, pay.listAdapter.getCount());
        assertFalse(BillingManager.getInstance(pay).isPurchased("donate_usd_0.99_per_month"));
        assertFalse(DonationUtils.hasDonated());
    }

    @Test
    public void purchaseThatFailsTheSignatureCheckIsNotTaken() {
        Purchase purchase;
        try {
            purchase = new Purchase("{\"productId\":\"donate_usd_4.99\",\"purchaseToken\":\"token\","
                    + "\"purchaseState\":1,\"acknowledged\":false}", "c2lnbmF0dXJl");
        } catch (org.json.JSONException e) {
            // The constructor parses the JSON and declares the checked JSONException, so a
            // malformed literal surfaces as a test failure.
            throw new AssertionError(e);
        }
        // The update is handed in directly with an OK result, as the billing client would deliver
        // it, so no store connection is needed.
        BillingManager.getInstance(RuntimeEnvironment.getApplication()).onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(purchase));

        assertFalse(DonationUtils.hasDonated());
    }
}
