/*
 * Persists one boolean, whether notifications are received, in a private shared-preferences file.
 * It reads false until it has been set. Each set writes synchronously through commit, using an
 * editor created once in the constructor.
 */
package com.garlenix.tramtracker.ui.util;

import android.content.Context;
import android.content.SharedPreferences;

public class NotificationPreferences
{
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    Context context;
    final String prefsName = "settingspref";
    final String notificationsKey = "receivenotifications";

    public NotificationPreferences(Context context)
    {
        this.context = context;

        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
    }

    public boolean isNotificationsEnabled()
    {
        return prefs.getBoolean(notificationsKey, false);
    }

    public void setNotificationsEnabled(boolean value)
    {
        prefsEditor.putBoolean(notificationsKey, value);
        prefsEditor.commit();
    }

}
