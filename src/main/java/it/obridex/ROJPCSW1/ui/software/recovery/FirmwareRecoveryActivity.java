/*
 * Runs a two-stage firmware recovery screen. It checks device preconditions, fetches the recovery
 * firmware type asynchronously, downloads the firmware bytes, and then sends them to the PCS
 * target over an upload session. Connectivity events decide which stage is live: while
 * firmwareBytes is null the internet checker toggles the download button, and after that the web
 * socket notifier toggles the upload button. The upload client reports back through the
 * UploadCallback methods, which wrap their view changes in runOnUiThread. onConnected and
 * onDisconnected do not.
 */
package it.obridex.ROJPCSW1.ui.software.recovery;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import butterknife.ButterKnife;

import app.firmware.FirmwareType;
import app.firmware.download.DownloadResult;
import app.firmware.download.FirmwareFetcher;
import app.firmware.download.naming.FirmwareFileNamer;
import app.firmware.download.url.RecoveryUrlFactory;
import firmware.upload.UploadCallback;
import firmware.upload.UploadClient;
import firmware.upload.UploadResponse;
import firmware.upload.UploadStrategy;
import firmware.upload.UploadStrategyFactory;
import firmware.upload.UploadTarget;

import it.obridex.FertiSystem.R;
import it.obridex.ROJPCSW1.core.updates.ConnectivityMonitor;
import it.obridex.ROJPCSW1.core.webservices.ServerWebservice;
import it.obridex.ROJPCSW1.ui.software.update.network.InternetChecker;
import it.obridex.ROJPCSW1.ui.software.update.network.WebSocketStatusNotifier;
import it.obridex.ROJPCSW1.ui.support.ComponentFactory;
import it.obridex.ROJPCSW1.ui.support.ErrorDialogFactory;
import it.obridex.ROJPCSW1.ui.support.MessagePair;
import it.obridex.ROJPCSW1.ui.support.UpdateChecker;

import java.net.URL;
import java.util.Map;

/**
 * Recovery flow: download firmware while the internet is reachable, then push it over the upload
 * session. Once the download succeeds, back navigation stays locked for the rest of this
 * activity's life.
 */
public class FirmwareRecoveryActivity extends AppCompatActivity implements ConnectivityMonitor.ConnectivityCallback, UploadCallback {

    /**
     * These fields have no modifier so the generated binding class in this package can assign
     * them. They stay null until ButterKnife.bind runs in onCreate.
     */
    Button downloadButton;
    Button uploadButton;
    TextView messageTextView;
    ProgressBar progressBar;
    TextView progressMessageTextView;
    private FirmwareType firmwareType;
    private UpdateChecker deviceStatus;
    private FirmwareFetcher firmwareFetcher;
    private UploadClient uploadClient;
    /**
     * These maps look up dialog text by download error and by server error code. onError falls
     * back to a generic message when a code has no entry.
     */
    private Map<DownloadResult.DownloadError, MessagePair> downloadErrorDialogs;
    private Map<Integer, MessagePair> serverErrorDialogs;
    /**
     * A non-null value here is what makes onConnected switch from the internet check to the web
     * socket check.
     */
    private byte[] firmwareBytes;
    /**
     * Only lockNavigation changes this, and nothing sets it back, so once it is false every later
     * back press is ignored.
     */
    private boolean backAllowed = true;
    private ErrorDialogFactory dialogFactory;
    private ServerWebservice webService;
    private InternetChecker internetChecker;
    private WebSocketStatusNotifier webSocketStatusNotifier;
    private ConnectivityMonitor connectivityMonitor;

    /**
     * Version support is checked before battery, so when both fail only the version dialog
     * appears. When both pass, no dialog is shown.
     */
    private void showPreconditionDialog() {
        MaterialDialog dialog = null;
        if (!deviceStatus.isVersionSupported()) dialog = dialogFactory.createFinishingDefault(R.string.dialog_update_no_version_title, this);
        else if (!deviceStatus.hasEnoughBattery()) dialog = dialogFactory.createFinishing(R.string.dialog_update_battery_title, R.string.dialog_update_battery_content, this);
        if(dialog != null) dialog.show();
    }

    private void runDelayed(long delayMs, final Runnable task) {
        // The no-argument Handler binds to the calling thread's looper, so the task runs on the
        // thread that called this, here the UI thread.
        new Handler().postDelayed(task, delayMs);
    }

    private void showErrorDialog(DownloadResult.DownloadError error) {
        MessagePair message = downloadErrorDialogs.get(error);
        dialogFactory.createFromPair(message).show();
    }

    private void ensureSessionStarted() {
        // If connect throws IllegalStateException, the client is rebuilt once through
        // initUploadClient, which also sets the callback and strategy again. A second failure
        // propagates.
        try {
            uploadClient.connect();
        }catch (IllegalStateException e){
            // The session cannot be reused: build a new one and connect again
            initUploadClient();
            uploadClient.connect();
        }
    }

