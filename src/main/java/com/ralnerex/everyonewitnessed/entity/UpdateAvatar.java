/*
 * Holds the avatar URLs returned after an avatar upload.
 */
package com.ralnerex.everyonewitnessed.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * URLs of an uploaded avatar.
 */
public class UpdateAvatar {

    /**
     * 头像地址
     */
    @SerializedName("avatar_urls")
    private List<String> avatarUrls;

    /**
     * Null when the JSON lacks avatar_urls, since the field has no default.
     */
    public List<String> getAvatarUrls() {
        return avatarUrls;
    }

}
