/*
 * Stores reminders as a single JSON array string under one key in private shared preferences,
 * using Gson for both reading and writing. Every change reads the whole list with getReminders,
 * edits it in memory and writes it back with saveReminders. No list is kept between calls.
 */
package com.garlenix.tramtracker.ui.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.reflect.TypeToken;
import com.garlenix.tramtracker.objects.Reminders;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class ReminderPreferences {

  final String prefsName = "reminderpref";
  final String remindersKey = "reminders";

  Context context;
  SharedPreferences prefs;
  /**
   * Created once and reused for every commit.
   */
  SharedPreferences.Editor editor;

  public ReminderPreferences(Context context) {
    this.context = context;
    prefs = this.context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    editor = prefs.edit();

  }

  /**
   * Appends without checking isDuplicate, so callers who want that check must call it first. When
   * nothing is stored, a new list is started.
   */
  public void addReminder(Reminders r) {
    ArrayList reminders = getReminders();
    if (reminders != null) {
      reminders.add(r);
    } else {
      reminders = new ArrayList();
      reminders.add(r);
    }
    saveReminders(reminders);
  }

  /**
   * Matches by reminder ID and takes the last match. A reminder that is no longer stored removes
   * nothing (remove(-1) throws). Any exception is printed and swallowed.
   */
  public void removeReminder(Reminders r) {
    try {
      ArrayList currReminders = getReminders();
      int removeIndex = -1;
      for (int p = 0; p < currReminders.size(); p++) {
        if (r.getReminderID().equals(((Reminders)currReminders.get(p)).getReminderID())) {
          removeIndex = p;
        }
      }
      currReminders.remove(removeIndex);
      saveReminders(currReminders);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public String getRemindersJson() {
    return prefs.getString(remindersKey, null);
  }

  /**
   * Returns null rather than an empty list when nothing is stored; otherwise it returns a fresh
   * ArrayList that callers may change before saving.
   */
  public ArrayList getReminders() {
    String remindersJson = getRemindersJson();

    Reminders[] reminders = null;
    if (remindersJson != null) {
      com.google.gson.Gson gson = new com.google.gson.Gson();
      reminders = gson.fromJson(remindersJson, Reminders[].class);
    }
    if (reminders != null) {
      // Arrays.asList is fixed-size, so it is copied into an ArrayList that allows add and remove.
      return new ArrayList(
          Arrays.asList(reminders));
    }
    return null;
  }

  /**
   * A reminder is a duplicate when its tracker ID, reminder type, schedule and route all match one
   * stored reminder; with nothing stored the result is false.
   */
  public boolean isDuplicate(Reminders newR) {
    ArrayList currReminders = getReminders();
    if (currReminders != null) {
      for (int p = 0; p < currReminders.size(); p++) {
        Reminders r = (Reminders) currReminders.get(p);
        if(r == null)
          System.out.println("-- is null currReminders: " + "NUll");
        else
          System.out.println("-- is null currReminders: " + "not null");
        // Tracker ID and route are compared with equals called on newR's values.
        if (newR.getTrackerID().equals(r.getTrackerID()) &&
                newR.getREMINDER_TYPE() == r.getREMINDER_TYPE() &&
                sameSchedule(newR, r) &&
                newR.getRoute().equals(r.getRoute())) {
          return true;
        }
      }
    }
    return false;
  }

  /*
  *  Function to check if two reminders have the same time schedule.
   */
  private boolean sameSchedule(Reminders r1, Reminders r2) {
    // Compares only the minute, hour, month and getDay values in the default time zone; year and
    // seconds are ignored. For example, 08:15 with the same month and getDay matches across
    // different years.
    Date r1Date = new Date(r1.getReminderTime());
    Date r2Date = new Date(r2.getReminderTime());

    if (r1Date.getMinutes() == r2Date.getMinutes()
            && r1Date.getDay() == r2Date.getDay()
            && r1Date.getMonth() == r2Date.getMonth()
            && r1Date.getHours() == r2Date.getHours()) {

      return true;
    }
    return false;
  }

  public void saveReminders(ArrayList reminders) {
    if (reminders != null) {
      com.google.gson.Gson gson = new com.google.gson.Gson();
      com.google.gson.JsonElement jsonElement =
          gson.toJsonTree(reminders, new TypeToken<ArrayList<Reminders>>() {}.getType());
      // A list serializes to a JSON array, which is stored as its string form; commit writes
      // synchronously.
      if (jsonElement.isJsonArray()) {
        com.google.gson.JsonElement jsonArray = jsonElement.getAsJsonArray();
        editor.putString(remindersKey, jsonArray.toString());
        editor.commit();
      }
    }
  }

  /**
   * Finds the stored reminder with the same ID, with the last match winning. It sets r's active
   * flag and stores r in that slot, so any other field changes on r are saved as well.
   */
  public void setReminderActive(Reminders r, boolean active) {
    ArrayList reminders = getReminders();
    // indexOf is used only for the log line below.
    int pos = reminders.indexOf(r);
    System.out.println("-- reminder available in arrlst: " + pos);
    int originIndex = 0;
    for (int i = 0; i < reminders.size(); i++) {
      if (r.getReminderID().equals(((Reminders) reminders.get(i)).getReminderID())) {
        originIndex = i;
      }
    }
    r.setActive(active);
    reminders.set(originIndex, r);
    saveReminders(reminders);
  }
}
