/*
 * Covers buying a paid article through PayConfirmUI against the stub store. One path starts at a
 * paid hub row, applies a coupon and the pay password, and then checks the balance, the coupon,
 * the wallet record and the article that opens. The other starts the pay screen directly with too
 * small a balance; it is sent to recharge, where the payment answers unpaid and the balance stays
 * as it was.
 */
package cn.melbelia.training;

import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cn.melbelia.TestApp;
import cn.melbelia.ui.DiscountUI;
import cn.melbelia.ui.PayConfirmUI;
import cn.melbelia.ui.RechargeUI;
import cn.melbelia.ui.TrainingArticleDetailsUI;
import cn.melbelia.ui.TrainingUI;
import cn.talvorix.app.doctor.R;
import stubserver.ApiServer;
import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Buying a paid article from the balance, with a coupon and the pay password. */
public class TrainingPayTest extends TrainingScreens {
    /**
     * Casts to Number so integer and floating amounts in the store both read as a double.
     */
    static double balance(int doctorId) {
        return ((Number) ApiServer.get().store.find("balances", "doctorId", doctorId).get("amount")).doubleValue();
    }

    @Test
    public void aPaidArticleIsBoughtWithACouponAndThePayPasswordThenOpens() throws Exception {
        TestApp.signIn("13813100001");
        Store store = ApiServer.get().store;
        TrainingUI ui = TestApp.start(TrainingUI.class, intent(TrainingUI.class));
        ListView college = lists(ui)[0];
        TestApp.waitUntil(() -> rows(college).contains("付费 房角镜检查要点"));
        // not bought yet: the server does not show it
        TestApp.start(TrainingArticleDetailsUI.class, intent(TrainingArticleDetailsUI.class).putExtra("ARTICLE_ID", "13102"));
        TestApp.waitUntil(() -> "请先购买该文章".equals(ShadowToast.getTextOfLatestToast()));

        // Row 2 is the paid article marked in the hub.
        click(row(college, 2).findViewById(R.id.itemLayout));
        PayConfirmUI pay = (PayConfirmUI) TestApp.next(ui);
        assertEquals("订单总价：¥10.0", text(pay.findViewById(R.id.tvFees)));
        click(pay.findViewById(R.id.btnDiscount));
        DiscountUI coupons = (DiscountUI) TestApp.next(pay);
        TestApp.waitUntil(() -> listWith(coupons, "报告解读限") != null);
        click(row(listWith(coupons, "报告解读限"), 0).findViewById(R.id.layout_discount));
        // With the coupon's 5 off the 10.0 fee, 5 is charged, so the balance below ends at 95.0.
        assertEquals("已抵扣5元", text(pay.findViewById(R.id.tvDiscount)));
        click(pay.findViewById(R.id.btnToPay));
        payPassword();
        TestApp.waitUntil(pay::isFinishing);
        assertEquals(95.0, balance(13101), 0.001);
        // The coupon's remaining count drops to "0" once it is used.
        assertEquals("0", store.find("coupons", "id", 13101).get("surplusCount"));
        assertEquals("专栏文章：房角镜检查要点", last(store.findAll("walletRecords", "doctorId", 1)).get("content"));
        // After paying, the pay screen opens the bought article and finishes.
        TrainingArticleDetailsUI article = (TrainingArticleDetailsUI) TestApp.next(pay);
        TestApp.waitUntil(() -> rows(lists(article)[0]).contains("房角镜检查要点 王明"));
        // The hub row loses its paid mark once the article is bought.
        assertFalse(rows(college).contains("付费 房角镜检查要点"));
    }

    @Test
    public void aLowBalanceSendsToRechargeWhereWechatPayAnswersUnpaid() throws Exception {
        TestApp.signIn("13813100002");
        // Started with type, id and fee extras, skipping the hub entirely.
        PayConfirmUI pay = TestApp.start(PayConfirmUI.class, intent(PayConfirmUI.class).putExtra(PayConfirmUI.KEY_TYPE, PayConfirmUI.TYPE_ARTICLE)
                .putExtra(PayConfirmUI.KEY_ID, "13104").putExtra(PayConfirmUI.KEY_FEES, "20.0"));
        click(pay.findViewById(R.id.btnToPay));
        payPassword();
        TestApp.waitUntil(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
        RechargeUI recharge = (RechargeUI) TestApp.next(pay);
        // A payment refused for low balance records no purchase.
        assertTrue(ApiServer.get().store.findAll("training_purchases", "doctorId", "13102").isEmpty());
        ((EditText) recharge.findViewById(R.id.et_recharge_amount)).setText("50");
        recharge.findViewById(R.id.btn_recharge_pay).performClick();
        TestApp.waitUntil(() -> "充值失败".equals(ShadowToast.getTextOfLatestToast()));
        // The failed recharge leaves the balance at 5.0, still short of the 20.0 fee.
        assertEquals(5.0, balance(13102), 0.001);
    }
}
