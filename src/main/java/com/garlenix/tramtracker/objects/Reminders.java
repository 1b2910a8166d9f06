/*
 * Describes one reminder. It holds an int type, for which STOP_ALARM, TRAM_ALARM and
 * SCHEDULE_DEP_ALARM are defined, along with the tram, stop, route and direction it concerns, its
 * times and an active flag. Each instance gets a random UUID as its identifier. Static helpers
 * turn an estimated Date into the epoch-millisecond time at which the alarm should fire.
 */
package com.garlenix.tramtracker.objects;

import org.joda.time.DateTime;

import androidx.annotation.Keep;

import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

/**
 * Tells the androidx shrinking rules to keep this class and its members from being removed or
 * renamed.
 */
@Keep
public class Reminders {

    public final static int STOP_ALARM = 0;
    public static final int TRAM_ALARM = 1111;
    public static final int SCHEDULE_DEP_ALARM = 2222;

    /**
     * Defaults to 0, which equals STOP_ALARM, until setREMINDER_TYPE is called.
     */
    int REMINDER_TYPE;
    boolean isActive;
    long reminderTime, setTime;
    Tram tram;
    Stop stop;
    UUID reminderID;
    String stopName, route, trackerID, direction;
    int tramClass = 0;
    boolean isFreeTramZone = false;

    public Reminders(){
        // Each instance gets its own random UUID, and no setter replaces it afterwards.
        reminderID = UUID.randomUUID();
    }

    /**
     * Negative because it is added to the estimate, which moves the alarm two minutes earlier.
     */
    private final static int STOP_ALARM_DURATION = -2;

    /**
     * Works through Calendar in the default time zone; for example, an estTime of 08:15:00 returns
     * the millis for 08:13:00.
     */
    public static long getStopAlarmReminderTime(Date estTime){
        Calendar calDate = Calendar.getInstance();
        calDate.setTime(estTime);
        calDate.add(Calendar.MINUTE, STOP_ALARM_DURATION);
        return calDate.getTimeInMillis();
    }
    public static long getStopAlarmReminderTime(Date estTime, int minAlarm){
        DateTime dateTimeValue = new DateTime(estTime.getTime());
        System.out.println("-- date mins: " + estTime.getMinutes() + "- "+ minAlarm + "diff:" + (estTime.getMinutes() - minAlarm));
        // Subtracts minAlarm whole minutes as milliseconds; for example, minAlarm 5 removes 300000
        // ms, so 08:15 becomes 08:10.
        return estTime.getTime() - minAlarm * 60 * 1000;
    }
    public static long getScheduleAlarmReminderTime(Date estTime, long minAlarm){
        // minAlarm is a long here, so the product is computed in long arithmetic; for example, 10
        // gives a time 600000 ms before estTime.
        long schDepTime = estTime.getTime() - (minAlarm * 60 * 1000);
        System.out.println("-- reminder time:" + schDepTime);
        return schDepTime;
    }

    public String getDirection() {
        return direction;
    }
    public int getREMINDER_TYPE() {
        return REMINDER_TYPE;
    }
    public UUID getReminderID() {
        return reminderID;
    }
    public long getReminderTime() {
        return reminderTime;
    }
    public String getRoute() {
        return route;
    }
    public long getSetTime() {
        return setTime;
    }
    public Stop getStop() {
        return stop;
    }
    public String getStopName() {
        return stopName;
    }
    public String getTrackerID() {
        return trackerID;
    }
    public Tram getTram() {
        return tram;
    }
    public boolean isActive() {
        return isActive;
    }
    public void setActive(boolean active) {
        isActive = active;
    }
    public void setDirection(String direction) {
        this.direction = direction;
    }
    public void setREMINDER_TYPE(int REMINDER_TYPE) {
        this.REMINDER_TYPE = REMINDER_TYPE;
    }
    public void setReminderTime(long reminderTime) {
        this.reminderTime = reminderTime;
    }
    public void setRoute(String route) {
        this.route = route;
    }
    public void setSetTime(long setTime) {
        this.setTime = setTime;
    }
    public void setStop(Stop stop) {
        this.stop = stop;
    }
    public void setStopName(String stopName) {
        this.stopName = stopName;
    }
    public void setTrackerID(String trackerID) {
        this.trackerID = trackerID;
    }
    public void setTram(Tram tram) {
        this.tram = tram;
    }

    public int getTramClass() {
        return tramClass;
    }

    public void setTramClass(int tramClass) {
        this.tramClass = tramClass;
    }

    public boolean isFreeTramZone() {
        return isFreeTramZone;
    }

    public void setFreeTramZone(boolean freeTramZone) {
        isFreeTramZone = freeTramZone;
    }

    @Override
    public String toString() {
        return stopName + " -  type: " + REMINDER_TYPE + " reminding time: " +
                reminderTime + "settime: " +  setTime + " isActive: " + isActive;
    }
}
