/*
 * Shows the notification and tutorial settings screen inside the main activity's tabs and runs a
 * three-step tooltip tutorial over it. Toggling the disruptions checkbox saves the choice and
 * starts a background push registration or unregistration behind a modal progress dialog. The same
 * toggle shows or hides the manage-notifications row. The tutorial keeps its position in stepIndex
 * (0 checkbox, 1 manage row, 2 alarms row), and advanceTutorial dismisses the current tip and
 * shows the next. Row clicks open other screens and set a pending flag, which onResume uses to
 * show the matching tip on return; onPause dismisses all tips.
 */
package com.garlenix.tramtracker.ui;

import AppResources.LayoutIds;
import AppResources.StringIds;
import AppResources.ViewIds;

import tooltip.TooltipManager;
import tooltip.TooltipView;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.tasks.PushRegistrationTask;

import com.garlenix.tramtracker.ui.util.BannerHelper;
import com.garlenix.tramtracker.ui.util.FeaturePrefs;
import com.garlenix.tramtracker.ui.util.NotificationPreferences;
import com.garlenix.tramtracker.ui.util.TutorialPreferences;

import java.util.ArrayList;

public class SettingsActivity extends androidx.appcompat.app.AppCompatActivity implements TooltipManager.StepListener {

	/**
	 * Created anew on each disruptions toggle and returned by getProgressDialog; null until the
	 * first toggle.
	 */
	private ProgressDialog progressDialog;
	public CheckBox disruptionsBox,tutorialsOffBox;
	RelativeLayout manageNotificationsRow,alarmsRow;
	ImageView notificationIcon;
	private NotificationPreferences notificationSettings;


	TutorialPreferences prefs;

	TooltipManager highlighter;
	TooltipView currentStep;
	/**
	 * Holds the three tips in order: disruptions checkbox, manage row, alarms row. It stays null
	 * until the user picks View Now.
	 */
	ArrayList tutorialSteps;
	/**
	 * Index of the tip on screen. Callers set it to one below the tip they want and then call
	 * advanceTutorial; for example, -1 leads to tip 0.
	 */
	int stepIndex = 0;
	boolean tutorialActive = false;
	/**
	 * These pending flags are set when a row click leaves this screen during the tutorial, and
	 * onResume consumes them to show tip 0, 1 or 2.
	 */
	boolean pendingDisruptionsStep = false;
	boolean pendingManageNotificationsStep = false;
	boolean pendingAlarmsStep=false;

	/**
	 * CLEAR_TOP reuses a DisruptionsActivity already in the task and closes the activities above
	 * it, rather than stacking a second copy.
	 */
	private Intent createDisruptionsIntent() {
		Intent intent = new Intent(this, DisruptionsActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	private Intent createRemindersIntent() {
		Intent intent = new Intent(this, RemindersActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.settings);

		// Both preference objects must exist before bindViews, which reads them to set the initial
		// checkbox states.
		notificationSettings=new NotificationPreferences(getApplicationContext());
		prefs = new TutorialPreferences(getApplicationContext());

		bindViews();
		// Tooltips, dialogs and the ad check use the main activity's static instance as their
		// context, not this activity.
		highlighter = new TooltipManager(TramTrackerMainActivity.instance);

		// The prompt is offered only when the settings tutorial flag reads false.
		if (prefs.isSettingsEnabled() == false) {
			showTutorialPrompt();
		}

		// Listeners are attached after bindViews has applied the stored state, so that initial
		// setChecked does not start a registration.
		disruptionsBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // The choice is stored before the registration task is started, whatever the task
                // later does.
                notificationSettings.setNotificationsEnabled(isChecked);

                progressDialog = new ProgressDialog(TramTrackerMainActivity.instance);
                progressDialog.setTitle("Please Wait");

                if (isChecked) {
                    progressDialog.setMessage("Registering device for notifications");
                    registerDevice(true);

                    manageNotificationsRow.setVisibility(View.VISIBLE);
                    notificationIcon.setVisibility(View.VISIBLE);

                } else {
                    manageNotificationsRow.setVisibility(View.GONE);
                    notificationIcon.setVisibility(View.GONE);
                    registerDevice(false);
                    progressDialog.setMessage("Unregistering device for notifications");
                }


                // Touches outside cannot close the dialog; getProgressDialog gives other code
                // access to it.
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();

                // Re-routes the tutorial to match the new box state. The three checks are separate
                // ifs, so the index one block leaves behind is tested by the next. For example,
                // unchecking at step 0 sets the index to 1 and advances to tip 2, which the third
                // block then moves back to 1 and advances to tip 2 again.
                if (tutorialActive) {
                    if (stepIndex == 0) {
                        if (!isChecked) {
                            hideTutorialSteps();
                            stepIndex = 1;
                            advanceTutorial();
                        } else {
                            hideTutorialSteps();
                            stepIndex = 0;
                            advanceTutorial();
                        }
                    }

                    if (stepIndex == 1) {
                        if (!isChecked) {
                            hideTutorialSteps();
                            stepIndex = -1;
                            advanceTutorial();
                        } else {
                            hideTutorialSteps();
                            stepIndex = 0;
                            advanceTutorial();
                        }
                    }

                    if (stepIndex == 2) {
                        hideTutorialSteps();
                        stepIndex = 1;
                        advanceTutorial();
                    }
                }

            }
        });