    /**
     * This is the second stage of the screen. The upload button stays disabled until the web
     * socket notifier calls enableUpload.
     */
    private void showConnectPcsState() {
        downloadButton.setVisibility(View.GONE);
        uploadButton.setVisibility(View.VISIBLE);
        uploadButton.setEnabled(false);
        messageTextView.setText(R.string.recovery_message_connect_to_pcs);
    }

    /**
     * firmwareType must already be loaded. On failure, firmwareBytes and the screen are left
     * unchanged, so the user can retry the download.
     */
    private void downloadFirmware() {
        // The file name comes from the boot type of firmwareType and the version the web service
        // currently reports.
        String fileName = new FirmwareFileNamer(firmwareType.toBootType())
                .fileName(webService.getVersionInfo().getVersion());
        firmwareFetcher.download(fileName, result -> {
            if(!result.hasFile()) {
                showErrorDialog(result.getError());
                return;
            }
            // The bytes are stored before the UI changes, so any later onConnected already picks
            // the web socket check.
            firmwareBytes = result.getFile().content;
            showConnectPcsState();
            lockNavigation();
        });
    }

    private void loadFirmwareType() {
        // This is asynchronous, so firmwareType stays null until it succeeds. A status that needs no
        // recovery, or a failed one, closes the activity.
        webService.fetchFirmwareStatus(statusResult -> {
            if(!statusResult.requiresRecovery()) {
                finish();
                return;
            }
            firmwareType = statusResult.getRecoveryType();
        });
    }

    private boolean hasFirmwareData(){
        return firmwareBytes != null;
    }

    /**
     * Polling stops once the internet is reachable.
     */
    private void enableDownload(){
        downloadButton.setEnabled(true);
        webService.stopPolling();
    }

    private void disableDownload(){
        downloadButton.setEnabled(false);
    }

    private void enableUpload(){
        uploadButton.setEnabled(true);
        // Turning the web service off here is why startUpload may have to switch it back on before
        // connecting.
        webService.turnOff();
    }

    private void disableUpload(){
        uploadButton.setEnabled(false);
    }

    private void lockNavigation(){
        // This runs only on the successful download path, so back and Up stay enabled after a
        // failed download.
        backAllowed = false;
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
    }

    /**
     * Each call builds a fresh client with this activity as its callback and a PCS strategy.
     * initServices calls it, and ensureSessionStarted calls it again when the old session cannot
     * reconnect.
     */
    private void initUploadClient(){
        uploadClient = new ComponentFactory(this).createUploadClient();
        uploadClient.setCallback(this);
        UploadStrategy strategy = new UploadStrategyFactory(uploadClient)
                .createStrategy(UploadTarget.pcs);
        uploadClient.setStrategy(strategy);
    }


    private void setupActionBar(){
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.recovery_title);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * webService must be assigned before RecoveryUrlFactory reads its version info. The upload
     * client is created last.
     */
    private void initServices(){
        ComponentFactory factory = new ComponentFactory(this);
        webService = factory.getDevice();
        firmwareFetcher = factory.createFirmwareFetcher();
        URL firmwareUrl = factory.getFirmwareUrl();
        RecoveryUrlFactory urlFactory = new RecoveryUrlFactory(firmwareUrl, webService.getVersionInfo());
        firmwareFetcher.setUrlFactory(urlFactory);
        deviceStatus = factory.createUpdateChecker();
        dialogFactory = factory.createDialogFactory();
        connectivityMonitor = factory.createConnectivityMonitor();
        internetChecker = factory.createInternetChecker();
        webSocketStatusNotifier = factory.createWebSocketStatusNotifier();
        downloadErrorDialogs = factory.getDownloadErrorMessages();
        serverErrorDialogs = factory.getServerErrorMessages();
        initUploadClient();
    }

