/*
 * Drives the sowing home screen. It shows machine values pushed through the display callbacks,
 * lets the operator start and stop a job record stored in Realm, and sends button presses and seed
 * settings back over the connection. It also keeps an error badge in step with the codes held by
 * ErrorNotifier. onCreateView binds the views, builds the connection, Realm, calculator and motor
 * animator, and then restores any open job; onResume attaches the host activity and registers the
 * limit listener. Seed and width updates feed the calculator, whose ratio is redrawn as the
 * investment value, while error code -1 is raised and cleared separately from the positive bit
 * codes the machine reports.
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
import it.obridex.ROJPCSW1.alarm.AlarmLevel;
import it.obridex.ROJPCSW1.calc.LimitListener;
import it.obridex.ROJPCSW1.calc.WidthCalculator;
import it.obridex.ROJPCSW1.errors.ErrorNotifier;
import it.obridex.ROJPCSW1.model.EventRecord;
import it.obridex.ROJPCSW1.core.webservices.ServerWebservice;
import it.obridex.ROJPCSW1.core.webservices.WebserviceFragment;
import it.obridex.ROJPCSW1.ui.ErrorsActivity;
import it.obridex.ROJPCSW1.ui.home.MotorRotationAnimator.Direction;
import it.obridex.ROJPCSW1.ui.jobs.JobListActivity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Home screen while sowing. It takes limit callbacks from SeedCalculator and value callbacks from
 * the connection (registered in onResume). It owns a Realm instance opened in initServices and
 * closed in onDestroy.
 */
public class HomeSowingFragment extends WebserviceFragment implements LimitListener {

    /**
     * Set only in attachToActivity, which onResume calls, so it is null until the first resume;
     * the dialogs, error notifications and intents built from it need onResume to have run.
     */
    HomeActivity activity;

    protected TextView speedView;
    protected TextView maxSpeedView;
    protected TextView totalHaView;
    protected ImageButton errorButton;
    protected TextView errorBadgeView;
    protected ImageButton statusButton;
    protected TextView jobsPlayTextView;
    protected ImageButton jobsPlayButton;
    protected ImageView motorRotationView;
    protected ImageButton driveButton;
    protected EditText investmentTextField;
    protected EditText seedsForMeterTextField;

    /**
     * Built in initServices from the connection and the sdo list; it holds the MachineWidth and
     * SeedFor100mt parameters whose ratio is shown as the investment.
     */
    private WidthCalculator calculator;
    private Realm realm;
    private ServerWebservice connection;

    /**
     * The open job record, whose end date stays null until a stop click; it has meaning only while
     * recording is true.
     */
    private EventRecord currentJob;
    /**
     * Chooses the branch onJobsPlayButtonClicked takes; restoreRecordingJob or a start click sets
     * it to true, and a stop click sets it to false.
     */
    private boolean recording = false;

    private MotorRotationAnimator motorRotation;

    private void setJobsPlayState(int iconResourceImage, int labelResourceString) {
        jobsPlayButton.setImageResource(iconResourceImage);
        jobsPlayTextView.setText(labelResourceString);
    }

    /**
     * The content resource is a format pattern whose placeholder receives replaceContent, e.g. the
     * limit value passed by onLowerLimit or onUpperLimit.
     */
    private void showFormattedDialog(int titleResource, int contentResource, String replaceContent) {
        String content = String.format(getString(contentResource), replaceContent);

        com.afollestad.materialdialogs.MaterialDialog.Builder dialog = new com.afollestad.materialdialogs.MaterialDialog.Builder(activity);
        dialog.title(titleResource);
        dialog.content(content);
        dialog.positiveText(android.R.string.ok);
        dialog.show();
    }

    private void setMotorRotating(boolean rotating) {
        motorRotation.setRotating(rotating);
    }

    private void showMessageDialog(int titleResource, int contentResource) {
        com.afollestad.materialdialogs.MaterialDialog.Builder dialog = new com.afollestad.materialdialogs.MaterialDialog.Builder(activity);
        dialog.title(titleResource);
        dialog.content(contentResource);
        dialog.positiveText(android.R.string.ok);
        dialog.show();
    }

    /**
     * setText(null) leaves each view empty; this runs on disconnect and on link loss so stale
     * machine values are not left on screen.
     */
    private void clearFields() {
        totalHaView.setText(null);
        speedView.setText(null);
        maxSpeedView.setText(null);
        seedsForMeterTextField.setText(null);
        investmentTextField.setText(null);
    }

    /**
     * Puts both buttons in the stand-by look and disables them; onLinkRestored, onDriveErrorUpdate
     * and onSmPrefillStatusUpdate are the paths that turn driveButton back on.
     */
    private void resetDriveButtons () {
        driveButton.setImageResource(R.drawable.ic_prefill_stand_by);
        statusButton.setImageResource(R.drawable.macchina_stand_by);
        driveButton.setEnabled(false);
        statusButton.setEnabled(false);
    }

