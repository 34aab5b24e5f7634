/*
 * Holds the database file name and the server endpoints the app calls. Every endpoint except
 * aboutUsUrl is MAIN_ENGINE plus a fixed path, so changing MAIN_ENGINE moves all of them together.
 * aboutUsUrl is a fixed address that carries its version and platform in the query string.
 */
package com.ralnerex.everyonewitnessed.common;

public interface Constants {
    String DB_NAME = "everyonewitnessed.db";
    // The system property mainEngine, when set, points every endpoint at another server.
    String MAIN_ENGINE = System.getProperty("mainEngine", "https://api.backend.example");
    String strategyUrl = MAIN_ENGINE + "/api/strategy";
    String taskUrl = MAIN_ENGINE + "/api/task";
    String taskCalendarUrl = MAIN_ENGINE + "/api/calendar";
    String loginUrl = MAIN_ENGINE + "/api/user/login";
    String servantUrl = MAIN_ENGINE + "/api/servant";
    String uploadTaskUrl = MAIN_ENGINE + "/api/task/upload";
    String registerUrl = MAIN_ENGINE + "/api/user/regist";
    String getSmsCodeUrl = MAIN_ENGINE + "/api/sms/verify";
    String locationListUrl = MAIN_ENGINE + "/api/task/location";
    String settlementUrl = MAIN_ENGINE + "/api/settlement";
    String agreementUrl = MAIN_ENGINE + "/api/agreement";
    String feedbackUrl = MAIN_ENGINE + "/api/user/feedback";
    String resetPasswordUrl = MAIN_ENGINE + "/api/user/resetpwd";
    String financeUrl = MAIN_ENGINE + "/api/user/finance";
    String assignUrl = MAIN_ENGINE + "/api/task/assign";
    String taskStateUrl = MAIN_ENGINE + "/api/task/state";
    String authorizeUrl = MAIN_ENGINE + "/api/user/authorize";
    String banksUrl = MAIN_ENGINE + "/api/user/banks";
    String amountUrl = MAIN_ENGINE + "/api/user/amount";
    String rejectCountUrl = MAIN_ENGINE + "/api/user/reject/count";
    String billingUrl = MAIN_ENGINE + "/api/user/billing";
    // 关于我们
    String aboutUsUrl = "https://info.backend.example/aboutUs/aboutUs.php?v=2.0.1&os=android";
    // 消息接口
    String messageUrl = MAIN_ENGINE + "/api/user/message";
    // 修改消息状态
    String messageStatusUrl = MAIN_ENGINE + "/api/user/message/status";

    /**
     * Same path as settlementUrl, so both names resolve to one endpoint.
     */
    String withdrawalUrl = MAIN_ENGINE + "/api/settlement";
    /**
     * Unlike its neighbours, this name has no Url suffix, though it is built the same way.
     */
    String updateUserInfo = MAIN_ENGINE + "/api/user";
    String helpUrl = MAIN_ENGINE + "/api/help";
}
