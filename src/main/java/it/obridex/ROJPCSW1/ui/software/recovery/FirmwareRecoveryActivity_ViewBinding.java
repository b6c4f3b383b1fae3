/*
 * Connects the recovery activity's views and click handlers for ButterKnife. Each required view is
 * looked up by id in the given root, cast, and stored in the activity's package-visible fields.
 * The two buttons get debounced listeners that call onDownloadClick and onUploadClick.
 * findRequiredView fails when the layout lacks an id.
 */
package it.obridex.ROJPCSW1.ui.software.recovery;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import it.obridex.FertiSystem.R;

public class FirmwareRecoveryActivity_ViewBinding implements Unbinder {

    public FirmwareRecoveryActivity_ViewBinding(final FirmwareRecoveryActivity target, View source) {
        target.messageTextView = Utils.findRequiredViewAsType(source, R.id.firmware_recovery_message, "field 'messageTextView'", TextView.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.firmware_recovery_progress, "field 'progressBar'", ProgressBar.class);
        target.progressMessageTextView = Utils.findRequiredViewAsType(source, R.id.firmware_recovery_progress_message, "field 'progressMessageTextView'", TextView.class);
        View view;
        // The same view is both stored as the button field and given the listener, so the click
        // handler and the field always refer to one widget.
        view = Utils.findRequiredView(source, R.id.firmware_recovery_download, "field 'downloadButton' and method 'onDownloadClick'");
        target.downloadButton = Utils.castView(view, R.id.firmware_recovery_download, "field 'downloadButton'", Button.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onDownloadClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.firmware_recovery_upload, "field 'uploadButton' and method 'onUploadClick'");
        target.uploadButton = Utils.castView(view, R.id.firmware_recovery_upload, "field 'uploadButton'", Button.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onUploadClick();
            }
        });
    }

    @Override
    public void unbind() {
        // Nothing is released here.
    }
}
