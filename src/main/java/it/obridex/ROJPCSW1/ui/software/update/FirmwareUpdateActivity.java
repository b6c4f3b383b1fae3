/*
 * Drives the on-screen firmware update for a connected device: it fetches the available versions
 * from a server, downloads the chosen image and uploads it through a socket client while showing
 * progress. A check click with no upload task loads versions through the fetcher. A visible update
 * button then downloads an image into currentUpdate. The same check button, relabelled, then opens
 * the upload client, and its onOpen runs that task. Upload callbacks post their UI work with
 * runOnUiThread, and connectivity callbacks pick one of two UpdateFlow checkers to enable or
 * disable the controls. A two-part image is sent normal part first; afterwards the task switches
 * to recovery, the client closes, and the next click polls the device and uploads the recovery
 * part only when it boots normally.
 */
package it.obridex.ROJPCSW1.ui.software.update;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;

import app.firmware.FirmwareType;
import app.firmware.download.DownloadResult.DownloadError;
import app.firmware.download.DownloadResult.DownloadedFile;
import app.firmware.download.FirmwareFetcher;
import app.firmware.download.DownloadPlan.ImagePair;
import app.firmware.download.VersionResult.VersionError;
import app.firmware.download.VersionResult.VersionInfo;
import app.firmware.download.naming.DmdFileNamer;
import app.firmware.download.naming.FirmwareFileNamer;
import app.firmware.download.url.CustomerUrlFactory;
import app.firmware.download.url.NormalUrlFactory;
import app.firmware.download.url.UrlFactory;
import app.firmware.version.VersionCheckResult;
import app.firmware.version.VersionChecker;

import firmware.upload.UploadCallback;
import firmware.upload.UploadClient;
import firmware.upload.UploadController;
import firmware.upload.UploadResponse;
import firmware.upload.UploadStrategyFactory;

import it.obridex.FertiSystem.R;
import it.obridex.ROJPCSW1.core.updates.ConnectivityMonitor;
import it.obridex.ROJPCSW1.core.webservices.ServerWebservice;
import it.obridex.ROJPCSW1.model2.BootType;
import it.obridex.ROJPCSW1.model2.PcsVersion;
import it.obridex.ROJPCSW1.model2.ProtocolVersion;
import it.obridex.ROJPCSW1.model2.VersionNumber;
import it.obridex.ROJPCSW1.ui.software.update.flow.UpdateFlow;
import it.obridex.ROJPCSW1.ui.software.update.upload.DmdUploadTask;
import it.obridex.ROJPCSW1.ui.software.update.upload.PcsUploadTask;
import it.obridex.ROJPCSW1.ui.software.update.upload.SelectableUploadTask;
import it.obridex.ROJPCSW1.ui.software.update.upload.UploadContext;
import it.obridex.ROJPCSW1.ui.software.update.upload.UploadTask;
import it.obridex.ROJPCSW1.ui.support.ComponentFactory;
import it.obridex.ROJPCSW1.ui.support.ErrorDialogFactory;
import it.obridex.ROJPCSW1.ui.support.MessagePair;
import it.obridex.ROJPCSW1.ui.support.UpdateChecker;

import java.net.URL;
import java.util.Map;

/**
 * Acts as the upload callback, the connectivity listener and the upload context passed to each
 * upload task, so one instance holds all the state of an update session.
 */
