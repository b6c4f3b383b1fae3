/*
 * Shows live readings from the fertilizer machine, sends density and quantity setpoints, records
 * jobs in Realm and mirrors the drive, prefill and error state. ButterKnife.bind in onCreateView
 * fills the view fields and wires clicks, editor actions and focus changes to the public handlers.
 * The host HomeActivity, fetched again on each onResume, takes setpoint writes and registers this
 * fragment as its display listener, which then calls the update, show and link callbacks. The
 * active code list in ErrorNotifier is shared state: -1 marks a lost connection, positive codes
 * are drive errors, and updateErrorBadge shows how many codes are active.
 */
package it.obridex.ROJPCSW1.ui.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import it.obridex.FertiSystem.R;
import it.obridex.ROJPCSW1.RojApplication;
import it.obridex.ROJPCSW1.errors.ErrorNotifier;
import it.obridex.ROJPCSW1.alarm.AlarmLevel;
import it.obridex.ROJPCSW1.model.EventRecord;
import it.obridex.ROJPCSW1.model2.ParameterId;
import it.obridex.ROJPCSW1.model2.SupportedVersion;
import it.obridex.ROJPCSW1.core.webservices.WebserviceFragment;
import it.obridex.ROJPCSW1.core.webservices.ServerWebservice;
import it.obridex.ROJPCSW1.ui.ErrorsActivity;
import it.obridex.ROJPCSW1.ui.jobs.JobListActivity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class HomeFertilizerFragment extends WebserviceFragment {

    protected TextView speedView;

    protected TextView maxSpeedView;

    protected TextView totalHaView;

    protected TextView totalFertilizerView;

    protected TextView errorBadgeView;

    protected ImageButton errorButton;

    protected ImageButton statusButton;

    protected EditText densityView;

    protected EditText quantityView;

    protected TextView jobsPlayTextView;

    protected ImageButton jobsPlayButton;

    protected ImageView motorRotationView;

    protected ImageButton driveButton;

    /**
     * Host activity, assigned only in onResume; handlers that call into it rely on the fragment
     * having been resumed first.
     */
    private HomeActivity activity;

    /**
     * True from a job start until its stop, and set on creation when an unfinished EventRecord is
     * found in Realm.
     */
    private boolean jobRunning = false;

    /**
     * Realm-managed record of the job being recorded; the start date is written at start, and the
     * end date, label and note at stop.
     */
    private EventRecord currentJob;

    private ServerWebservice machine;

    private MotorRotationAnimator motorRotator;

    /**
     * Default Realm opened in initDependencies and closed in onDestroy; every write to currentJob
     * runs in a transaction on it.
     */
    private Realm realm;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home_fertilizer, container,
                false);
        // Views must be bound before initDependencies, because restoreJobState and
        // createMotorRotator use driveButton-era fields such as jobsPlayButton and
        // motorRotationView.
        ButterKnife.bind(this, rootView);

        // initialize after ButterKnife.bind
        initDependencies();

        return rootView;
    }

    /**
     * Returns true only for Done, after hiding the keyboard and dropping focus; losing focus runs
     * the density or quantity focus handler, which is what sends the typed value. Any other action
     * returns false, so the default handling runs.
     */
    public boolean onEditorAction(TextView v, int actionId, KeyEvent e) {

        // handles "Done" press of the input fields
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            InputMethodManager imm = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
            v.clearFocus();
            return true;
        }

        return false;
    }

    public void onDensityFocusChange(boolean hasFocus) {
        // handles clear and save action on density field
        if (!hasFocus) {
            String densityString = densityView.getText().toString();
            if (!densityString.equals("")) {
                // the device expects the value scaled by a thousand
                int densityGrams;
                try {
                    // Example: "1.25" becomes 1250, and "0.0005" becomes 0.5, which the int cast
                    // truncates to 0.
                    densityGrams = (int) new BigDecimal(densityString).movePointRight(3).doubleValue();
                } catch (NumberFormatException e) {
                    // text that is no number, such as ".", sends nothing, as empty text does
                    return;
                }
                activity.applySdoValue("Density", densityGrams);
            }
        } else {
            // Gaining focus empties the field so the user types a fresh value; if it is left
            // empty, nothing is sent.
            densityView.setText(null);
        }
    }

    public void onErrorButtonClicked() {
        // handles access to errors activity
        if (ErrorNotifier.getActiveCodes().size() > 0) {
            Intent intentErrorsActivity = new Intent(activity, ErrorsActivity.class);
            startActivity(intentErrorsActivity);
        }
    }

    public void onQuantityFocusChange(boolean hasFocus) {
        // handles clear and save action on quantity field
        if (!hasFocus) {
            // The unit depends on the controller version. From A_4_0 on, the value goes to
            // QuantityGrams scaled by a thousand ("2.5" sends 2500). Before that it goes to
            // Quantity as a whole number, with the cast truncating ("12.7" sends 12).
            ParameterId unit = getQuantityUnit();
            String quantityString = quantityView.getText().toString();
            BigDecimal quantity;
            if (!quantityString.equals("")) {
                try {
                    quantity = new BigDecimal(quantityString);
                } catch (NumberFormatException e) {
                    return;
                }
                if (unit == ParameterId.QuantityGrams) {
                    // the device expects the value scaled by a thousand
                    activity.applySdoValue("QuantityGrams",
                            (int) quantity.movePointRight(3).doubleValue());
                } else {
                    activity.applySdoValue("Quantity", (int) quantity.doubleValue());
                }
            }
        } else {
            quantityView.setText(null);
        }
    }

    public void startJobListActivity() {
        // handles access to jobs activity
        Intent intentFertilizerJobListActivity = new Intent(activity, JobListActivity.class);
        startActivity(intentFertilizerJobListActivity);
    }

    /**
     * Writes to Realm or to the machine only while it is active. Otherwise it just shows a dialog,
     * and jobRunning and currentJob stay unchanged.
     */
    public void onJobsPlayButtonClicked() {
        // handles start and stop of a job and creation or updating of events
        if (machine.isActive()) {
            if (!jobRunning) {
                //job is not running
                realm.beginTransaction();
                currentJob = realm.createObject(EventRecord.class);
                currentJob.setStartDate(new Date());
                //end transaction
                realm.commitTransaction();
                // Resets the machine's statistics so the totals shown count from this job's start.
                machine.setValue("ResetStatistic", 1);
                setJobsPlayState(R.drawable.job_stop, R.string.home_job_recording);
                jobRunning = true;
            } else {
                // At stop, the displayed hectare total is saved as the label and the fertilizer
                // total as the note, copied as the text shown on screen.
                String totalFertilizerValue = totalFertilizerView.getText().toString();
                String totalHectareValue = totalHaView.getText().toString();
                realm.beginTransaction();
                currentJob.setEndDate(new Date());
                currentJob.setLabel(totalHectareValue);
                currentJob.setNote(totalFertilizerValue);
                //end transaction
                realm.commitTransaction();
                setJobsPlayState(R.drawable.ic_job_new, R.string.home_job_new);
                jobRunning = false;
            }
        } else {
            int title;
            int content;
            // Code -1 marks a lost connection. raiseConnectionError adds it and onLinkRestored removes
            // it, so its presence selects the no-wifi dialog.
            if (ErrorNotifier.getActiveCodes().indexOf(-1) > -1) {
                title = R.string.dialog_no_wifi_title;
                content = R.string.dialog_no_wifi_content;
            } else {
                title = R.string.dialog_can_not_connected_title;
                content = R.string.dialog_can_not_connected_content;
            }
            showDialog(title, content);
        }
    }

    private void initDependencies() {
        machine = RojApplication.getApiClient();
        realm = Realm.getDefaultInstance();

        restoreJobState();
    }

    /**
     * Treats any EventRecord with a null end date as a job still being recorded, so recording
     * survives the fragment being recreated; if there are several, the first result is resumed.
     */
    private void restoreJobState() {
        RealmQuery<EventRecord> events = realm.where(EventRecord.class);
        // restores a job that was still recording
        events.isNull("endDate");
        RealmResults<EventRecord> openJobs = events.findAll();
        if (openJobs.size() > 0) {
            currentJob = openJobs.first();
            jobRunning = true;
            setJobsPlayState(R.drawable.job_stop, R.string.home_job_recording);
        }
        // The rotator is built here, after binding, because it needs motorRotationView.
        createMotorRotator();
    }

    private void createMotorRotator() {
        MotorRotationAnimator.Direction dir = MotorRotationAnimator.Direction.clockwise;
        motorRotator =
                new MotorRotationAnimator(motorRotationView, dir, 4000,
                        getActivity());
    }

    @Override
    public void onDensityUpdate(boolean machineOn, int density, JSONObject params) {
        // Both setpoint fields are refreshed through the same updater, passing the EditText that
        // should receive the value.
        SeedFieldUpdater.updateSeedsField(machineOn, density, params, densityView);
    }

    @Override
    public void onQuantityUpdate(boolean machineOn, int quantity,
                                 JSONObject params) {
        SeedFieldUpdater.updateSeedsField(machineOn, quantity, params, quantityView);
    }

    @Override
    public void onMotorSpeedUpdate(boolean machineOn, int motorSpeed, JSONObject params) {
        // rotates the motor image while the motor speed is positive
        if (!machineOn) {
            setRotationEnabled(false);
            return;
        }
        // Zero or negative speed stops the image, and so does any update while the machine is off.
        setRotationEnabled(motorSpeed > 0);
    }

    @Override
    public void onDriveErrorUpdate(boolean machineOn, int errorCode, JSONObject params) {
        if (machineOn) {
            // With no drive error and no speed alarm at error level, every positive active code is
            // removed; -1 stays, so a lost connection is still reported.
            if (errorCode == 0 && machine.getSpeedStatus().level != AlarmLevel.error) {
                // enable drive button
                driveButton.setEnabled(true);
                boolean errorDispelled = false;
                // Walks a copy, so removeError can change the notifier's list without altering the
                // loop.
                List<Integer> activeErrorCodes = new java.util.ArrayList<>(ErrorNotifier.getActiveCodes());
                for (int activeErrorCode : activeErrorCodes) {
                    if (activeErrorCode > 0) {
                        errorDispelled = true;
                        ErrorNotifier.removeError(activeErrorCode);
                    }
                }
                // If nothing was removed, the badge already matches and its refresh is skipped.
                if (!errorDispelled) {
                    return;
                }
            } else {
                driveButton.setEnabled(false);
                driveButton.setImageResource(R.drawable.ic_prefill_error);
                // errorCode is read as a bit mask. Each positive table key whose bits are all set
                // in it is shown. Example: errorCode 6 with keys 2, 4 and 8 shows 2 and 4, but not
                // 8.
                Iterator<String> errorCodeIterator = ErrorNotifier.getErrorTable().keys();
                while (errorCodeIterator.hasNext()) {
                    int dispatchableErrorCode = Integer
                            .valueOf(errorCodeIterator.next());
                    // discriminates between errors, to be sure to send notice only for
                    // this instance error
                    if (dispatchableErrorCode > 0 && (errorCode
                            & dispatchableErrorCode) == dispatchableErrorCode) {
                        ErrorNotifier.showError(dispatchableErrorCode, activity);
                    }
                }
            }
            // Reached after a non-zero error or after codes were cleared. It is never reached
            // while the machine is off.
            updateErrorBadge();
        } else {
            // disable drive button
            driveButton.setEnabled(false);
        }
    }

    @Override
    public void onSmPrefillStatusUpdate(boolean machineOn, int prefillStatus,
                                        JSONObject params) {
        if (machineOn) {
            // The button is enabled for every status while the machine is on, including the error
            // status 4.
            driveButton.setEnabled(true);
            // manage the action and show correct image
            switch (prefillStatus) {

                // Status 1 returns early so the stopDriveAnimation call at the end does not cancel
                // the spin. Every other status, and an update while the machine is off, fall
                // through to stop it.
                case 1:
                    // rotazione in corso
                    driveButton.setImageResource(R.drawable.ic_prefill_rotation);
                    startDriveAnimation();
                    return;
                case 2:
                    // controllo in lavoro
                    driveButton.setImageResource(R.drawable.ic_prefill_in_lavoro);

                    break;
                case 3:
                    // stop manuale
                    driveButton.setImageResource(R.drawable.ic_prefill_stop_manuale);
                    break;
                case 4:
                    // errore nella prefilla
                    driveButton.setImageResource(R.drawable.ic_prefill_error);
                    break;
                case 5:
                    // prefilla in stand By
                    driveButton.setImageResource(R.drawable.ic_prefill_stand_by);
                    break;
                // An unknown status shows the rotation image without starting the spin.
                default:
                    driveButton.setImageResource(R.drawable.ic_prefill_rotation);
                    break;
            }

        } else {
            driveButton.setImageResource(R.drawable.ic_prefill_stand_by);
            // disable drive button
            driveButton.setEnabled(false);
        }
        stopDriveAnimation();
    }

    private void setRotationEnabled(boolean enabled) {
        motorRotator.setRotating(enabled);
    }

    public void onDriveButtonClicked() {
        if (machine.isActive()) {
            machine.setValue("ButtonPrefillPress", 1);
        }
    }

    private ParameterId getQuantityUnit() {
        // The same version threshold as onQuantityFocusChange, which reads the unit from here.
        if (machine.getPcsVersion().isAtLeast(SupportedVersion.A_4_0.getVersion())) {
            return ParameterId.QuantityGrams;
        }
        return ParameterId.Quantity;
    }

    private void startDriveAnimation() {
        RotateAnimation anim = createRotateAnimation();
        // Attaches the spin only when none is attached, so repeated status-1 updates do not
        // restart it.
        if (driveButton.getAnimation() == null) {
            driveButton.setAnimation(anim);
        }
    }

    private void stopDriveAnimation() {
        driveButton.clearAnimation();
    }

    private RotateAnimation createRotateAnimation() {
        // Going from 360 to 0 degrees around the view's centre turns it counterclockwise. It makes
        // one turn per 1000 ms, at a constant speed because of the linear interpolator, and
        // repeats without end.
        RotateAnimation rotate = new RotateAnimation(
                360, 0,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setRepeatMode(Animation.RESTART);
        rotate.setDuration(1000);
        rotate.setInterpolator(new LinearInterpolator());
        return rotate;
    }

    private void setJobsPlayState(int drawable, int stringResId) {
        jobsPlayButton.setImageResource(drawable);
        jobsPlayTextView.setText(stringResId);
    }

    private void bindActivity() {
        // Fetched again on each resume, and registered as display listener before the superclass
        // resumes.
        activity = (HomeActivity) getActivity();
        if (activity != null) {
            activity.setDisplayListener(this);
        }
    }

    @Override
    public void onResume() {
        bindActivity();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Pairs with getDefaultInstance in initDependencies; currentJob cannot be used once this
        // instance is closed.
        realm.close();
        super.onDestroy();
    }

    @Override
    public void onDisconnected() {
        // Unlike onLinkLost, it leaves the drive spin and motor rotation as they are.
        resetDriveControls();
        clearTotals();
        raiseConnectionError();
    }

    /**
     * Disables the setpoint fields and both buttons. onLinkRestored enables the drive button and
     * fields again, but not the status button.
     */
    private void resetDriveControls() {
        driveButton.setImageResource(R.drawable.ic_prefill_stand_by);
        statusButton.setImageResource(R.drawable.macchina_stand_by);
        driveButton.setEnabled(false);
        statusButton.setEnabled(false);
        densityView.setEnabled(false);
        quantityView.setEnabled(false);
    }

    private void raiseConnectionError() {
        // Adds the -1 connection-lost code, which onLinkRestored removes.
        ErrorNotifier.showError(-1, activity);
        updateErrorBadge();
    }

    @Override
    public void showMaxSpeed(String maxSpeed) {
        maxSpeedView.setText(maxSpeed);
    }

    @Override
    public void showTotalHa(String totalHa) {
        totalHaView.setText(totalHa);
    }

    @Override
    public void showTotalFertilizer(String totalFertilizer) {
        totalFertilizerView.setText(totalFertilizer);
    }

    @Override
    public void showStatusImage(int statusImageRes) {
        statusButton.setImageResource(statusImageRes);
    }

    @Override
    public void showSpeed(String speedText, int speedColorRes) {
        updateErrorBadge();
        // A non-zero colour resource changes only the colour and keeps the current text; zero sets
        // only the text. Each call also refreshes the error badge.
        if (speedColorRes != 0) {
            speedView.setTextColor(getResources().getColor(speedColorRes));
        } else {
            speedView.setText(speedText);
        }
    }

    @Override
    public void hideMotorRotation() {
        motorRotationView.setVisibility(View.GONE);
    }

    @Override
    public void onLinkLost() {
        // Same reset as onDisconnected, plus stopping the drive spin and the motor image rotation.
        resetDriveControls();
        clearTotals();
        raiseConnectionError();
        stopDriveAnimation();
        setRotationEnabled(false);
    }

    private void showDialog(int title, int content) {
        // shows a simple dialog with an OK button
        com.afollestad.materialdialogs.MaterialDialog.Builder dialog = new com.afollestad.materialdialogs.MaterialDialog.Builder(activity);
        dialog.title(title);
        dialog.content(content);
        dialog.positiveText(android.R.string.ok);
        dialog.show();
    }

    public void updateErrorBadge() {
        // The badge shows the number of active codes, including -1, and the errors button works
        // only while at least one code is active, matching the check in onErrorButtonClicked.
        int errorCount = ErrorNotifier.getActiveCodes().size();
        if (errorCount > 0) {
            errorButton.setEnabled(true);
            errorBadgeView.setVisibility(View.VISIBLE);
            errorBadgeView.setText(String.valueOf(errorCount));
        } else {
            errorButton.setEnabled(false);
            errorBadgeView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLinkRestored() {
        driveButton.setEnabled(true);
        densityView.setEnabled(true);
        quantityView.setEnabled(true);
        // Removes only the connection code; drive errors are cleared in onDriveErrorUpdate.
        ErrorNotifier.removeError(-1);
        updateErrorBadge();
    }

    private void clearTotals() {
        // Setting null text empties each display until the next update arrives.
        totalFertilizerView.setText(null);
        totalHaView.setText(null);
        speedView.setText(null);
        densityView.setText(null);
        quantityView.setText(null);
        maxSpeedView.setText(null);
    }
}
