/*
 * Covers LoginActivity's checks before any request, the server's refusal of a wrong password, the
 * user and push alias cached after a successful login, and the return to a pre-filled login screen
 * when the server rejects a stored token.
 */
package com.ralnerex.everyonewitnessed.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.ralnerex.everyonewitnessed.BackendTest;
import com.ralnerex.everyonewitnessed.MainActivity;
import com.ralnerex.everyonewitnessed.R;
import com.ralnerex.everyonewitnessed.common.UserCache;
import com.ralnerex.everyonewitnessed.entity.User;

import org.junit.Test;

import cn.jpush.android.api.JPushInterface;

public class LoginTest extends BackendTest {

    private LoginActivity submit(String mobile, String password) {
        // Each call builds a new login screen, so a test's earlier inputs do not carry over.
        LoginActivity login = start(LoginActivity.class, null);
        type(login, R.id.et_username, mobile);
        type(login, R.id.et_password, password);
        click(login, R.id.btn_login);
        return login;
    }

    @Test
    public void checksTheInputBeforeAsking() {
        // Each bad input is refused with its own toast, and the empty server log at the end shows
        // that none of these attempts sent a request.
        submit("", "monitor123");
        assertEquals("请输入手机号", latestToast());
        submit("1380013800", "monitor123");
        assertEquals("请输入正确的手机号", latestToast());
        submit("13800138006", "");
        assertEquals("请输入密码", latestToast());
        submit("13800138006", "12345");
        assertEquals("密码不能小于6个字符", latestToast());
        assertTrue(server.log().isEmpty());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() {
        submit("13800138006", "wrong-password");
        // The refusal arrives asynchronously, so the test waits for a toast before comparing its
        // text.
        waitFor(() -> latestToast() != null);
        assertEquals("账号或密码错误", latestToast());
        assertTrue(!UserCache.isUserLogin(app));
    }

    @Test
    public void theRightPasswordOpensTheMainScreen() throws Exception {
        LoginActivity login = submit("13800138006", "monitor123");
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        User user = UserCache.user(app);
        assertEquals("13800138006", user.getAccount());
        assertEquals(6, user.getRole());
        assertTrue(user.getToken() != null && !user.getToken().isEmpty());
        assertEquals("13800138006", JPushInterface.getAlias());
        // A successful login makes exactly one request to the server.
        assertEquals("[POST /api/user/login -> 1 登录成功]", server.log().toString());
    }

    @Test
    public void anUnknownTokenBringsTheLoginScreenBackPreFilled() throws Exception {
        User user = login("13800138006", "monitor123");
        // The cached token is replaced with one the server does not know, so the main screen's
        // first request is rejected.
        user.setToken("expired");
        UserCache.update(app, user);
        start(MainActivity.class, null);
        // The login screen is started from the application context, so the wait checks the app's
        // started intents until one targets LoginActivity.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null
                && LoginActivity.class.getName().equals(
                        shadowOf(app).peekNextStartedActivity().getComponent().getClassName()));
        Activity login = next(app);
        // Both fields come back filled from the cached account and password.
        assertEquals("13800138006", ((TextView) login.findViewById(R.id.et_username)).getText().toString());
        assertEquals("monitor123", ((TextView) login.findViewById(R.id.et_password)).getText().toString());
    }
}