    /**
     * Casts whatever activity hosts the fragment; initServices uses it because the activity field
     * is not yet set at that point.
     */
    private HomeActivity getHomeActivity() {
        return (HomeActivity)getActivity();
    }

    /**
     * Gives an empty string while the calculator has no ratio. Otherwise it rounds to a whole
     * number, e.g. 12.6 -> "13". Locale.US keeps the digits independent of the device locale.
     */
    private String formatInvestment() {
        Double value = calculator.computeRatio();
        if(value == null) {
            return "";
        }

        return String.format(Locale.US, "%.0f", value);
    }

    /**
     * One full turn from 360 to 0 degrees every 1000 ms around the view's centre, repeated forever
     * at constant speed; startDriveRotation creates a new one on each call.
     */
    private RotateAnimation createRotateAnimation() {
        RotateAnimation rotate = new RotateAnimation(
                360, 0,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setRepeatMode(Animation.RESTART);
        rotate.setDuration(1000);
        rotate.setInterpolator(new LinearInterpolator());

        return rotate;
    }

    /**
     * Raises code -1 and then redraws the badge so the count includes it.
     */
    private void raiseConnectionError() {
        ErrorNotifier.showError(-1, activity);
        updateErrorBadge();
    }

    @Override
    public void onDisconnected() {
        resetDriveButtons();
        clearFields();
        raiseConnectionError();
    }

    @Override
    public void showStatusImage(int statusImageRes) {
        statusButton.setImageResource(statusImageRes);
    }

    @Override
    public void onLowerLimit(String limitExceededValue) {
        showFormattedDialog(R.string.dialog_seed_for_meter_exceeded_max_title, R.string.dialog_seed_for_meter_exceeded_max_content, limitExceededValue);
    }

    /**
     * A non-zero colour resource only recolours the speed text and keeps its value. 0 means the
     * text itself is replaced by speedText.
     */
    @Override
    public void showSpeed(String speedText, int speedColorRes) {
        if(speedColorRes != 0) {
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
    public void onUpperLimit(String limitExceededValue) {
        showFormattedDialog(R.string.dialog_seed_for_meter_exceeded_min_title, R.string.dialog_seed_for_meter_exceeded_min_content, limitExceededValue);
    }

    /**
     * Unlike onDisconnected, this also stops the drive and motor animations.
     */
    @Override
    public void onLinkLost() {
        resetDriveButtons();
        clearFields();
        raiseConnectionError();
        stopDriveRotation();
        setMotorRotating(false);
    }

    /**
     * Undoes onLinkLost: it re-enables the inputs and drops code -1.
     */
    @Override
    public void onLinkRestored() {
        driveButton.setEnabled(true);
        seedsForMeterTextField.setEnabled(true);

        ErrorNotifier.removeError(-1);
        updateErrorBadge();

    }
    @Override
    public void showMaxSpeed(String maxSpeed) {
        maxSpeedView.setText(maxSpeed);
    }

    /**
     * The badge shows how many codes are active, e.g. codes [-1, 4] give "2"; with none, the
     * button is disabled and the badge hidden.
     */
    public void updateErrorBadge() {
        List<Integer> activeErrors = ErrorNotifier.getActiveCodes();
        int errorCount = activeErrors.size();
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
    public void showTotalHa(String totalHa) {
        totalHaView.setText(totalHa);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_sowing, container, false);
        // Binding must run first, because initMotorRotation reads motorRotationView and
        // restoreRecordingJob writes the play button and its label.
        ButterKnife.bind(this, view);
        // initServices must precede restoreRecordingJob, which queries the Realm that initServices
        // opens.
        initServices();
        restoreRecordingJob();
        return view;
    }

    private void initServices() {
        this.connection = RojApplication.getApiClient();
        this.realm = Realm.getDefaultInstance();

        //fetch sdo list from parent activity
        JSONObject sdoList = getHomeActivity().getSdoList();
        this.calculator = new WidthCalculator(connection, sdoList);
        initMotorRotation();
    }

    /**
     * If any record matches, the one returned by first() becomes currentJob and the screen starts
     * in the recording state. With no match, recording stays false.
     */
    private void restoreRecordingJob() {
        RealmQuery<EventRecord> jobQuery = realm.where(EventRecord.class);
        // Only a stop click sets endDate, so a null end date marks a job that was started but not
        // stopped, such as one left open when the screen was last destroyed.
        jobQuery.isNull("endDate");
        RealmResults<EventRecord> recordedJobs = jobQuery.findAll();

        if(recordedJobs.size() > 0) {
            //found in recording state
            this.currentJob = recordedJobs.first();
            this.recording = true;
            setJobsPlayState(R.drawable.job_stop, R.string.home_job_recording);
        }
    }

    private void initMotorRotation() {
        // Clockwise, with a 4000 ms turn; this one animator serves every motor speed update.
        Direction direction = Direction.clockwise;
        motorRotation = new MotorRotationAnimator(motorRotationView,
                direction, 4000, getActivity());
    }

    /**
     * The animation is attached only when the button has none, so repeated status-1 updates keep
     * the first one instead of replacing it.
     */
    private void startDriveRotation() {
        RotateAnimation rotation = createRotateAnimation();
        if(driveButton.getAnimation() == null) {
            driveButton.setAnimation(rotation);
        }
    }

    private void stopDriveRotation() {
        driveButton.clearAnimation();
    }

    @Override
    public void onDestroy() {
        // Closed before super.onDestroy; currentJob comes from this Realm and cannot be used after
        // it is closed.
        realm.close();
        super.onDestroy();
    }

    /**
     * When the connection is inactive the click does nothing.
     */
    public void onDriveButtonClicked() {
        if(connection.isActive()) {
            connection.setValue("ButtonPrefillPress", 1);
        }
    }

    @Override
    public void onDriveErrorUpdate(boolean machineOn, int errorBitmap, JSONObject formatJson) {
        if(machineOn) {
            // Either a non-zero error bitmap or a speed status at error level puts the drive into
            // its error state.
            if(errorBitmap != 0 || connection.getSpeedStatus().level == AlarmLevel.error) {
                driveButton.setEnabled(false);
                driveButton.setImageResource(R.drawable.ic_prefill_error);

                // Each key of the error table must be a decimal integer string, or Integer.valueOf
                // throws.
                Iterator<String> errorTableKeys =  ErrorNotifier.getErrorTable().keys();
                while(errorTableKeys.hasNext()) {
                    int errorKey = Integer.valueOf(errorTableKeys.next());

                    // A key is raised only if all its bits are set in the bitmap, e.g. bitmap 6
                    // (binary 110) raises keys 2 and 4 but not 1, and not 3 since 6 & 3 = 2;
                    // non-positive keys such as -1 are never raised here.
                    if(errorKey > 0 && (errorBitmap & errorKey) == errorKey) {
                        ErrorNotifier.showError(errorKey, activity);
                    }
                }
            } else {
                driveButton.setEnabled(true);

                boolean resolved = false;
                // Iterates over a copy because removeError changes the active code list; only
                // positive machine codes are cleared, so the connection code -1 stays active.
                for(int error : new java.util.ArrayList<>(ErrorNotifier.getActiveCodes())) {
                    if(error > 0) {
                        ErrorNotifier.removeError(error);
                        resolved = true;
                    }
                }

                // When no code was cleared the badge is already current, so the method returns
                // without redrawing it.
                if(!resolved) {
                    return;
                }
            }
            updateErrorBadge();
        } else {
            // While the machine is off, only the button changes; active errors are left as they
            // are.
            driveButton.setEnabled(false);
        }
    }

    /**
     * Done hides the keyboard and clears focus, which fires onSeedsForMeterFocusChange(false) and
     * sends the typed value; returning true consumes the action, while any other action returns
     * false and gets default handling.
     */
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            InputMethodManager imm = (InputMethodManager)activity.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            if(imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            view.clearFocus();
            return true;
        }
        return false;
    }

    /**
     * Opens the error list only when at least one code is active.
     */
    public void onErrorButtonClicked() {
        List<Integer> errorList = ErrorNotifier.getActiveCodes();
        if(errorList.size() > 0) {
            Intent intent = new Intent(activity, ErrorsActivity.class);
            startActivity(intent);
        }
    }

    public void onJobsPlayButtonClicked() {
        if(connection.isActive()) {
            if (!recording) {
                // Start: creates the record and sets its start date in one transaction, then asks
                // the machine to reset its statistics before the screen switches to the recording
                // state.
                realm.beginTransaction();
                currentJob = realm.createObject(EventRecord.class);
                currentJob.setStartDate(new Date());
                realm.commitTransaction();

                connection.setValue("ResetStatistic", 1);
                setJobsPlayState(R.drawable.job_stop, R.string.home_job_recording);
                recording = true;
            } else {
                // Stop: the surface text shown at that moment becomes the job label, written with
                // an empty note and the end date in one transaction.
                String surface = totalHaView.getText().toString();

                realm.beginTransaction();
                currentJob.setEndDate(new Date());
                currentJob.setLabel(surface);
                currentJob.setNote("");
                realm.commitTransaction();

                setJobsPlayState(R.drawable.ic_job_new, R.string.home_job_new);
                recording = false;
            }
        } else {
            // Without an active connection no record is touched, and the dialog shown depends on
            // whether code -1 is active.
            int titleResource;
            int contentResource;

            // error code -1 marks a missing Wi-Fi connection
            if(ErrorNotifier.getActiveCodes().indexOf(-1) > -1) {
                titleResource = R.string.dialog_no_wifi_title;
                contentResource = R.string.dialog_no_wifi_content;
            } else {
                titleResource = R.string.dialog_can_not_connected_title;
                contentResource = R.string.dialog_can_not_connected_content;
            }

            showMessageDialog(titleResource, contentResource);
        }
    }

    @Override
    public void onMachineWidthUpdate(boolean machineOn, int machineWidth, JSONObject formatJson) {
        // A width change recomputes the displayed investment. The machineOn and format arguments
        // are ignored.
        calculator.setParameter("MachineWidth", machineWidth);
        investmentTextField.setText(formatInvestment());
    }


    @Override
    public void onMotorSpeedUpdate(boolean machineOn, int value, JSONObject ignoredJson) {
        // A positive value spins the motor icon; zero, a negative value or a machine that is off
        // stops it.
        if(machineOn) {
            setMotorRotating(value > 0);
        } else {
            setMotorRotating(false);
        }
    }

    @Override
    public void onResume() {
        // The activity is attached before the limit listener is registered, so the limit dialogs
        // find the field set.
        attachToActivity();
        connection.setLimitListener(this);
        super.onResume();
    }

    private void attachToActivity() {
        this.activity = getHomeActivity();
        // With no host activity the field stays null and no display listener is registered.
        if(activity == null) {
            return;
        }

        // Registers this fragment for value callbacks such as showSpeed, onMotorSpeedUpdate and
        // onSeedFor100mtUpdate.
        activity.setDisplayListener(this);
    }

    /**
     * The field is updated first. It is left alone while focused. The calculator then recomputes
     * the investment.
     */
    @Override
    public void onSeedFor100mtUpdate(boolean machineOn, int seedFor100mt, JSONObject formatJson) {
        SeedFieldUpdater.updateSeedsField(machineOn, seedFor100mt, formatJson, seedsForMeterTextField);

        calculator.setParameter("SeedFor100mt", seedFor100mt);
        investmentTextField.setText(formatInvestment());
    }

    @Override
    public void onSmPrefillStatusUpdate(boolean machineOn, int status, JSONObject formatJson) {
        if(machineOn) {
            driveButton.setEnabled(true);

            // Status 1 shows the rotating icon and returns early, so the drive animation keeps
            // running.
            if(status == 1) {
                driveButton.setImageResource(R.drawable.ic_prefill_rotation);
                startDriveRotation();
                return;
            }

            // Statuses 2 to 5 each pick their own icon; any other status shows the rotation icon
            // but still reaches stopDriveRotation.
            switch(status) {
                case 2: driveButton.setImageResource(R.drawable.ic_prefill_in_lavoro); break;
                case 3: driveButton.setImageResource(R.drawable.ic_prefill_stop_manuale); break;
                case 4: driveButton.setImageResource(R.drawable.ic_prefill_error); break;
                case 5: driveButton.setImageResource(R.drawable.ic_prefill_stand_by); break;
                default: driveButton.setImageResource(R.drawable.ic_prefill_rotation);
            }
        } else {
            // Machine off: the button gets the stand-by icon and is disabled whatever the status.
            driveButton.setImageResource(R.drawable.ic_prefill_stand_by);
            driveButton.setEnabled(false);
        }

        //any state other than 1 stops the drive rotation
        stopDriveRotation();
    }

    /**
     * Gaining focus empties the field for fresh input. On leaving it, the value is scaled by 100
     * and truncated, e.g. "12.5" -> 1250. Digits past the second decimal are dropped. Empty text
     * and text that is no number, such as ".", send nothing.
     */
    public void onSeedsForMeterFocusChange(boolean hasFocus) {
        if(hasFocus) {
            seedsForMeterTextField.setText(null);
        } else {
            String valueText = seedsForMeterTextField.getText().toString();
            if(!valueText.equals("")) {
                int value;
                try {
                    // BigDecimal accepts exponent forms, e.g. "1e1" -> 1000, and the cast
                    // truncates toward zero, e.g. "-1.239" -> -123; results beyond the int range
                    // clamp to Integer.MAX_VALUE or Integer.MIN_VALUE.
                    value = (int) new BigDecimal(valueText).movePointRight(2).doubleValue();
                } catch (NumberFormatException e) {
                    return;
                }
                // The value is sent through the host activity rather than directly over the
                // connection.
                activity.applySdoValue("SeedFor100mt", value);
            }
        }
    }

    /**
     * Opens the saved job list whether or not the connection is active.
     */
    public void startJobListActivity() {
        Intent intent = new Intent(activity, JobListActivity.class);
        startActivity(intent);
    }
}
