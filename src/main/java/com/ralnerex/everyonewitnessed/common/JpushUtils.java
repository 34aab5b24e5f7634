/*
 * Sets or removes this device's JPush alias through TagAliasOperatorHelper and records the outcome
 * in Setting so that a set is not repeated.
 */
package com.ralnerex.everyonewitnessed.common;

import android.content.Context;

import com.ralnerex.everyonewitnessed.EwApplication;
import com.ralnerex.everyonewitnessed.Setting;

public class JpushUtils {

    /**
     * @param context 上下文
     * @param alias   别名
     */
    public static void setJpushAlias(Context context, String alias) {
        if (alias == null) {
            return;
        }
        // Skips the request whenever Setting reports stored push info.
        if (Setting.hasJpushInfo(context)) {
            return;
        }
        TagAliasOperatorHelper.TagAliasBean tagAliasBean = new TagAliasOperatorHelper.TagAliasBean();
        tagAliasBean.action = 2;
        // The shared sequence is raised before each request so that every request gets its own
        // number.
        TagAliasOperatorHelper.sequence++;
        tagAliasBean.alias = alias;
        tagAliasBean.isAliasAction = true;
        TagAliasOperatorHelper.getInstance().handleAction(EwApplication.getInstance(), TagAliasOperatorHelper.sequence, tagAliasBean);
        // Recorded right after the request is handed off, without waiting for its result.
        Setting.updateJpushInfo(context, alias);
    }

    public static void delJpushAlias(Context context) {
        TagAliasOperatorHelper.TagAliasBean tagAliasBean = new TagAliasOperatorHelper.TagAliasBean();
        tagAliasBean.action = 3;
        TagAliasOperatorHelper.sequence++;
        tagAliasBean.isAliasAction = true;
        TagAliasOperatorHelper.getInstance().handleAction(EwApplication.getInstance(), TagAliasOperatorHelper.sequence, tagAliasBean);
        // Stores an empty alias in place of the old one.
        Setting.updateJpushInfo(context, "");
    }
}
