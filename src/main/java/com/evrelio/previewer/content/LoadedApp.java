/*
 * Holds the name, pin and app id of an opened app, unchanged after construction; CacheController
 * stores, finds and replaces these entries by pin.
 */
package com.evrelio.previewer.content;

// an app that the previewer has opened
public class LoadedApp {

  private String name;
  private String pin;
  private String appId;

  public LoadedApp(String name, String pin, String appId) {
    this.name = name;
    this.pin = pin;
    this.appId = appId;
  }

  public String getName() {
    return name;
  }

  public String getPin() {
    return pin;
  }

  public String getAppId() {
    return appId;
  }
}
