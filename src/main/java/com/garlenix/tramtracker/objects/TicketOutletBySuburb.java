/*
 * Pairs a suburb name with a raw ArrayList of its outlets. The list is stored and returned as
 * given, not copied, so changes made through either reference show in both.
 */
package com.garlenix.tramtracker.objects;

import java.util.ArrayList;

/**
 * The ticket outlets of one suburb, one group of the outlets lists and maps.
 */
public class TicketOutletBySuburb {
    private final String suburb;
    private final ArrayList ticketOutlets;

    public TicketOutletBySuburb(String suburb, ArrayList ticketOutlets) {
        this.suburb = suburb;
        this.ticketOutlets = ticketOutlets;
    }

    public String getSuburb() {
        return suburb;
    }

    public ArrayList getTicketOutlets() {
        return ticketOutlets;
    }
}
