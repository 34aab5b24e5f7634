/*
 * Holds the logged-in user's profile as parsed by Gson, with password and token marked as local
 * values. It covers identity, role, contact and region fields, and lists of ID cards, bank cards
 * and authorizations. User and its three nested types all implement Serializable, so the whole
 * object with its lists can go through Java serialization. Authorizes also implements
 * MultiItemEntity, so one list can mix title rows and detail rows by itemType.
 */
package com.ralnerex.everyonewitnessed.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The logged-in user, also kept by UserCache.
 */
public class User implements Serializable {

    /**
     * 用户id
     */
    private int user_id;
    /**
     * 账号
     */
    private String account;
    /**
     * 密码 (本地)
     */
    private String password;
    /**
     * auth-token (本地)
     */
    private String token;
    /**
     * 4 审核员, 5 监测主管, 6 监测员
     */
    private int role;
    /**
     * 姓名
     */
    private String name;
    /**
     * 手机号
     */
    private String mobile;
    /**
     * 头像地址
     */
    private String avatar;
    /**
     * M 男, F 女
     */
    private String gender;
    /**
     * 生日 yyyy-MM-dd
     */
    private String birth;
    /**
     * 国家, 省, 市, 街道id
     */
    private List<Integer> regions;
    /**
     * 邮编
     */
    @SerializedName("post_code")
    private String postCode;
    /**
     * 邮箱
     */
    private String email;
    /**
     * 微信号
     */
    private String weixin;
    /**
     * 支付宝账号
     */
    private String alipay;
    /**
     * 身份证
     */
    @SerializedName("id_cards")
    private List<IdCards> idCards;
    /**
     * 银行卡
     */
    @SerializedName("bank_cards")
    private List<BankCard> bankCards = new ArrayList<>();
    /**
     * 专属认证
     */
    private List<Authorizes> authorizes;

    /**
     * No setter; 0 when user_id is absent from the JSON.
     */
    public int getUser_id() {
        return user_id;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * 4, 5 or 6 per the field note; 0 is the default when the key is absent.
     */
    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * Compared as text: "M" or "F" per the field note.
     */
    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    /**
     * Kept as text; because yyyy-MM-dd is fixed-width and zero-padded, string order matches date
     * order.
     */
    public String getBirth() {
        return birth;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    /**
     * The ids are ordered country, province, city, street, so index 2 is the city id; the list is
     * null when regions is absent.
     */
    public List<Integer> getRegions() {
        return regions;
    }

    public void setRegions(List<Integer> regions) {
        this.regions = regions;
    }

    public String getPostCode() {
        return postCode;
    }

    public void setPostCode(String postCode) {
        this.postCode = postCode;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getWeixin() {
        return weixin;
    }

    public void setWeixin(String weixin) {
        this.weixin = weixin;
    }

    public String getAlipay() {
        return alipay;
    }

    public void setAlipay(String alipay) {
        this.alipay = alipay;
    }

    /**
     * No default list, so this is null when id_cards is absent.
     */
    public List<IdCards> getIdCards() {
        return idCards;
    }

    public void setIdCards(List<IdCards> idCards) {
        this.idCards = idCards;
    }

    /**
     * Starts as an empty list, so it is non-null when bank_cards is absent, though an explicit
     * JSON null makes it null. There is no setter.
     */
    public List<BankCard> getBankCards() {
        return bankCards;
    }

    /**
     * No default list, so this is null when authorizes is absent.
     */
    public List<Authorizes> getAuthorizes() {
        return authorizes;
    }

    /**
     * One ID card: front and back image URLs and a review status.
     */
    public static class IdCards implements Serializable {

        /**
         * 正面
         */
        @SerializedName("front_url")
        private String frontUrl;
        /**
         * 反面
         */
        @SerializedName("back_url")
        private String backUrl;
        /**
         * 0 审核中, 1 已认证, 2 被驳回
         */
        private int status;

        public String getFrontUrl() {
            return frontUrl;
        }

        public void setFrontUrl(String frontUrl) {
            this.frontUrl = frontUrl;
        }

        public String getBackUrl() {
            return backUrl;
        }

        public void setBackUrl(String backUrl) {
            this.backUrl = backUrl;
        }

        /**
         * 0 under review, 1 verified, 2 rejected; 0 is also the default when the key is absent.
         */
        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }

    /**
     * One bank card: bank and branch names, card number, holder, logo URL and a review status.
     */
    public static class BankCard implements Serializable {

        /**
         * 银行名称
         */
        @SerializedName("bank_name")
        private String bankName;
        /**
         * 支行名称
         */
        @SerializedName("branch_name")
        private String branchName;
        /**
         * 卡号
         */
        @SerializedName("card_no")
        private String cardNo;
        /**
         * 持卡人
         */
        private String name;
        /**
         * 银行logo
         */
        @SerializedName("bank_logo")
        private String bankLogo;
        /**
         * 0 审核中, 1 已通过, 2 被驳回
         */
        private int status;

        public String getBankName() {
            return bankName;
        }

        public void setBankName(String bankName) {
            this.bankName = bankName;
        }

        public String getBranchName() {
            return branchName;
        }

        public void setBranchName(String branchName) {
            this.branchName = branchName;
        }

        /**
         * Kept as text, which keeps any leading zeros and allows more digits than a long can hold.
         */
        public String getCardNo() {
            return cardNo;
        }

        public void setCardNo(String cardNo) {
            this.cardNo = cardNo;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getBankLogo() {
            return bankLogo;
        }

        /**
         * 0 under review, 1 passed, 2 rejected; 0 is also the default when the key is absent.
         */
        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }

    /**
     * One authorization or a title row above authorizations. type holds "Media" or
     * "ServantManager", and the locally set itemType tells the adapter which row kind to draw.
     */
    public static class Authorizes implements Serializable, MultiItemEntity {

        /**
         * 17 标题, 18 详情 (本地)
         */
        private int itemType;
        /**
         * Media | ServantManager
         */
        private String type;
        /**
         * 名称
         */
        private String name;
        /**
         * 认证时间
         */
        @SerializedName("created_at")
        private String createdAt;

        /**
         * Returns 17 for a title row or 18 for a detail row once setItemType has run; after
         * parsing it is 0.
         */
        @Override
        public int getItemType() {
            return itemType;
        }

        public void setItemType(int itemType) {
            this.itemType = itemType;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getCreatedAt() {
            return createdAt;
        }

        public void setCreatedAt(String createdAt) {
            this.createdAt = createdAt;
        }
    }
}
