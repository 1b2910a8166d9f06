/*
 * The same as the free tram zone screen, but with feedbackPagePath. concat adds no "/", so the
 * base and the path must meet exactly, as in "B/" + "p" giving "B/p".
 */
package com.garlenix.tramtracker.ui;

import AppResources.StringIds;

/**
 * The More tab's Feedback row: the help screen's web view, showing the feedback page from the
 * configured web base.
 */
public class FeedbackActivity extends HelpActivity {

    @Override
    protected String getHelpUrl() {
        return MainApplication.webPagesBaseUrl.concat(getResources().getString(StringIds.feedbackPagePath));
    }
}
