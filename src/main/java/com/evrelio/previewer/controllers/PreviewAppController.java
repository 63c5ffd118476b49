package com.evrelio.previewer.controllers;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class PreviewAppController {

  private static final String TAG = "PreviewAppController";

  /**
   * The trial runs to the end of its end date ("yyyy-MM-dd"). An end date that cannot be read
   * counts as ended.
   * @return true while the trial has not ended
   */
  public static boolean trialTimeCheck(String endDate) {
    if (endDate == null) {
      return false;
    }
    try {
      SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
      format.setLenient(false);
      Calendar end = Calendar.getInstance();
      end.setTime(format.parse(endDate));
      end.add(Calendar.DAY_OF_MONTH, 1);
      return new Date().before(end.getTime());
    } catch (ParseException e) {
      Log.w(TAG, "Cannot read trial end date: " + endDate);
      return false;
    }
  }
}
