/*
 * Robolectric tests that drive lxpPurchase through the billing helper d, whose static products and
 * purchases maps act as the store, and check each request by the one notice it queues. The maps
 * are static, so teardown clears them to keep one test's items out of the next.
 */
package com.Cytatra.lxp.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.Cytatra.LadyLayton.LL1Activity;
import com.b.a.a.a.d;
import com.b.a.a.a.g;
import com.b.a.a.a.i;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class lxpPurchaseTest {
    private final lxpPurchase purchase = new lxpPurchase();

    @Before
    public void setup() {
        // Robolectric first takes the activity through create, start and resume; Setup must then
        // accept it for any test to run.
        assertTrue(purchase.Setup(Robolectric.buildActivity(LL1Activity.class).setup().get()));
    }

    @After
    public void emptyStore() {
        d.products.clear();
        d.purchases.clear();
    }

    // The one notice that the last request raised, as "status result [params]"; product queries
    // answer on a thread of their own.
    private String notice() throws InterruptedException {
        // Polls once a millisecond for up to 5000 tries, about five seconds; if nothing arrives,
        // the test fails in the lines below.
        for (int wait = 0; purchase.GetNoticeNum() == 0 && wait < 5000; wait++) {
            Thread.sleep(1);
        }
        lxpPurchase.NoticeData[] notices = purchase.PopNoticeList();
        // Exactly one notice must be queued, so a request that raised two, or a notice left over
        // from an earlier request, fails here.
        assertEquals(1, notices.length);
        return notices[0].GetStatus() + " " + notices[0].GetResult() + " " + Arrays.toString(notices[0].GetParamators());
    }

    @Test
    public void anEmptyStoreAnswersUnpaid() throws Exception {
        // A product query made before RequestStartSetup is still accepted but answers false with
        // <other>; after setup, a query for unlisted skus answers true with <empty>.
        assertTrue(purchase.RequestProduct(new String[] { "a" }));
        assertEquals("OnResponseProduct false [<other>]", notice());
        assertTrue(purchase.RequestStartSetup());
        assertEquals("OnInitialize true []", notice());
        assertTrue(purchase.RequestProduct(new String[] { "a", "b" }));
        assertEquals("OnResponseProduct true [<empty>]", notice());
        assertTrue(purchase.RequestPayment("a"));
        assertEquals("OnResponsePayment false [<other>]", notice());
        assertTrue(purchase.RequestConsume(new String[] { "a" }));
        assertEquals("OnResponseConsume false [<already_consume>]", notice());
        // Every notice has been popped, and PopNoticeList then gives null, not an empty array; an
        // empty sku list or a null sku is refused outright.
        assertEquals(0, purchase.GetRequestNum());
        assertNull(purchase.PopNoticeList());
        assertFalse(purchase.RequestConsume(new String[0]));
        assertFalse(purchase.RequestPayment(null));

        purchase.Release();
        assertFalse(purchase.RequestStartSetup());
        assertFalse(purchase.RequestProduct(new String[] { "a" }));
        assertFalse(purchase.RequestPayment("a"));
        assertFalse(purchase.RequestConsume(new String[] { "a" }));
    }

    @Test
    public void productPaymentAndConsumeReportTheStoreFields() throws Exception {
        String owned = "{\"orderId\":\"GPA.1\",\"productId\":\"a\",\"purchaseState\":0,\"purchaseToken\":\"tok\"}";
        d.products.put("a", new i("{\"productId\":\"a\",\"price\":\"$1.99\",\"title\":\"Gems\",\"description\":\"Ten gems\","
                + "\"price_amount_micros\":1990000,\"price_currency_code\":\"USD\"}"));
        // One owned purchase of a, with token tok; the first consume below takes it out of
        // d.purchases, so the second finds it gone.
        d.purchases.put("a", new g(owned, "sig"));
        purchase.RequestStartSetup();
        notice();

        purchase.RequestProduct(new String[] { "a", "b" });
        // Parameters come back as [key]value strings; price_amount 1.99 equals the 1990000 micros
        // divided by 1,000,000, and the owned purchase's token and state ride along with the
        // product.
        assertEquals("OnResponseProduct true [[sku]a, [name]Gems, [desc]Ten gems, [price]$1.99, [amount]1990000,"
                + " [price_amount]1.99, [currency_code]USD, [purchase_token]tok, [status]0]", notice());
        purchase.RequestPayment("a");
        assertEquals("OnResponsePayment true [[sku]a, [status]0, [purchase_token]tok, [signature]sig, [order_id]GPA.1,"
                + " [original_json]" + owned + "]", notice());
        purchase.RequestConsume(new String[] { "a", "b" });
        // Only a is reported, since b has no purchase; its purchase_token comes back empty and its
        // status is -1.
        assertEquals("OnResponseConsume true [[sku]a, [purchase_token], [status]-1]", notice());
        purchase.RequestConsume(new String[] { "a" });
        assertEquals("OnResponseConsume false [<already_consume>]", notice());
    }
}
