/*
 * Tests the profile's single-field binding screens: each opens from a profile row prefilled with
 * the current value, checks its input, and on success finishes with a result that handBack
 * delivers to the profile, since Robolectric does not return activity results by itself. Each
 * change is then confirmed through a fresh login that fetches the user again. handBack is
 * package-visible and static, and the authentication and bank-card tests reuse it.
 */
package com.ralnerex.everyonewitnessed.activity;

import static com.ralnerex.everyonewitnessed.activity.ProfileTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.ralnerex.everyonewitnessed.BackendTest;
import com.ralnerex.everyonewitnessed.R;
import com.ralnerex.everyonewitnessed.entity.User;

import org.junit.Test;

import java.util.function.Function;

public class BindingTest extends BackendTest {

    /** Taps the profile row and starts the binding screen it asked for. */
    private static Activity open(Activity profile, int row) throws Exception {
        click(profile, row);
        return next(profile);
    }

    /** Once the binding screen has finished, hands its result back to the profile. */
    static void handBack(Activity caller, Activity screen) {
        // Finishing can follow a backend reply, so the wait comes before the result is read.
        waitFor(screen::isFinishing);
        // The screen's starting intent is passed so that Robolectric can match it to the request
        // code the profile used.
        shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
    }

    @Test
    public void thePhoneNumberIsCheckedAndSentByItsScreen() throws Exception {
        login("13900139006", "monitor456");
        Activity profile = start(EditPersonalInformationActivity.class, null);
        Activity binding = open(profile, R.id.ll_phone_number_binding);
        assertEquals("13900139006", text(binding, R.id.et_phone_number));
        click(binding, R.id.btn_ok);
        assertTrue("an unchanged number just closes", binding.isFinishing());
        // The trailing space in the searched text matches the user update request itself and not
        // its sub-paths.
        assertFalse(server.log().toString().contains("POST /api/user "));

        binding = open(profile, R.id.ll_phone_number_binding);
        // A lone space is refused as empty, so the input is trimmed before it is checked.
        type(binding, R.id.et_phone_number, " ");
        click(binding, R.id.btn_ok);
        assertEquals("请输入手机号", latestToast());
        type(binding, R.id.et_phone_number, "1390013900");
        click(binding, R.id.btn_ok);
        assertEquals("请输入正确的手机号", latestToast());
        type(binding, R.id.et_phone_number, "13800138006");
        click(binding, R.id.btn_ok);
        // A number already held by another account is refused by the backend, hence the wait for
        // its toast.
        waitForToast("该手机号已被使用");
        type(binding, R.id.et_phone_number, "13700137006");
        click(binding, R.id.btn_ok);
        handBack(profile, binding);
        assertEquals("13700137006", text(profile, R.id.tv_phone_number));
        // Logging in with the new number and the unchanged password shows that the mobile changed
        // on the backend.
        assertEquals("13700137006", login("13700137006", "monitor456").getMobile());
    }

    /**
     * Runs one binding round trip: the field must open with the value the profile row shows, an
     * empty value is refused with emptyToast, and the new value must reach both the profile row
     * and the user from a fresh login, read through kept.
     */
    private void bind(Activity profile, int row, int field, String emptyToast, String value, int shown,
                      Function<User, String> kept) throws Exception {
        String before = text(profile, shown);
        Activity binding = open(profile, row);
        assertEquals(before, text(binding, field));
        type(binding, field, "");
        click(binding, R.id.btn_ok);
        assertEquals(emptyToast, latestToast());
        type(binding, field, value);
        click(binding, R.id.btn_ok);
        handBack(profile, binding);
        // The row is updated only after the result has been handled, so it is waited for rather
        // than read at once.
        waitFor(() -> value.equals(text(profile, shown)));
        assertEquals(value, kept.apply(login("13800138006", "monitor123")));
    }

    @Test
    public void zipCodeEmailWechatAndAlipayComeBackAndAreSent() throws Exception {
        login("13800138006", "monitor123");
        Activity profile = start(EditPersonalInformationActivity.class, null);
        bind(profile, R.id.ll_zip_code_binding, R.id.et_zip_code, "请输入邮编", "518000",
                R.id.tv_zip_code, User::getPostCode);
        bind(profile, R.id.ll_email_binding, R.id.et_email, "请输入邮箱", "zjc@example.org",
                R.id.tv_email, User::getEmail);
        bind(profile, R.id.ll_wechat_binding, R.id.et_wechat_id, "请输入微信号", "zjc_wx",
                R.id.tv_wechat_id, User::getWeixin);
        bind(profile, R.id.ll_ali_pay_binding, R.id.et_ali_pay_id, "请输入支付宝号", "zjc@alipay.example",
                R.id.tv_ali_pay_id, User::getAlipay);
    }
}
