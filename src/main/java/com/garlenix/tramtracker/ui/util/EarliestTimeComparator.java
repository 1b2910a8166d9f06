/*
 * Sorts DestinationGroup objects in ascending order of getTramEarliestTime(); the raw compare
 * casts both arguments, so any other type throws ClassCastException.
 */
package com.garlenix.tramtracker.ui.util;

import com.garlenix.tramtracker.objects.DestinationGroup;

import java.util.Comparator;

public class EarliestTimeComparator implements Comparator {
	public int compareEarliestTime(DestinationGroup group1, DestinationGroup group2) {
		return group1.getTramEarliestTime().compareTo(
                group2.getTramEarliestTime());
	}

	public int compare(Object obj1, Object obj2) {
		return compareEarliestTime((DestinationGroup) obj1, (DestinationGroup) obj2);
	}
}
