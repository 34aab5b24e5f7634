package com.ralnerex.everyonewitnessed.activity;

import com.ralnerex.everyonewitnessed.R;
import com.ralnerex.everyonewitnessed.common.Constants;

/**
 * Sets a new password for a mobile confirmed by SMS code, then goes back to login.
 */
public class ResetPasswordActivity extends RegisterActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_reset_password;
    }

    @Override
    protected String commitUrl() {
        return Constants.resetPasswordUrl;
    }
}
