/*
 * Walks the bank-card binding form through its required-field checks in the order the form raises
 * them, then submits it and follows the pending card to the profile row, the backend and the audit
 * result screen. A second test uses an account whose card is already approved and checks the bound
 * text and the approved panel.
 */
package com.ralnerex.everyonewitnessed.activity;

import static com.ralnerex.everyonewitnessed.activity.BindingTest.handBack;
import static com.ralnerex.everyonewitnessed.activity.ProfileTest.spin;
import static com.ralnerex.everyonewitnessed.activity.ProfileTest.tapInDialog;
import static com.ralnerex.everyonewitnessed.activity.ProfileTest.text;
import static com.ralnerex.everyonewitnessed.activity.ProfileTest.wheels;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.ralnerex.everyonewitnessed.BackendTest;
import com.ralnerex.everyonewitnessed.R;
import com.ralnerex.everyonewitnessed.entity.User;

import org.junit.Test;

public class BankCardTest extends BackendTest {

    /**
     * The toast is read without waiting, so only checks that the form answers on the screen fit
     * this helper.
     */
    private static void commitExpecting(Activity binding, String toast) {
        click(binding, R.id.btn_commit);
        assertEquals(toast, latestToast());
    }

    @Test
    public void everyFieldIsCheckedThenTheCardIsKeptAndItsReviewShows() throws Exception {
        login("13900139006", "monitor456");
        Activity profile = start(EditPersonalInformationActivity.class, null);
        assertEquals("去绑定", text(profile, R.id.tv_bank_card));
        click(profile, R.id.ll_bank_card_binding);
        Activity binding = next(profile);
        assertTrue(binding instanceof BankCardBindingActivity);
        // The bank list is fetched when the screen opens, and the wait keeps the bank picker below
        // from being used before the list has arrived.
        waitFor(() -> server.log().toString().contains("GET /api/user/banks -> 1"));

        commitExpecting(binding, "请输入姓名");
        type(binding, R.id.et_username, "陈监测");
        commitExpecting(binding, "请输入您的银行卡号");
        type(binding, R.id.et_bank_card_number, "6227003320240001234");
        commitExpecting(binding, "请输入银行预留手机号");
        // A ten-digit number fails the format check; the eleven-digit number typed next passes it.
        type(binding, R.id.et_phone_number, "1390013900");
        commitExpecting(binding, "请输入正确的手机号");
        type(binding, R.id.et_phone_number, "13900139006");
        commitExpecting(binding, "请选择开户银行");
        click(binding, R.id.tv_bank_name);
        // The first wheel is turned to its second entry, which the fetched bank list makes the
        // bank asserted just after.
        spin(wheels().get(0), 1);
        tapInDialog("确定");
        assertEquals("中国建设银行", text(binding, R.id.tv_bank_name));
        commitExpecting(binding, "请输入开户支行");
        type(binding, R.id.et_branch_bank_name, "广州海珠支行");
        click(binding, R.id.btn_commit);
        // The form only finishes after the backend has accepted the card, and the profile row
        // changes once the result is handed back.
        handBack(profile, binding);
        assertEquals("审核中", text(profile, R.id.tv_bank_card));

        User.BankCard kept = login("13900139006", "monitor456").getBankCards().get(0);
        assertEquals("6227003320240001234", kept.getCardNo());
        assertEquals("中国建设银行", kept.getBankName());
        assertEquals("广州海珠支行", kept.getBranchName());
        // A newly bound card comes back with status 0, which the profile row shows as in review.
        assertEquals(0, kept.getStatus());

        click(profile, R.id.ll_bank_card_binding);
        Activity review = next(profile);
        assertTrue(review instanceof BankCardAuditResultActivity);
        assertEquals(View.VISIBLE, review.findViewById(R.id.ll_in_the_review).getVisibility());
        // The audit screen's rebinding button must start the binding form again.
        click(review, R.id.btn_rebinding);
        assertEquals(BankCardBindingActivity.class.getName(),
                shadowOf(review).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anApprovedCardShowsAsBound() throws Exception {
        login("13800138006", "monitor123");
        Activity profile = start(EditPersonalInformationActivity.class, null);
        assertEquals("已绑定", text(profile, R.id.tv_bank_card));
        click(profile, R.id.ll_bank_card_binding);
        Activity review = next(profile);
        assertEquals(View.VISIBLE, review.findViewById(R.id.ll_approved).getVisibility());
    }
}
