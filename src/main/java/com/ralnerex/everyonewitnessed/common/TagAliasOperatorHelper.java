/*
 * Sends a TagAliasBean to the JPush alias call that matches its action code, passing the caller's
 * sequence number along. Action 2 sets the alias, action 3 deletes it, and any other action does
 * nothing. One lazily created instance is returned by getInstance.
 */
package com.ralnerex.everyonewitnessed.common;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

/**
 * Hands alias requests to JPush.
 */
public class TagAliasOperatorHelper {
    public static int sequence;

    private static TagAliasOperatorHelper mInstance;

    public static TagAliasOperatorHelper getInstance() {
        if (mInstance == null) {
            mInstance = new TagAliasOperatorHelper();
        }
        return mInstance;
    }

    /**
     * Only action and alias are read from the bean. The sequence passed to JPush is this
     * parameter, not the static field of the same name.
     */
    public void handleAction(Context context, int sequence, TagAliasBean tagAliasBean) {
        switch (tagAliasBean.action) {
            case 2: // 设置别名
                JPushInterface.setAlias(context, sequence, tagAliasBean.alias);
                break;
            case 3: // 删除别名
                JPushInterface.deleteAlias(context, sequence);
                break;
            default:
                break;
        }
    }

    /**
     * The alias is read only for action 2. Deleting an alias uses the sequence alone.
     */
    public static class TagAliasBean {
        public int action;
        public String alias;
        public boolean isAliasAction;
    }
}