    private void initToolbar(){
        setupActionBar();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firmware_recovery);
        // Binding has to follow setContentView so the views it looks up exist.
        ButterKnife.bind(this);
        initServices();
        initToolbar();
        // The precondition dialog and the firmware type request run side by side. Either one can
        // end the activity while the other is still pending.
        showPreconditionDialog();
        loadFirmwareType();
        // The internet checker drives the download button, and the web socket checker drives the
        // upload button. onConnected chooses which one runs.
        internetChecker.setOnAvailable(this::enableDownload);
        internetChecker.setOnUnavailable(this::disableDownload);
        webSocketStatusNotifier.setOnAvailable(this::enableUpload);
        webSocketStatusNotifier.setOnUnavailable(this::disableUpload);
        // Registering here is paired with unregister in onDestroy.
        connectivityMonitor.setListener(this);
        connectivityMonitor.register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        connectivityMonitor.unregister(this);
    }

    private void startUpload(){
        // This polls every 1500 ms until the service is active. For example, if the service needs
        // 2 s to start, the checks run at 0, 1.5 and 3 s, and the session is started on the third
        // check.
        if(!webService.isActive()) {
            // Switch the web service on and try again once it had time to start
            webService.turnOn();
            runDelayed(1500, this::startUpload);
        } else ensureSessionStarted();
    }

    private void uploadFirmware(){
        // onOpen calls this once the session is open. The retry button of the bytes-mismatch
        // dialog calls it again and resends the same bytes.
        uploadClient.startUpload(firmwareType.toBootName(), firmwareBytes);
    }

    public void onDownloadClick() {
        downloadFirmware();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onUploadClick() {
        startUpload();
    }

    @Override
    public void onOpen() {
        // The progress view is set up and the upload starts inside the same UI-thread task, so the
        // bar reads 0 before any onProgress update.
        runOnUiThread(() -> {
            messageTextView.setVisibility(View.INVISIBLE);
            uploadButton.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(0);
            progressMessageTextView.setVisibility(View.VISIBLE);
            progressMessageTextView.setText(R.string.update_upload_pcs);
            uploadFirmware();
        });
    }

    @Override
    public void onInfo(final int code) {
        runOnUiThread(() -> {
            // Only code 37 changes the screen. Every other info code is ignored.
            if (code == 37) {
                String message = getString(R.string.update_info_37);
                String end = getString(R.string.update_end);
                messageTextView.setVisibility(View.VISIBLE);
                messageTextView.setText(message + "\n" + end);
                progressBar.setVisibility(View.INVISIBLE);
                progressMessageTextView.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public void onResponse(UploadResponse response) {
        runOnUiThread(() -> {
            // Only ack and bytesNotMatching are handled. Any other response leaves the screen
            // unchanged.
            switch (response) {
                case ack:{
                    progressBar.setVisibility(View.INVISIBLE);
                    progressMessageTextView.setText(null);
                    messageTextView.setVisibility(View.VISIBLE);
                    messageTextView.setText(R.string.update_end);
                    MaterialDialog dialog = dialogFactory.create(R.string.dialog_update_upload_error_title, R.string.dialog_update_upload_error_protocol);
                    dialog.show();
                    break;
                }

                case bytesNotMatching: {
                    progressBar.setVisibility(View.INVISIBLE);
                    progressMessageTextView.setText(null);
                    MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
                    builder.title(R.string.dialog_update_upload_error_title);
                    builder.content(R.string.dialog_update_upload_error_content_bytes);
                    builder.positiveText(R.string.dialog_update_upload_error_positive);
                    builder.negativeText(R.string.dialog_update_upload_error_negative);
                    // Retry resends the same firmwareBytes on the current session. Declining only
                    // shows the end message.
                    builder.onPositive((dialog, which) -> uploadFirmware());
                    builder.onNegative((dialogInterface, i) -> {
                        messageTextView.setVisibility(View.VISIBLE);
                        messageTextView.setText(R.string.update_end);
                    });
                    builder.show();
                    break;
                }
            }
        });
    }

    @Override
    public void onConnected() {
        (hasFirmwareData() ? webSocketStatusNotifier : internetChecker).check();
    }

    @Override
    public void onProgress(final int percent) {
        runOnUiThread(() -> progressBar.setProgress(percent));
    }

    @Override
    public void onClosed() {
        runOnUiThread(() -> dialogFactory.create(R.string.dialog_update_websocket_title, R.string.dialog_update_websocket_content).show());
    }

    @Override
    public void onError(final int code) {
        runOnUiThread(() -> {
            MessagePair pair = serverErrorDialogs.get(code);
            // Codes with no entry in serverErrorDialogs get the generic server error title and
            // message.
            if(pair==null){
                pair = MessagePair.of(R.string.dialog_update_server_error_title, R.string.dialog_update_server_error);
            }
            MaterialDialog dialog = dialogFactory.createFromPair(pair);
            dialog.show();
            progressMessageTextView.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
            messageTextView.setVisibility(View.VISIBLE);
            messageTextView.setText(getString(R.string.update_server_error_end));
        });

    }

    @Override
    public void onDisconnected() {
        // Both buttons are disabled whatever the stage. The next onConnected re-enables the
        // relevant one through its checker.
        downloadButton.setEnabled(false);
        uploadButton.setEnabled(false);
    }

    @Override
    public void onComplete() {
        runOnUiThread(() -> {
            String message = getString(R.string.update_pcs_completed);
            String end = getString(R.string.update_end);
            progressBar.setVisibility(View.INVISIBLE);
            progressMessageTextView.setVisibility(View.INVISIBLE);
            messageTextView.setVisibility(View.VISIBLE);
            messageTextView.setText(message + "\n" + end);
        });
    }

    @Override
    public void onBackPressed() {
        // When navigation is locked the press is consumed with no effect. The toolbar Up button
        // also lands here through onOptionsItemSelected.
        if (backAllowed)
            super.onBackPressed();
    }
}
