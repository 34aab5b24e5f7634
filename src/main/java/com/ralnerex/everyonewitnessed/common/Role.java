/*
 * Caches the user's role code and loads it from UserCache on any get made while no role is set.
 */
package com.ralnerex.everyonewitnessed.common;

import com.ralnerex.everyonewitnessed.EwApplication;

public class Role {

    public static final int REVIEW = 4;

    public static final int DISTRIBUTION = 5;

    public static final int MONITORING = 6;

    private static int role;

    public static synchronized int get() {
        if (role == 0) {
            role = UserCache.role(EwApplication.getInstance());
        }
        return role;
    }

    /**
     * Setting 0 makes the next get reload the role from UserCache.
     */
    public static void setRole(int role) {
        Role.role = role;
    }
}
