/*
 * Holds three lists of strings under the JSON keys locate_1, locate_2 and locate_3, which the
 * field names match directly. toString prints all three lists, showing null for any list that was
 * never set.
 */
package com.ralnerex.everyonewitnessed.entity;

import java.util.List;

public class Locate {
  private List<String> locate_1;
  private List<String> locate_2;
  private List<String> locate_3;

  public List<String> getLocate_1() {
    return locate_1;
  }

  public void setLocate_1(List<String> locate_1) {
    this.locate_1 = locate_1;
  }

  public List<String> getLocate_2() {
    return locate_2;
  }

  public void setLocate_2(List<String> locate_2) {
    this.locate_2 = locate_2;
  }

  public List<String> getLocate_3() {
    return locate_3;
  }

  public void setLocate_3(List<String> locate_3) {
    this.locate_3 = locate_3;
  }

  @Override
  public String toString() {
    return "Locate{" +
        "locate_1=" + locate_1 +
        ", locate_2=" + locate_2 +
        ", locate_3=" + locate_3 +
        '}';
  }
}
