/*
 * Diagnostic screen that polls machine values through the shared ServerWebservice client and shows
 * them. It lets the user send a speed set point and start or stop a test run, and it mirrors link
 * and error state in toolbar icons and an error badge. The overridden update callbacks feed
 * ErrorNotifier, with negative codes for link problems and the drive mask for drive errors.
 * onResume hands the parsed JSON parameter list to the client and restarts polling, onPause stops
 * it, and going back sends a test stop first.
 */
package it.obridex.ROJPCSW1.ui.diagnostic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;

import it.obridex.FertiSystem.R;
import it.obridex.ROJPCSW1.RojApplication;
import it.obridex.ROJPCSW1.machine.FormatUtils;
import it.obridex.ROJPCSW1.model2.ParameterId;
import it.obridex.ROJPCSW1.core.webservices.WebserviceActivity;
import it.obridex.ROJPCSW1.core.webservices.IndicatorState;
import it.obridex.ROJPCSW1.core.webservices.ServerWebservice;
import it.obridex.ROJPCSW1.alarm.AlarmLevel;
import it.obridex.ROJPCSW1.errors.ErrorNotifier;
import it.obridex.ROJPCSW1.ui.ErrorsActivity;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class DiagnosticActivity extends WebserviceActivity {
  protected ImageButton wifiButton;
  protected ImageButton canButton;
  protected ImageButton settingsButton;
  protected EditText speedSetPointEditText;
  protected TextView torqueView;
  protected TextView motorSpeedView;
  protected TextView lcfView;
  TextView batteryVoltageView;
  ImageButton testStateButton;
  TextView errorBadgeView;
  ImageButton errorButton;
  private ServerWebservice connectionManager;
  private JSONObject sdoList;
  private boolean testRunning = false;
  /**
   * Installed on ErrorNotifier only between onResume and onPause. Example: count 3 enables the
   * error button and shows "3" in the badge; count 0 disables the button and removes the badge
   * from the layout with GONE.
   */
  private ErrorNotifier.CountListener errorCountListener = (int count) -> {
    if (count > 0) {
      errorButton.setEnabled(true);
      errorBadgeView.setVisibility(View.VISIBLE);
      errorBadgeView.setText(String.valueOf(count));
    } else {
      errorButton.setEnabled(false);
      errorBadgeView.setVisibility(View.GONE);
    }
  };

  private String formatValue(boolean ok, int value, JSONObject parameterDescription) {
    // A failed reading yields null, so setText clears the display instead of keeping a stale
    // value.
    return ok ? FormatUtils.formatFromJson(value, parameterDescription) : null;
  }

  private void showValue(boolean ok, int value, JSONObject parameterDescription,
                         TextView display) {
    display.setText(formatValue(ok, value, parameterDescription));
  }

  private void setupToolbar(int stringId) {
    setSupportActionBar(findViewById(R.id.toolbar));
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setTitle(stringId);
      actionBar.setDisplayHomeAsUpEnabled(true);
    }
    // Uses settingsButton, so ButterKnife.bind must have run before this call, as it does in
    // onCreate.
    settingsButton.setVisibility(View.GONE);
  }

  private void sendSpeedSetPoint(int value) {
    final ParameterId sdo = ParameterId.SpeedSetPoint;
    try {
      // The SpeedSetPoint entry of the parameter list supplies min, max, factor and dec. A missing
      // key throws JSONException, which is caught below and drops the send; a value that
      // validateRange rejects is not sent either.
      JSONObject speedSdo = sdoList.getJSONObject(sdo.toString());
      int min = speedSdo.getInt("min");
      int max = speedSdo.getInt("max");
      if (!FormatUtils.validateRange(this, value, speedSdo.getInt("factor"), min, max, speedSdo.getInt("dec")))
        return;
      connectionManager.setValue(sdo.toString(), value);
    } catch (JSONException e) {

    }
  }

  private void loadSdoList() {
    String sdoListString = FormatUtils.readRawResource(getApplicationContext(), R.raw.diagnostic_sdo_list);
    if (sdoListString == null) return;
    try {
      sdoList = new JSONObject(sdoListString);
    } catch (JSONException e) {
      throw new RuntimeException("Sdo list configuration for diagnostic not found");
    }
  }

  @Override
  public void onBackPressed() {
    // Stops any test run before the screen closes; the Up button also comes through here.
    connectionManager.sendParamSet(ParameterId.TestActivation, TestCommand.stop);
    super.onBackPressed();
  }

  @Override
  public void onBatteryVoltageUpdate(boolean ok, int value, JSONObject parameterDescription) {
    showValue(ok, value, parameterDescription, batteryVoltageView);
  }

  protected void onCanButtonClicked() {
    if (!connectionManager.isActive())
      connectionManager.turnOn();
    else
      connectionManager.turnOff();
  }

  @Override
  public void onCanParameterUpdate(boolean can, int code, int alarmCount, int warningCount) {
    // Example: can false shows the unlinked icon and clears codes -2 and -3. Code 1 shows error
    // -3, and any other code up to 10, such as 7, shows -2; both return before any removal. Code
    // 15 with one warning shows the error icon but clears both codes.
    if (!can) {
      canButton.setImageResource(R.drawable.can_unlinked);
      ErrorNotifier.removeError(-2);
      ErrorNotifier.removeError(-3);
      return;
    }
    if (code <= 10) {
      canButton.setImageResource(R.drawable.can_error);
      if (code != 1)
        ErrorNotifier.showError(-2, this);
      else
        ErrorNotifier.showError(-3, this);
      return;
    } else if (alarmCount != 0 || warningCount != 0) {
      canButton.setImageResource(R.drawable.can_error);
    } else {
      canButton.setImageResource(R.drawable.can_linked);
    }

    // Only reached for codes above 10. Alarms or warnings change the icon but raise no error.
    ErrorNotifier.removeError(-2);
    ErrorNotifier.removeError(-3);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_diagnostic);
    ButterKnife.bind(this);
    connectionManager = RojApplication.getApiClient();
    setupToolbar(R.string.diagnostic_title);
    loadSdoList();
  }

  @Override
  public void onDriveErrorUpdate(boolean ok, int driveErrorMask, JSONObject parameterDesc) {
    // A reading that is not ok changes nothing. A speed status at error level passes the mask to
    // ErrorNotifier even when it is 0; otherwise a zero mask clears the positive error codes.
    if (!ok) return;
    if (driveErrorMask != 0 || connectionManager.getSpeedStatus().level == AlarmLevel.error)
      ErrorNotifier.showErrorsInMask(driveErrorMask);
    else
      ErrorNotifier.removePositiveErrors();

  }

  public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
    // Done hides the keyboard and clears focus. Losing focus fires
    // onSpeedSetPointFocusChange(false) through the focus listener set in the binding, which sends
    // the typed value. Other actions return false, so default handling goes on.
    if (actionId == EditorInfo.IME_ACTION_DONE) {
      InputMethodManager inputManager =
          (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
      if (inputManager != null)
        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
      view.clearFocus();
      return true;
    }
    return false;
  }

  public void onErrorButtonClicked() {
    if (ErrorNotifier.getActiveCodes().size() > 0)
      startActivity(new Intent(this, ErrorsActivity.class));
  }

  @Override
  public void onLCFUpdate(boolean ok, int value, JSONObject parameterDescription) {
    showValue(ok, value, parameterDescription, lcfView);
  }

  @Override
  public void onMotorSpeedUpdate(boolean ok, int value, JSONObject parameterDescription) {
    showValue(ok, value, parameterDescription, motorSpeedView);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Respond to the action bar's Up/Home button
    if (item.getItemId() == android.R.id.home) {
      onBackPressed();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onPause() {
    // Polling stops and the badge listener detaches while the screen is paused, so the listener no
    // longer updates these views.
    connectionManager.stopPolling();
    ErrorNotifier.setCountListener(null);
    super.onPause();
  }

  @Override
  public void onQuantityGramsUpdate(boolean ok, int value, JSONObject parameterDescription) {

  }

  @Override
  protected void onResume() {
    super.onResume();
    // The parameter list is handed to the client before polling restarts, and the badge listener
    // is reattached afterwards.
    connectionManager.setParams(sdoList);
    connectionManager.restartPolling();
    ErrorNotifier.setCountListener(errorCountListener);
  }

  @Override
  public void onServerConnectionLost() {
    wifiButton.setEnabled(false);
    canButton.setEnabled(false);
    settingsButton.setEnabled(false);
    wifiButton.setImageResource(R.drawable.wifi_error);
    canButton.setImageResource(R.drawable.can_unlinked);
    ErrorNotifier.showError(-1, this);
  }

  public void onSpeedSetPointFocusChange(boolean hasFocus) {
    if (!hasFocus) {
      String value = speedSetPointEditText.getText().toString();
      // Empty text sends nothing. The text is shifted two decimal places: "12.34" becomes 1234,
      // "12.345" also becomes 1234 because the int cast drops the fraction, and "abc" throws
      // NumberFormatException and sends nothing.
      if (value.equals("")) return;
      int scaledValue;
      try {
        scaledValue = (int) new BigDecimal(value).movePointRight(2).doubleValue();
      } catch (NumberFormatException e) {
        return;
      }
      sendSpeedSetPoint(scaledValue);
    } else {
      // Gaining focus empties the field so the user types a fresh value.
      speedSetPointEditText.setText(null);
    }
  }

  @Override
  public void onSpeedSetPointUpdate(boolean ok, int value, JSONObject parameterDescription) {
    speedSetPointEditText.setEnabled(ok);
    // While the field has focus, incoming values are not shown, so polling does not overwrite what
    // the user is typing; the enabled state still follows ok.
    if (speedSetPointEditText.isFocused()) return;
    showValue(ok, value, parameterDescription, speedSetPointEditText);
  }

  public void onTestButtonClicked(View v) {
    // Ignored while the connection is inactive. The button shows the opposite action: job_stop
    // while a test runs, job_start otherwise.
    if (!connectionManager.isActive()) return;
    testRunning = !testRunning;
    TestCommand testState = testRunning ? TestCommand.start : TestCommand.stop;
    connectionManager.sendParamSet(ParameterId.TestActivation, testState);
    int image = testRunning ? R.drawable.job_stop : R.drawable.job_start;
    testStateButton.setImageResource(image);

  }

  @Override
  public void onTorqueUpdate(boolean ok, int value, JSONObject parameterDescription) {
    showValue(ok, value, parameterDescription, torqueView);
  }

  @Override
  public IndicatorState onWifiLinkChange(IndicatorState status, int count) {
    // Returns the next indicator state from the current one and count. on switches to blink once
    // count exceeds 4. blink alternates the ok and error icons by the parity of count; count 0
    // restarts polling and returns on, and count 20 or more moves to off. off shows error -1,
    // disables the toolbar buttons and moves to stop. stop waits for count 0, then re-enables the
    // buttons, clears -1 and returns on.
    switch (status) {
      case on:
        wifiButton.setImageResource(R.drawable.wifi_ok);
        if (count > 4)
          status = IndicatorState.blink;
        break;
      case blink:
        if (count % 2 == 0)
          wifiButton.setImageResource(R.drawable.wifi_ok);
        else
          wifiButton.setImageResource(R.drawable.wifi_error);
        if (count == 0) {
          connectionManager.startPolling(true);
          return IndicatorState.on;
        }
        if (count >= 20) {
          return IndicatorState.off;
        }
        break;
      case off:
        ErrorNotifier.showError(-1, this);
        wifiButton.setEnabled(false);
        canButton.setEnabled(false);
        settingsButton.setEnabled(false);
        wifiButton.setImageResource(R.drawable.wifi_error);
        canButton.setImageResource(R.drawable.can_unlinked);
        status = IndicatorState.stop;
        break;
      case stop:
        if (count == 0) {
          wifiButton.setEnabled(true);
          canButton.setEnabled(true);
          settingsButton.setEnabled(true);
          ErrorNotifier.removeError(-1);
          return IndicatorState.on;
        }
        break;
    }
    return status;
  }
}
