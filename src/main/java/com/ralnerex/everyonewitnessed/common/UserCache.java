/*
 * Keeps the logged-in user as a single JSON string in private SharedPreferences and derives login
 * state, token and role from it. update writes the serialised user and clear removes it. Each
 * reader goes back to storage on every call, so there is no in-memory copy to keep in sync.
 */
package com.ralnerex.everyonewitnessed.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralnerex.everyonewitnessed.entity.User;
import com.xingzhi.android.open.tool.ConvertTool;

public class UserCache {

  private static final String PREFS_NAME = "com.ralnerex.everyonewitnessed.usercache";
  private static final String USER_KEY = "user_info_v1";

  public static void update(Context context, User user) {
    if (user == null) {
      // A null user leaves any stored user untouched instead of logging it out; use clear for
      // that.
      return;
    }
    String userJson = ConvertTool.toJson(user);

    SharedPreferences.Editor editor =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
    editor.putString(USER_KEY, userJson);
    // commit writes synchronously, so a token read right after update already sees the new user.
    editor.commit();
  }

  public static void clear(Context context) {
    SharedPreferences.Editor editor =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
    editor.remove(USER_KEY);
    editor.commit();
  }

  public static User user(Context context) {
    // When nothing is stored, callers get this fresh User rather than null.
    User user = new User();
    if (isUserLogin(context)) {
      SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
      String userJson = prefs.getString(USER_KEY, null);
      user = ConvertTool.fromJson(userJson, User.class);
    }
    return user;
  }

  public static String token(Context context) {
    User user = user(context);
    if (user != null) {
      return user.getToken();
    }
    return "";
  }

  public static int role(Context context) {
    User user = user(context);
    if (user != null) {
      return user.getRole();
    }
    return 0;
  }

  public static boolean isUserLogin(Context context) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    String userJson = prefs.getString(USER_KEY, null);
    // The key merely being present counts as logged in; the stored JSON is not parsed here.
    if (userJson == null) {
      return false;
    }
    return true;
  }
}
