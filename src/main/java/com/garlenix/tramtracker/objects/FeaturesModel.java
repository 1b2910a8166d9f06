/*
 * Holds a feature's numeric ID, a name and an enabled flag, with plain getters and setters and no
 * checks.
 */
package com.garlenix.tramtracker.objects;

public class FeaturesModel {
    int ID;
    /**
     * Stays false until setEnabled is called.
     */
    boolean isEnabled;
    String featureName;

    public String getFeatureName() {
        return featureName;
    }

    public int getID() {
        return ID;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public void setEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

    public void setFeatureName(String featureName) {
        this.featureName = featureName;
    }

    public void setID(int iD) {
        ID = iD;
    }
}
