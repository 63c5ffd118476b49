package com.evrelio.previewer.content;

// the design of a loaded app: its pin and the end date of its trial
public class DesignProfile {

  public String pin;
  public String p_endDate;

  public DesignProfile(String pin, String endDate) {
    this.pin = pin;
    this.p_endDate = endDate;
  }
}