		// A checked box means tutorials are off. Checking it also records a manual choice, which
		// makes the splash screen skip its default re-enable; unchecking does not clear that
		// record.
		tutorialsOffBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {


                if (isChecked) {
                    prefs.disableAll();
                    prefs.setManualSet(true);
                } else {
                    prefs.enableAll();
                }

            }
        });

		manageNotificationsRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // During the tutorial, the disruptions tutorial flag is cleared only when this row
                // is clicked at step 1. The alarms tip is queued for the return to this screen.
                if (tutorialActive) {
                    if (stepIndex == 1) prefs.setDisruptionsEnabled(false);
                    else prefs.setDisruptionsEnabled(true);

                    pendingAlarmsStep = true;
                }


                Intent intent = createDisruptionsIntent();
                String title = getResources().getString(StringIds.manage_notifications_title);
                // Shown in tab 4 of the main activity, the same tab onAlarmsClicked uses.
                TramTrackerMainActivity.getInstance().showInTab(4, title, intent);
            }
        });

        alarmsRow.setOnClickListener(this::onAlarmsClicked);

		BannerHelper.showBanner(this, ViewIds.banner_container, FeaturePrefs.isAdsEnabled(TramTrackerMainActivity.instance));

	}

	/**
	 * During the tutorial, a click queues the tip to show on return: step 0 queues tip 0 and step
	 * 1 queues tip 1. Step 2 clears the alarms tutorial flag and ends the tutorial. Any other
	 * index only sets the alarms flag.
	 */
	private void onAlarmsClicked(View view){
	    if(tutorialActive){
	        int index = stepIndex;
	        if(index==0){
	            prefs.setAlarmsEnabled(true);
	            pendingDisruptionsStep = true;
            }else if(index ==1){
	            prefs.setAlarmsEnabled(true);
	            pendingManageNotificationsStep = true;
            }else if(index == 2){
	            prefs.setAlarmsEnabled(false);
	            tutorialActive = false;
            }else{
                prefs.setAlarmsEnabled(true);
            }
        }
        Intent intent = createRemindersIntent();
        String title = getResources().getString(StringIds.reminders_title);
        TramTrackerMainActivity.getInstance().showInTab(4, title, intent);
    }
	/**
	 * Also applies the stored preferences to the checkbox states and to the visibility of the
	 * manage row and icon, so it must run after both preference objects are created.
	 */
	private void bindViews() {
		disruptionsBox = findViewById(ViewIds.disruptions_checkbox);
		tutorialsOffBox = findViewById(ViewIds.reminders_checkbox);
		manageNotificationsRow = findViewById(ViewIds.manage_notifications_row);
		alarmsRow = findViewById(ViewIds.alarms_row);
		notificationIcon = findViewById(ViewIds.notification_icon);

		disruptionsBox.setChecked(notificationSettings.isNotificationsEnabled());
		if(notificationSettings.isNotificationsEnabled()){
			manageNotificationsRow.setVisibility(View.VISIBLE);
			notificationIcon.setVisibility(View.VISIBLE);
		}else{
			manageNotificationsRow.setVisibility(View.GONE);
			notificationIcon.setVisibility(View.GONE);
		}
		// The tutorials-off box shows checked when any tutorial flag is disabled.
		tutorialsOffBox.setChecked(prefs.hasAnyDisabled());
	}

	/*
	 * Register/unregister device for notifications
	 */
	private void registerDevice(boolean register) {
		// Runs on the shared thread pool rather than the default serial executor, so it does not
		// wait behind other AsyncTasks.
		PushRegistrationTask registrationTask = new PushRegistrationTask(this, register);
		registrationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Each tip is bound to its view, anchored above or below it, and is given this activity, which
	 * implements the step listener.
	 */
	public void buildTutorialSteps() {
		tutorialSteps = new ArrayList<TooltipView>();

		TooltipManager.Anchor tutorialAnchor;

		currentStep = new TooltipView();
		tutorialAnchor = TooltipManager.Anchor.TOP;
		currentStep.attach(highlighter, disruptionsBox, this, tutorialAnchor,
				"To get disruption notifications, TAP this box.");
		tutorialSteps.add(currentStep);

		currentStep = new TooltipView();
		tutorialAnchor = TooltipManager.Anchor.BOTTOM;
		currentStep.attach(highlighter, manageNotificationsRow, this, tutorialAnchor,
				"TAP Manage Notifications to select your travel times and routes.");
		tutorialSteps.add(currentStep);

		currentStep = new TooltipView();
		tutorialAnchor = TooltipManager.Anchor.TOP;
		currentStep.attach(highlighter, alarmsRow, this, tutorialAnchor, "TAP here to manage your alarms.");
		tutorialSteps.add(currentStep);

	}

	/**
	 * A failed dismiss is swallowed so the remaining tips are still dismissed. Callers reach this
	 * only while tutorialActive is true, and that flag is set only after buildTutorialSteps.
	 */
	public void hideTutorialSteps() {
		for (int i = 0; i < tutorialSteps.size(); i++) {
			try {
				((TooltipView) tutorialSteps.get(i)).dismiss(highlighter);
			} catch (Exception e) {
				// skip
			}
		}
	}

	public ProgressDialog getProgressDialog() {
		return progressDialog;
	}

	@Override
	public void onStepComplete(int tipId, boolean finished, boolean gesture) {
		if (tipId == ViewIds.disruptions_checkbox) {

		} else if (tipId == ViewIds.manage_notifications_row) {

		} else if (tipId == ViewIds.alarms_row) {
			tutorialActive = false;
		}

	}

	/**
	 * With an index of -1 the dismiss throws and is skipped, and tip 0 is shown. Reaching index 3,
	 * or a show that throws, ends the tutorial.
	 */
	public void advanceTutorial() {
		try {
			((TooltipView) tutorialSteps.get(stepIndex)).dismiss(highlighter);
		} catch (Exception e) {
			// skip
		}
		stepIndex++;
		if (stepIndex < tutorialSteps.size()) {
			try {
				((TooltipView) tutorialSteps.get(stepIndex)).show();
			} catch (Exception e) {
				tutorialActive = false;
			}
		} else {
			tutorialActive = false;
		}
	}

	/**
	 * The dialog can only be closed with one of its two buttons.
	 */
	public void showTutorialPrompt() {
		AlertDialog.Builder builder = new AlertDialog.Builder(TramTrackerMainActivity.instance);
		builder.setTitle("Interactive Tutorial");
		builder.setMessage(
				"To improve your tramTRACKER\nexperience, there are quick tutorials to guide you through the new features.\n\n"
						+ "To turn off this reminder go to More > my tramTRACKER > Interactive Tutorials.");
		builder.setPositiveButton("View Now", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				buildTutorialSteps();
				// When disruptions are already on, the tap-this-box tip is skipped and the
				// tutorial starts at the manage-row tip.
				if (disruptionsBox.isChecked()) {
					stepIndex = 1;
				} else {
					stepIndex = 0;
				}
				if (tutorialSteps != null) {
					tutorialActive = true;
					((TooltipView) tutorialSteps.get(stepIndex)).show();
				}

				dialog.dismiss();
			}
		});
		builder.setNegativeButton("Remind Me Later", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				// Declining sets the disruptions and alarms tutorial flags to true.
				prefs.setDisruptionsEnabled(true);
				prefs.setAlarmsEnabled(true);

			}
		});

		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
	}

	@Override
	public void onBackPressed() {
		// Back returns to the previous tab screen and stops the tutorial, so onResume shows no
		// further tips.
		TramTrackerMainActivity.getInstance().popScreen();
		tutorialActive = false;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Tips are dismissed while another screen covers this one; onResume brings one back only
		// if a pending flag was set.
		if (tutorialSteps != null) {
			for (int i = 0; i < tutorialSteps.size(); i++) {
				try {
					((TooltipView) tutorialSteps.get(i)).dismiss(highlighter);
				} catch (Exception e) {
					// skip
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Each pending flag sets the index one below its target tip: -1 shows tip 0, 0 shows tip 1
		// and 1 shows tip 2.
		if (tutorialActive && pendingDisruptionsStep) {
			hideTutorialSteps();
			stepIndex = -1;
			advanceTutorial();
			pendingDisruptionsStep = false;
		}

		if (tutorialActive && pendingManageNotificationsStep) {
			hideTutorialSteps();
			stepIndex = 0;
			advanceTutorial();
			pendingManageNotificationsStep = false;
		}

        if (tutorialActive && pendingAlarmsStep) {
            hideTutorialSteps();
            stepIndex = 1;
            advanceTutorial();
            pendingAlarmsStep = false;
        }
	}
}
