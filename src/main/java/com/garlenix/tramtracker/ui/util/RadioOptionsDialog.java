/*
 * Dialog with a message, a group of three radio options and confirm and cancel buttons, built from
 * a fixed layout and stretched to the full window width. The views are public fields so callers
 * can set the text, read the chosen option and attach their own listeners.
 */
package com.garlenix.tramtracker.ui.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

public class RadioOptionsDialog extends Dialog {

    Context context;
    public RadioOptionsDialog(Context context) {
        super(context);
        this.context = context;
        // The content view must be set before initViews, because findViewById searches this
        // layout. The window parameters are copied first so that only width and height change.
        this.setContentView(ResourceIds.LayoutIds.radioOptionsDialog);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(layoutParams);

        initViews();
    }

    public Button confirmButton;
    public Button cancelButton;
    public RadioGroup optionGroup;
    public RadioButton option1;
    public RadioButton option2;
    public RadioButton option3;
    public TextView messageView;
    private void initViews(){
        confirmButton = (Button) findViewById(ResourceIds.ViewIds.confirmButton);
        cancelButton = (Button) findViewById(ResourceIds.ViewIds.cancelButton);
        optionGroup = (RadioGroup) findViewById(ResourceIds.ViewIds.optionGroup);
        option1 = (RadioButton) findViewById(ResourceIds.ViewIds.option1);
        option2 = (RadioButton) findViewById(ResourceIds.ViewIds.option2);
        option3 = (RadioButton) findViewById(ResourceIds.ViewIds.option3);
        messageView = (TextView) findViewById(ResourceIds.ViewIds.messageView);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
