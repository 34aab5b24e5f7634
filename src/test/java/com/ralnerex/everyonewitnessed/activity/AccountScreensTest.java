/*
 * Drives the account screens end to end against the test backend: registration and password reset
 * by SMS code, password editing, the setting centre, the web pages, feedback and exclusive
 * certification. Each step opens a screen by clicking a row and continuing on the activity that
 * click started. Results are checked through toasts, the cached user, a fresh login and the
 * backend's request log. A toast read at once with latestToast comes from a check on the screen
 * itself, while waitForToast is used where the answer comes back from the backend.
 */
package com.ralnerex.everyonewitnessed.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.RadioButton;

import com.ralnerex.everyonewitnessed.BackendTest;
import com.ralnerex.everyonewitnessed.MainActivity;
import com.ralnerex.everyonewitnessed.R;
import com.ralnerex.everyonewitnessed.Setting;
import com.ralnerex.everyonewitnessed.common.Constants;
import com.ralnerex.everyonewitnessed.common.ImageQuality;
import com.ralnerex.everyonewitnessed.common.Role;
import com.ralnerex.everyonewitnessed.common.UserCache;
import com.ralnerex.everyonewitnessed.entity.User;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AccountScreensTest extends BackendTest {

    /** The main screen with its personal-centre tab open. */
    static Activity personalCentre() {
        Activity main = start(MainActivity.class, null);
        click(main, R.id.nav_item_personal_center);
        // The tab's content appears only after the click, so the setting row is waited for before
        // any caller clicks rows inside it.
        waitFor(() -> main.findViewById(R.id.ll_setting_center) != null);
        return main;
    }

    /**
     * Clicks a row and returns the activity that click launched, so a test carries on from the new
     * screen.
     */
    private static Activity open(Activity from, int id) throws Exception {
        click(from, id);
        return next(from);
    }

    /** Asks for an SMS code on the screen and reads it from the stand-in's log. */
    private static String smsCode(Activity screen, String mobile) {
        type(screen, R.id.et_mobile, mobile);
        click(screen, R.id.tv_get_code);
        // Waiting for the sent toast first means the backend has logged the code before the log is
        // read.
        waitForToast("验证码已发送");
        // The pattern is keyed on the mobile number, so a code sent to another number in the same
        // run cannot match.
        Matcher m = Pattern.compile("SMS code for " + mobile + ": (\\d+)").matcher(server.log().toString());
        assertTrue(m.find());
        return m.group(1);
    }

    /** Logs in on the login screen and tells whether the main screen opened. */
    private static boolean logsIn(Activity login, String mobile, String password) {
        // Clearing old toasts keeps an earlier one from ending the wait below before this login
        // has answered.
        ShadowToast.reset();
        type(login, R.id.et_username, mobile);
        type(login, R.id.et_password, password);
        click(login, R.id.btn_login);
        // A refused login only shows a toast and an accepted one starts an activity, so either
        // ends the wait.
        waitFor(() -> latestToast() != null || shadowOf(login).peekNextStartedActivity() != null);
        // peek leaves the started intent queued and get takes it off, so a later logsIn on the
        // same login screen sees only its own start.
        return shadowOf(login).peekNextStartedActivity() != null && MainActivity.class.getName()
                .equals(shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void registeringWithTheSmsCodeMakesAMonitorWhoCanLogIn() throws Exception {
        Activity login = start(LoginActivity.class, null);
        Activity register = open(login, R.id.tv_register);
        // With no mobile typed, asking for a code must be refused at once.
        click(register, R.id.tv_get_code);
        assertEquals("请输入手机号", latestToast());
        String code = smsCode(register, "13700137000");
        // Appending a digit makes a wrong code, which the backend must reject before the right one
        // is accepted.
        type(register, R.id.et_code, code + "1");
        type(register, R.id.et_password, "start123");
        click(register, R.id.btn_commit);
        waitForToast("验证码错误");
        type(register, R.id.et_code, code);
        click(register, R.id.btn_commit);
        waitForToast("注册成功");
        assertTrue(register.isFinishing());
        assertTrue(logsIn(login, "13700137000", "start123"));
        // A new registration carries role 6, the same role the existing monitor account reports
        // after its password change below.
        assertEquals(6, UserCache.user(app).getRole());
    }

    @Test
    public void aResetPasswordLogsIn() throws Exception {
        Activity login = start(LoginActivity.class, null);
        Activity reset = open(login, R.id.tv_forgot_password);
        String code = smsCode(reset, "13900139006");
        type(reset, R.id.et_password, "fresh456");
        click(reset, R.id.btn_commit);
        // Without a code the reset is refused on the screen, so the toast is read without waiting.
        assertEquals("请输入验证码", latestToast());
        type(reset, R.id.et_code, code);
        click(reset, R.id.btn_commit);
        waitForToast("密码已重置");
        assertTrue(reset.isFinishing());
        // Once the reset has succeeded, the old password must fail and the new one must work.
        assertFalse(logsIn(login, "13900139006", "monitor456"));
        assertTrue(logsIn(login, "13900139006", "fresh456"));
    }

    @Test
    public void theEditedPasswordIsKeptHereAndThere() throws Exception {
        login("13800138006", "monitor123");
        Activity edit = open(personalCentre(), R.id.ll_edit_password);
        // The old password is one character short and the confirmation differs, so the
        // old-password check has to fire first; after it is corrected, the mismatch is reported.
        type(edit, R.id.et_old_password, "monitor12");
        type(edit, R.id.et_new_password, "better123");
        type(edit, R.id.et_confirm_password, "better124");
        click(edit, R.id.btn_ok);
        assertEquals("原密码错误", latestToast());
        type(edit, R.id.et_old_password, "monitor123");
        click(edit, R.id.btn_ok);
        assertEquals("两次输入的密码不一致", latestToast());
        type(edit, R.id.et_confirm_password, "better123");
        click(edit, R.id.btn_ok);
        waitFor(edit::isFinishing);
        // The cached user already holds the new password when the screen closes, and a fresh login
        // with it still returns role 6.
        assertEquals("better123", UserCache.user(app).getPassword());
        assertEquals(6, login("13800138006", "better123").getRole());
    }

    @Test
    public void theSettingCentreKeepsTheQualityShowsAboutAndLogsOut() throws Exception {
        login("13800138006", "monitor123");
        Activity main = personalCentre();
        Activity setting = open(main, R.id.ll_setting_center);
        // Original quality is checked when the screen first opens.
        assertTrue(((RadioButton) setting.findViewById(R.id.rb_original_image)).isChecked());
        click(setting, R.id.rb_general);
        // The choice is saved on the click, with no confirm step, and a reopened setting screen
        // shows it checked.
        assertEquals(ImageQuality.GENERAL, Setting.getImageQuality(app));
        Activity again = open(main, R.id.ll_setting_center);
        assertTrue(((RadioButton) again.findViewById(R.id.rb_general)).isChecked());

        click(open(again, R.id.ll_about_us), R.id.btn_check_version);
        assertEquals("暂无新版本", latestToast());

        // Logging out from the second setting screen must also finish the main screen underneath
        // and leave the login screen as the next activity.
        click(again, R.id.btn_logout);
        assertFalse(UserCache.isUserLogin(app));
        assertEquals(0, Role.get());
        assertTrue(main.isFinishing());
        assertTrue(next(again) instanceof LoginActivity);
    }

    @Test
    public void theWebPagesOpenWithTheirTitleAndUrl() throws Exception {
        login("13800138006", "monitor123");
        Activity main = personalCentre();
        // The three arrays are parallel: row i must open a page titled titles[i] that loads
        // urls[i].
        int[] rows = {R.id.ll_new_strategy, R.id.ll_help_center, R.id.ll_about_us};
        String[] titles = {"新手攻略", "帮助中心", "关于我们"};
        String[] urls = {Constants.strategyUrl, Constants.helpUrl, Constants.aboutUsUrl};
        for (int i = 0; i < rows.length; i++) {
            Activity page = open(main, rows[i]);
            assertEquals(titles[i], ProfileTest.text(page, R.id.tv_tb_title));
            assertEquals(urls[i], shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        }
        // The configured URLs point at the test backend, so the help page is fetched over HTTP and
        // its HTML title checked.
        assertTrue(Constants.strategyUrl.startsWith(server.url()));
        String page = new Scanner(new java.net.URL(Constants.helpUrl).openStream(), "UTF-8").useDelimiter("\\A").next();
        assertTrue(page.contains("<title>帮助中心</title>"));
    }

    @Test
    public void feedbackNeedsSubjectAndContentThenIsKept() throws Exception {
        login("13800138006", "monitor123");
        Activity feedback = open(personalCentre(), R.id.ll_feedback);
        // Subject is checked before content, and each check answers with a toast at once.
        click(feedback, R.id.btn_confirm);
        assertEquals("请输入主题", latestToast());
        type(feedback, R.id.et_theme, "定位不准");
        click(feedback, R.id.btn_confirm);
        assertEquals("请输入内容", latestToast());
        type(feedback, R.id.et_content, "天河区点位定位偏差约200米");
        click(feedback, R.id.btn_confirm);
        waitForToast("提交成功，感谢您的反馈");
        assertTrue(feedback.isFinishing());
        // The logged line joins the user's mobile, the subject and the content, which shows both
        // fields were sent for the logged-in user.
        assertTrue(server.log().contains("Feedback from 13800138006: 定位不准 / 天河区点位定位偏差约200米"));
    }

    @Test
    public void exclusiveCertificationListsAndSendsTheCodes() throws Exception {
        login("13800138006", "monitor123");
        Activity certification = open(personalCentre(), R.id.ll_exclusive_certification);
        // The list loads asynchronously, so the wait holds until a known entry appears before its
        // texts are read.
        waitFor(() -> texts(certification.findViewById(R.id.recycler_view)).contains("王主管"));
        assertTrue(texts(certification.findViewById(R.id.recycler_view)).contains("主管认证"));
        // Each confirm button first checks its own empty field.
        click(certification, R.id.tv_account_certification);
        assertEquals("请输入账号认证码", latestToast());
        click(certification, R.id.tv_director_certification);
        assertEquals("请输入主管认证码", latestToast());
        // The backend rejects one code and accepts the other, and the new authorisation is only
        // seen through a fresh login.
        type(certification, R.id.et_account_certification, "MEDIA2025");
        click(certification, R.id.tv_account_certification);
        waitForToast("认证码无效");
        type(certification, R.id.et_account_certification, "MEDIA2026");
        click(certification, R.id.tv_account_certification);
        waitForToast("认证成功");
        User user = login("13800138006", "monitor123");
        // The new authorisation is read at index 1 of the re-fetched user's list.
        assertEquals("Media", user.getAuthorizes().get(1).getType());
        assertEquals("羊城户外传媒", user.getAuthorizes().get(1).getName());
    }
}
