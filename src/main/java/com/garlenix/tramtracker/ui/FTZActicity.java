/*
 * Only getHelpUrl is overridden. concat joins the base and the resource path with no separator, so
 * base "B/" and path "p" give "B/p", and the base must end with any "/" that the path lacks.
 */
package com.garlenix.tramtracker.ui;

import AppResources.StringIds;

/**
 * The More tab's Free Tram Zone row: the help screen's web view, showing the free tram zone page
 * from the configured web base.
 */
public class FTZActicity extends HelpActivity {

    @Override
    protected String getHelpUrl() {
        return MainApplication.webPagesBaseUrl.concat(getResources().getString(StringIds.ftzPagePath));
    }
}
