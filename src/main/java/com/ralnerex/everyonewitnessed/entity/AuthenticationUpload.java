/*
 * Carries the image URL lists for the front and back sides of an authentication upload, mapped
 * from front_urls and back_urls through Gson's @SerializedName. Either list is null until it is
 * set or read from JSON.
 */
package com.ralnerex.everyonewitnessed.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AuthenticationUpload {

  /**
   * 正面
   */
  @SerializedName("front_urls")
  private List<String> frontUrls;
  /**
   * 反面
   */
  @SerializedName("back_urls")
  private List<String> backUrls;

  public List<String> getFrontUrls() {
    return frontUrls;
  }

  public void setFrontUrls(List<String> frontUrls) {
    this.frontUrls = frontUrls;
  }

  public List<String> getBackUrls() {
    return backUrls;
  }

  public void setBackUrls(List<String> backUrls) {
    this.backUrls = backUrls;
  }
}
