/*
 * Holds the slot_id the server returns after a task state update; UpdateTaskHelper passes it to
 * its callback.
 */
package com.ralnerex.everyonewitnessed.entity;

import com.google.gson.annotations.SerializedName;

public class UpdateTask {

  @SerializedName("slot_id")
  private int slotId;

  public int getSlotId() {
    return slotId;
  }

  public void setSlotId(int slotId) {
    this.slotId = slotId;
  }
}