public class FirmwareUpdateActivity extends AppCompatActivity
        implements UploadCallback,
        ConnectivityMonitor.ConnectivityCallback,
        UploadContext {

    /**
     * Assigned by FirmwareUpdateActivity_ViewBinding through ButterKnife.bind in onCreate, which
     * is why these view fields are not private.
     */
    TextView messageView;
    TextView progressMessageView;
    Button checkUpdatesButton;
    Button checkCustomUpdatesButton;


    Button updatePCSW1Button;
    Button updateDMDButton;
    ProgressBar progressBar;

    /**
     * Answers whether the device reports a supported version and enough battery; onCreate uses
     * both answers.
     */
    private UpdateChecker deviceCapabilities;
    /**
     * Maps each download failure to the title and content that showDownloadError displays.
     */
    private Map<DownloadError,MessagePair> downloadErrorDialogs;
    /**
     * Maps upload error codes to dialog text; onError falls back to a generic pair for any code
     * missing here.
     */
    private Map<Integer,MessagePair> serverErrorDialogs;
    private ErrorDialogFactory dialogFactory;

    //Update services
    private ConnectivityMonitor connectivityMonitor;
    private UploadClient uploadClient;
    /**
     * Null until a download succeeds; once set, onCheckUpdatesClick and onConnected switch from
     * version checking to the upload path.
     */
    private UploadTask currentUpdate;
    /**
     * Built around uploadClient, so initUploadClient replaces both together.
     */
    private UploadStrategyFactory strategyFactory;

    //Version fields
    private boolean backNavigationAllowed = true;
    private ServerWebservice webService;
    /**
     * Set only when the version checker accepts the fetched version, so a non-null value means
     * that image may be downloaded; loadVersions clears it before each fetch.
     */
    private PcsVersion pcsw1Version;
    /**
     * Non-null selects the custom server path in createUrlFactory, for version checks and
     * downloads alike.
     */
    private String customUpdateName;
    private VersionNumber dmdVersion;
    private VersionChecker<ProtocolVersion> dmdVersionChecker;
    private VersionChecker<PcsVersion> pcsw1VersionChecker;
    private URL serverUrl;

    //Download fields
    private FirmwareFetcher firmwareFetcher;

    //Network checks: internet before a download, the device before an upload
    private UpdateFlow internetChecker;
    private UpdateFlow webSocketStatusNotifier;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firmware_update);
        // Binding must happen before the summary below writes to messageView.
        ButterKnife.bind(this);

        initDependencies();
        setupActionBar();

        //Shows version summary
        if(deviceCapabilities.isVersionSupported()){
            String pcswFormat = getString(R.string.update_version_format_pcsw1);
            String dmdFormat = getString(R.string.update_version_format_dmd);
            String selectUpdate = getString(R.string.update_select_update);
            // The summary lists the device's current software and firmware versions, a separator
            // line and the select prompt, one per line.
            String versionSummary = TextUtils.join(
                    "\n",
                    new String[]{
                            getString(R.string.update_version_current),
                            String.format(pcswFormat, webService.getSoftwareVersion()),
                            String.format(dmdFormat,webService.getFirmwareVersion()),
                            "_____________________________",
                            selectUpdate});
            messageView.setText(versionSummary);
        }else{
            // Without a supported version, the dialog from createFinishingDefault is shown instead
            // of the summary.
            showMessageDialog(R.string.dialog_update_no_version_title);
        }

        // Checked independently of the version, so both dialogs can appear.
        if(!deviceCapabilities.hasEnoughBattery()){
            showDialogWithListener(R.string.dialog_update_battery_title, R.string.dialog_update_battery_content);
        }

        // The listener is set before registering, so callbacks after registration reach this
        // activity; onDestroy unregisters.
        connectivityMonitor.setListener(this);
        connectivityMonitor.register(this);
    }


    /**
     *  Updates button visibility
     */
    private void updateButtons(PcsVersion softwareVersion, VersionNumber firmwareVersion) {
        // Both buttons are hidden first so a button from an earlier check does not stay visible;
        // INVISIBLE keeps their layout space.
        updatePCSW1Button.setVisibility(View.INVISIBLE);
        updateDMDButton.setVisibility(View.INVISIBLE);

        if (isPcsw1Available(softwareVersion)) updatePCSW1Button.setVisibility(View.VISIBLE);
        if (isDmdAvailable(firmwareVersion)) updateDMDButton.setVisibility(View.VISIBLE);
    }

    /**
     * Delegates to the PCS checker and passes the version straight through, with no null case of
     * its own.
     */
    private boolean isPcsw1Available(PcsVersion softwareVersion) {
        VersionCheckResult check = pcsw1VersionChecker.check(softwareVersion);
        return check.isCompatible();
    }

    /**
     * A null firmware version means no DMD image is offered and yields false without consulting
     * the checker; otherwise the number is wrapped as the ProtocolVersion the DMD checker takes.
     */
    private boolean isDmdAvailable(VersionNumber firmwareVersion) {
        if (firmwareVersion == null) return false;

        ProtocolVersion protocolVersion = new ProtocolVersion(firmwareVersion);
        VersionCheckResult result = dmdVersionChecker.check(protocolVersion);
        return result.isCompatible();
    }


    /**
     * Does nothing when the activity has no action bar; otherwise it sets the title and shows the
     * up arrow, which onOptionsItemSelected routes to onBackPressed.
     */
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null){
            actionBar.setTitle(R.string.update_title);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Creates every collaborator from one ComponentFactory bound to this activity; the upload
     * client is built in initUploadClient so connectUploadClient can rebuild it alone.
     */
    private void initDependencies(){
        ComponentFactory components = new ComponentFactory(this);

        webService = components.getDevice();
        serverUrl = components.getFirmwareUrl();
        firmwareFetcher = components.createFirmwareFetcher();
        internetChecker = components.createInternetChecker();
        webSocketStatusNotifier = components.createWebSocketStatusNotifier();
        pcsw1VersionChecker = components.createPcsVersionChecker();
        dmdVersionChecker = components.createDmdVersionChecker();
        connectivityMonitor = components.createConnectivityMonitor();
        deviceCapabilities = components.createUpdateChecker();
        dialogFactory = components.createDialogFactory();
        downloadErrorDialogs = components.getDownloadErrorMessages();
        serverErrorDialogs = components.getServerErrorMessages();

        initUploadClient();
    }

    /**
     * Picks one of three cases from the state. With no upload task it checks the default server
     * for versions. With a task not in recovery mode it opens the upload connection. In recovery
     * mode it hides the button, polls the device and connects only after checkServerState confirms
     * a normal boot. For example, after the normal half of a two-part PCS image completes the
     * selection is recovery, so this click takes the third branch.
     */
    public void onCheckUpdatesClick(){
        if(hasNoUploadTask()){
            loadVersions(null);
        }else if(!isRecoveryMode()){
            connectBeforeUpdate();
        }else{
            checkUpdatesButton.setVisibility(View.GONE);
            runWhenVersionLoaded(() -> checkServerState());
        }
    }


    /**
     * Asks for a custom update name in capitals; an empty entry is ignored and leaves the previous
     * customUpdateName unchanged.
     */
    public void onCheckCustomUpdatesClick() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(R.string.dialog_update_custom_title);
        builder.content(R.string.dialog_update_custom_content);
        builder.inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        builder.input(getString(R.string.dialog_update_custom_placeholder), null, (dialog, input) -> {
            String value = input.toString();
            if(!value.equals("")){
                customUpdateName = value;
                loadVersions(value);
            }
        });

        builder.positiveText(R.string.dialog_update_custom_positive);
        builder.negativeText(R.string.dialog_update_custom_negative);
        builder.show();
    }

    /**
     * Clears both remembered versions and stores updateName, so a null name sends this fetch and
     * later downloads back to the default server URL.
     */
    private void loadVersions(String updateName) {
        pcsw1Version = null;
        dmdVersion = null;
        customUpdateName = updateName;

        // The callback remembers versions, then sets the buttons, then shows the summary, which
        // reads the button visibility these steps just set.
        FirmwareFetcher.VersionCallback callback = (result)->{
            // A result without info stops here with an error dialog, leaving both versions null,
            // so neither download method can go on.
            if (!result.hasInfo()) {
                showVersionError(result.getError());
                return;
            }

            VersionInfo versionInfo = result.getInfo();
            PcsVersion softwareVersion = versionInfo.getPcsVersion();
            VersionNumber firmwareVersion = versionInfo.getDmdVersion();

            rememberVersions(softwareVersion, firmwareVersion);
            updateButtons(softwareVersion, firmwareVersion);
            checkCompatibility(softwareVersion, firmwareVersion);
        };

        UrlFactory source = createUrlFactory();
        // Set before every fetch and download so each request follows the current
        // customUpdateName.
        firmwareFetcher.setUrlFactory(source);
        firmwareFetcher.fetchVersion(callback);
    }

    /**
     * Remembers versions that can be updated
     */
    private void rememberVersions(PcsVersion softwareVersion, VersionNumber firmwareVersion) {
        // A version the checker rejects leaves its field null, which loadPcsw1Update and
        // loadDmdUpdate treat as nothing to download.
        if (isPcsw1Available(softwareVersion)) {
            pcsw1Version = softwareVersion;
        }

        if (isDmdAvailable(firmwareVersion)) {
            dmdVersion = firmwareVersion;
        }
    }

    /**
     * Shows the summary, or asks for a newer app if the DMD version is too recent
     */
    private void checkCompatibility(PcsVersion softwareVersion, VersionNumber firmwareVersion) {
       // A null DMD version goes straight to the summary without building a ProtocolVersion.
       if (firmwareVersion == null) {
            showVersionSummary(softwareVersion, firmwareVersion);
        } else {
            ProtocolVersion protocolVersion = new ProtocolVersion(firmwareVersion);
            VersionCheckResult result = dmdVersionChecker.check(protocolVersion);

            // Only a DMD version above the supported maximum asks for a newer app; any other
            // incompatibility, or a compatible version, still shows the summary, where
            // isDmdAvailable keeps the DMD line out.
            if(!result.isCompatible() && result.reason == VersionCheckResult.Reason.greaterThanMaximumVersion){
                showAppRequiredDialog();

            }else {
                showVersionSummary(softwareVersion, firmwareVersion);
            }
        }
    }

    /**
     * Show dialog to update the app
     */
    private void showAppRequiredDialog() {
        int title = R.string.dialog_update_required_new_app_title;
        int content = R.string.dialog_update_required_new_app_content;
        showDialog(title,content);
    }

    private void showDialog(int title, int content){
        dialogFactory.create(title,content).show();
    }

    /**
     * Shows the available versions and a summary dialog
     */
    private void showVersionSummary(PcsVersion softwareVersion, VersionNumber firmwareVersion) {
        // Example: with only the PCS version available, the message is the formatted PCS line plus
        // a newline; with only DMD it is just the DMD line.
        String message;
        if(isPcsw1Available(softwareVersion)){
            message = String.format(getString(R.string.update_version_format_pcsw1), softwareVersion) + "\n";
        }else{
            message = "";
        }

        if(isDmdAvailable(firmwareVersion)){
            message = message + String.format(getString(R.string.update_version_format_dmd), firmwareVersion);
        }

        // An empty message leaves the progress text as it was.
        if(!message.equals("")){
            progressMessageView.setText(message);
        }

        String title;
        // Reads the visibility that updateButtons set just before in the version callback; with no
        // button visible, the dialog shows the no-update text instead of the empty message.
        if(updatePCSW1Button.getVisibility() != View.VISIBLE && updateDMDButton.getVisibility() != View.VISIBLE){
            title = getString(R.string.dialog_update_no_update_title);
            message = getString(R.string.dialog_update_no_update_content);
        }else{
            title = getString(R.string.dialog_update_new_version);
        }

        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivityContext());
        builder.title(title);
        builder.content(message);
        builder.positiveText(R.string.update_close);
        builder.show();
    }

    /**
     * Shows available updates to user
     */
    private void showAvailableUpdates() {
        // Called after a failed download to restore buttons hidden by onUpdateButtonClick. A
        // remembered PCS version is offered again only if the device does not already report it. A
        // remembered DMD version is offered only if the device's PCS version does not match its
        // number.
        messageView.setText(R.string.update_select_update);

        if(pcsw1Version !=null && !webService.getVersionInfo().hasVersion(pcsw1Version)) {
            updatePCSW1Button.setVisibility(View.VISIBLE);
        }

        if(dmdVersion != null && !webService.getPcsVersion().matchesNumber(dmdVersion)) {
            updateDMDButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Connects only if the device boots in normal mode
     */
    private void checkServerState() {
        // Any boot type other than normal ends the session on screen: the check button is removed
        // and the end message shown, with no connection attempt.
        if(webService.getVersionInfo().getBootType() != BootType.normal){
            //CAN'T UPDATE BECAUSE OF SERVER STATE
            checkUpdatesButton.setVisibility(View.GONE);
            messageView.setText(R.string.update_server_error_end);
            return;
        }
        connectBeforeUpdate();
    }

    public void onUpdateButtonClick(View v) {
        // All four buttons are hidden during the download so no second download or check starts;
        // showAvailableUpdates or showUpdateReady brings the needed ones back.
        updateDMDButton.setVisibility(View.INVISIBLE);
        updatePCSW1Button.setVisibility(View.INVISIBLE);
        checkUpdatesButton.setVisibility(View.INVISIBLE);
        checkCustomUpdatesButton.setVisibility(View.INVISIBLE);

        messageView.setText(R.string.update_downloading);
        progressMessageView.setText(null);

        // The clicked view is compared by identity with the bound buttons; any other view does
        // nothing beyond the hiding above.
        if (v == updatePCSW1Button) {
            loadPcsw1Update();
        } else if (v == updateDMDButton) {
            loadDmdUpdate();
        }
    }


    /**
     * Loads DMD firmware
     */
    private void loadDmdUpdate(){
        // Returns unless rememberVersions stored a compatible DMD version.
        if(dmdVersion == null ) return;

        UrlFactory urlFactory = createUrlFactory();
        firmwareFetcher.setUrlFactory(urlFactory);

        // The DMD image is a single file whose name comes from the version, so its task is built
        // from that file's content alone.
        DmdFileNamer namer = new DmdFileNamer();
        String fileName = namer.fileName(dmdVersion);
        firmwareFetcher.download(fileName, (result)->{
            // On failure the error dialog is shown and the buttons restored, leaving currentUpdate
            // as it was.
            if(!result.hasFile()) {
                showDownloadError(result.getError());
                showAvailableUpdates();
                return;
            }

            DownloadedFile downloadedFile = result.getFile();
            currentUpdate = new DmdUploadTask(this, dmdVersion, downloadedFile.content);
            showUpdateReady();
        });
    }

    /**
     * Loads pcs firmware
     */
    private void loadPcsw1Update() {
        if(pcsw1Version == null ) return;
        UrlFactory source = createUrlFactory();
        firmwareFetcher.setUrlFactory(source);

        // The device's current boot type picks the image: a notRecoverable device gets one file
        // named for that boot type, and any other device gets a normal and recovery pair sent as
        // two parts.
        BootType boot = webService.getVersionInfo().getBootType();

        if(boot == BootType.notRecoverable){
            loadUpdateForState(boot);

        }else{
            firmwareFetcher.fetchFirmware(pcsw1Version, (result)->{
                if(!result.hasFiles()) {
                    showDownloadError(result.getError());
                    showAvailableUpdates();
                    return;
                }

                ImagePair imagePair = result.getFiles();
                // onComplete reads getSelected on this task to tell which part has just finished.
                currentUpdate = new SelectableUploadTask(this, imagePair.normal, imagePair.recovery);
                showUpdateReady();
            });
        }
    }

    /**
     * Loads update for current boot state
     *
     */
    private void loadUpdateForState(BootType boot){
        // The file name depends on both the boot type and pcsw1Version; this single-file task has
        // no part selection, so onComplete treats its completion as the end.
        FirmwareFileNamer namer = new FirmwareFileNamer(boot);
        String fileName = namer.fileName(pcsw1Version);

        firmwareFetcher.download(fileName, (result)->{
            if(!result.hasFile()) {
                showDownloadError(result.getError());
                showAvailableUpdates();
                return;
            }

            DownloadedFile downloadedFile = result.getFile();
            currentUpdate = new PcsUploadTask(this, downloadedFile.content);
            showUpdateReady();
        });
    }


    /**
     * The handler is bound to the main looper, so the action runs on the UI thread. The listener
     * is also given a way to stop polling when the connection is lost.
     */
    private void runWhenVersionLoaded(Runnable action){
        Handler handler = new Handler(getMainLooper());
        webService.setListener(
                new UpdateWebserviceListener(
                        handler,
                        action,
                        () -> webService.stopPolling()));
        // Polling starts after the listener is installed; the stop callback or
        // unlockUpdateControls stops it again.
        webService.startPolling(true);
    }

    /**
     * Shows Download error dialog to user
     *
     * @param downloadError
     */
    private void showDownloadError(DownloadError downloadError) {
        // An error with no entry in the map passes a null pair to createFromPair.
        MessagePair messagePair = downloadErrorDialogs.get(downloadError);
        dialogFactory.createFromPair(messagePair).show();
    }

    /**
     * Displays version error to user
     *
     * @param versionError
     */
    private void showVersionError(VersionError versionError) {
        // Network failures get the connection dialog whatever customUpdateName holds; other errors
        // get the not-found title, or the custom title and content when a custom name was
        // requested.
        if(versionError == VersionError.network){
            showDialog(R.string.dialog_update_connection_title, R.string.dialog_update_connection_content);
            return;
        }

        int title = R.string.dialog_update_not_found_title;
        int content = 0;

        if(customUpdateName != null){
            title = R.string.dialog_update_custom_not_found_title;
            content = R.string.dialog_update_custom_not_found_content;
        }

        showDialog(title, content);
    }

    /**
     * Checks if connection is opened if not opens it and executes it
     *
     */
    private void connectBeforeUpdate() {
        // When the socket is not connected yet, connecting starts and the upload client connects
        // 1500 ms later, without waiting for any confirmation.
        if(!webService.isWebsocketConnected()) {
            webService.connectWebsocket();
            runDelayed(1500, () ->connectUploadClient());
        }else{
            connectUploadClient();
        }
    }

    /**
     * Connects the upload client, creating a new one when it is in an illegal state
     */
    private void connectUploadClient() {
        // A client that throws IllegalStateException on connect is replaced by a new one, with its
        // callback and strategy factory, and connected once more; a second failure goes to the
        // caller.
        try {
            uploadClient.connect();
        } catch (IllegalStateException e) {
            initUploadClient();
            uploadClient.connect();
        }
    }

    /**
     * Shows Download success message, and tries to connect with the DMD
     */
    private void showUpdateReady() {
        String[] messages = new String[]{
                getString(R.string.update_download_complete),
                getString(R.string.update_download_connect),
        };
        messageView.setText(TextUtils.join("\n", messages));

        // The check button is relabelled as the start button; its click now reaches
        // onCheckUpdatesClick with a task set, so it opens the connection instead of checking
        // versions.
        checkUpdatesButton.setText(R.string.update_start_update);
        checkUpdatesButton.setVisibility(View.VISIBLE);
        // currentUpdate is set by now, so onConnected picks the web socket checker, which gates the
        // start button.
        disableBackNavigation();
        onConnected();
    }

    /**
     * Shows the title of the current upload and starts it
     */
    private void runCurrentUpload() {
        // Called from onOpen and from the retry action after bytesNotMatching; with no task
        // nothing happens.
        if(currentUpdate == null) return;

        progressMessageView.setText(currentUpdate.getTitleResId());
        currentUpdate.execute();
    }

    private boolean hasNoUploadTask(){
        return currentUpdate == null;
    }

    private boolean isRecoveryMode() {
        // Only a two-part task can be in recovery mode; single-image PCS and DMD tasks always
        // answer false.
        if(!(currentUpdate instanceof SelectableUploadTask)) return false;
        SelectableUploadTask selectable =  (SelectableUploadTask)currentUpdate;
        return selectable.getSelected() == FirmwareType.recovery;
    }

    private void disableBackNavigation(){
        // Nothing in this class sets the flag back to true, so once a download is ready or the
        // controls unlock, back and up stay blocked for the rest of the activity.
        backNavigationAllowed = false;

        Runnable action = () -> {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(false);
            }
        };

        // runOnUiThread lets callers on any thread change the action bar.
        runOnUiThread(action);
    }

    private void initUploadClient(){
        ComponentFactory components = new ComponentFactory(this);

        uploadClient = components.createUploadClient();
        // The activity receives every upload event; the strategy factory wraps this same client,
        // so getConnection and getStrategyFactory stay paired after a rebuild.
        uploadClient.setCallback(this);
        strategyFactory = new UploadStrategyFactory(uploadClient);
    }

    /**
     * Starts the flow that locks and unlocks the update controls
     */
    @Override
    public void onConnected(){
        // Before a download, the internet flow gates both check buttons; after a download, the web
        // socket flow gates only the start button. The chosen flow's callbacks are set again on
        // every call, and then its check runs.
        UpdateFlow check;
        if(hasNoUploadTask()) {
            internetChecker.setOnAvailable(() -> {
                unlockUpdateControls();
            });
            internetChecker.setOnUnavailable(() -> {
                lockUpdateControls();
            });
            check = internetChecker;
        }else{
            webSocketStatusNotifier.setOnAvailable(() -> {
                checkUpdatesButton.setEnabled(true);
                highlightText(messageView, getString(R.string.update_download_connect), ContextCompat.getColor(getActivityContext(),R.color.textColor));
                webService.turnOff();
            });
            webSocketStatusNotifier.setOnUnavailable(() -> {
                checkUpdatesButton.setEnabled(false);
                reapplyText(messageView);
            });
            check = webSocketStatusNotifier;
        }

        check.check();
    }

    private Context getActivityContext(){
        return FirmwareUpdateActivity.this;
    }

    private void lockUpdateControls() {
        checkUpdatesButton.setEnabled(false);
        checkCustomUpdatesButton.setEnabled(false);
        reapplyText(messageView);
    }

    private void unlockUpdateControls() {
        checkUpdatesButton.setEnabled(true);
        checkCustomUpdatesButton.setEnabled(true);
        highlightText(messageView, getString(R.string.update_select_update), ContextCompat.getColor(getActivityContext(),R.color.textColor));

        disableBackNavigation();
        webService.stopPolling();
    }

    /**
     * new Handler() binds to the calling thread's looper, so the action later runs on that same
     * thread.
     */
    private void runDelayed(long delay, Runnable action){
        Handler handler = new Handler();
        handler.postDelayed(action, delay);
    }

    /**
     * Setting the plain string back drops any span added by highlightText, which is how the lock
     * paths remove the highlight.
     */
    private void reapplyText(TextView textView) {
        String text = textView.getText().toString();
        textView.setText(text);
    }

    /**
     * Colours everything from the first occurrence of highlight to the end of the text, not just
     * the highlight. Example: in "Download complete\nConnect" with highlight "Connect", the span
     * runs from index 18 to 25. If highlight is absent, the text is left unchanged.
     */
    private void highlightText(TextView textView, String highlight, int color){
        String text = textView.getText().toString();
        Spannable spannable = new SpannableString(text);

        int spanStart = text.indexOf(highlight);
        int spanEnd = text.length();

        if(spanStart == -1) return;
        int spanType = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE;
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);

        spannable.setSpan(colorSpan, spanStart, spanEnd, spanType);
        textView.setText(spannable, TextView.BufferType.SPANNABLE);
    }


    @Override
    public void onInfo(int code){
        // Only code 37 changes the screen, swapping the progress views for its info and end text;
        // any other code is ignored.
        Runnable action = ()->{
            if(code == 37){
                String info = getString(R.string.update_info_37);
                String end = getString(R.string.update_end);
                messageView.setVisibility(View.VISIBLE);
                messageView.setText(info+"\n"+end);

                progressBar.setVisibility(View.INVISIBLE);
                progressMessageView.setVisibility(View.INVISIBLE);
            }
        };
        runOnUiThread(action);
    }

    /**
     * shows complete message and end
     */
    @Override
    public void onComplete(){
        Runnable action = ()->{
            // After the normal part of a two-part image, the upload is not finished:
            // prepareRecoveryPart sets up the recovery part. A recovery part or a single-image
            // task ends the update.
            if(currentUpdate instanceof SelectableUploadTask){
                SelectableUploadTask upload = (SelectableUploadTask)currentUpdate;
                FirmwareType fwPart = upload.getSelected();

                switch (fwPart){
                    case normal:
                        prepareRecoveryPart(upload);
                        break;

                    case recovery:
                        showUpdateCompleted();
                        break;
                }
            }else{
                showUpdateCompleted();
            }
        };

        runOnUiThread(action);
    }

    /**
     * When socket connection is closed
     *
     */
    @Override
    public void onClosed(){
        Runnable action = ()->{
            // In recovery mode the close dialog is suppressed, because that mode is set just
            // before uploadClient.close in prepareRecoveryPart.
            if(isRecoveryMode()) return;
            showDialog(R.string.dialog_update_websocket_title,R.string.dialog_update_websocket_content);
        };
        runOnUiThread(action);
    }

    @Override
    public void onError(int code){
        Runnable action = ()->{
            // Codes missing from serverErrorDialogs fall back to the generic server error pair; in
            // every case the progress views are hidden and the end text shown.
            MessagePair messages = this.serverErrorDialogs.get(code);
            if(messages == null) {
                int title = R.string.dialog_update_server_error_title;
                int content = R.string.dialog_update_server_error;
                messages = MessagePair.of(title,content);
            }

            dialogFactory.createFromPair(messages)
                    .show();
            progressMessageView.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(getString(R.string.update_server_error_end));
        };

        runOnUiThread(action);
    }

    @Override
    public void onDisconnected(){
        // While an upload task exists, the custom check button is left as it is and only the start
        // button is disabled.
        checkUpdatesButton.setEnabled(false);
        if(hasNoUploadTask()) {
            checkCustomUpdatesButton.setEnabled(false);
        }
    }

    @Override
    public void onOpen(){
        Runnable action = ()->{
            // The upload starts only once the client reports an open socket; progress is reset to
            // 0 first, so the recovery part, sent on a new connection, starts from an empty bar.
            messageView.setVisibility(View.INVISIBLE);
            checkUpdatesButton.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(0);
            progressMessageView.setVisibility(View.VISIBLE);
            progressMessageView.setText(null);
            runCurrentUpload();
        };

        runOnUiThread(action);
    }

    @Override
    public void onResponse(UploadResponse res){
        Runnable action = ()->{
            // ack ends the session with the protocol error dialog. bytesNotMatching offers a retry
            // that reruns the current task through runCurrentUpload, or ends on the negative
            // choice. Other responses change nothing.
            switch (res){
                case ack:
                    progressBar.setVisibility(View.INVISIBLE);
                    progressMessageView.setText(null);
                    messageView.setVisibility(View.VISIBLE);
                    messageView.setText(R.string.update_end);
                    showDialog(R.string.dialog_update_upload_error_title,R.string.dialog_update_upload_error_protocol);
                    break;

                case bytesNotMatching:
                    progressBar.setVisibility(View.INVISIBLE);
                    progressMessageView.setText(null);

                    MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
                    builder.title(R.string.dialog_update_upload_error_title);
                    builder.content(R.string.dialog_update_upload_error_content_bytes);
                    builder.positiveText(R.string.dialog_update_upload_error_positive);
                    builder.negativeText(R.string.dialog_update_upload_error_negative);

                    builder.onPositive((d,w)->runCurrentUpload());
                    builder.onNegative((d,w)->{
                        messageView.setVisibility(View.VISIBLE);
                        messageView.setText(R.string.update_end);
                    });
                    builder.show();
                    break;
            }
        };

        runOnUiThread(action);
    }

    @Override
    public UploadController getConnection() {
        return uploadClient;
    }

    @Override
    public UploadStrategyFactory getStrategyFactory() {
        return strategyFactory;
    }

    @Override
    public void onProgress(int percentage){
        // The percentage goes to the progress bar unscaled, on the UI thread.
        Runnable action = ()->progressBar.setProgress(percentage);
        runOnUiThread(action);
    }

    private void showUpdateCompleted() {
        // No button is made visible again here, so the update session ends on this screen.
        String message1  = getString(R.string.update_pcs_completed);
        String message2 = getString(R.string.update_end);
        progressBar.setVisibility(View.INVISIBLE);
        progressMessageView.setVisibility(View.INVISIBLE);
        messageView.setVisibility(View.VISIBLE);
        messageView.setText(message1+"\n"+message2);
    }

    private void prepareRecoveryPart(SelectableUploadTask upload) {
        // The selection switches to recovery before the close, so the next check click takes the
        // recovery branch. The start button stays disabled until a flow's unlock action enables
        // it.
        upload.setSelected(FirmwareType.recovery);

        String message1  = getString(R.string.update_pcs_completed);
        String message2 = getString(R.string.update_end_first_part);
        progressBar.setVisibility(View.INVISIBLE);
        progressMessageView.setVisibility(View.INVISIBLE);
        messageView.setVisibility(View.VISIBLE);
        messageView.setText(message1+"\n"+message2);

        checkUpdatesButton.setText(R.string.update_start_update);
        checkUpdatesButton.setVisibility(View.VISIBLE);
        checkUpdatesButton.setEnabled(false);
        uploadClient.close();
    }

    private void showMessageDialog(int titleResource){
        dialogFactory.createFinishingDefault(titleResource, this).show();
    }

    /**
     * Unlike showDialog, these variants also receive the activity itself along with the texts.
     */
    private void showDialogWithListener(int title, int content) {
        dialogFactory.createFinishing(title, content,this).show();
    }

    private UrlFactory createUrlFactory() {
        // A custom name builds URLs from the server and that name; otherwise they come from the
        // server and the device's version info, read each time this runs.
        if(customUpdateName != null){
            return new CustomerUrlFactory(serverUrl, customUpdateName);
        }
        return new NormalUrlFactory(serverUrl, webService.getVersionInfo());
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Pairs with the register call in onCreate.
        connectivityMonitor.unregister(this);
    }


    @Override
    public void onBackPressed(){
        // While backNavigationAllowed is false, a back press does nothing, and through
        // onOptionsItemSelected neither does the up arrow.
        if(backNavigationAllowed) super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        int id = item.getItemId();
        if(id == android.R.id.home){
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
