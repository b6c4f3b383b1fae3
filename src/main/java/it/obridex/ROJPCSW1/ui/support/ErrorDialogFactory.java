/*
 * Builds MaterialDialog instances with a Close button from string resource ids. A message id of 0
 * means the dialog has a title only. The finishing variants also finish the given activity when
 * Close is pressed, while the plain variants just dismiss.
 */
package it.obridex.ROJPCSW1.ui.support;

import android.app.Activity;
import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;

import it.obridex.FertiSystem.R;

public class ErrorDialogFactory {

    private Context context;

    public ErrorDialogFactory(Context context) {
        this.context = context;
    }

    public MaterialDialog create(int title, int message) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.title(title);
        builder.positiveText(R.string.close);
        if(message!=0)
            builder.content(message);

        return builder.build();
    }

    public MaterialDialog createFromPair(MessagePair pair){
        // The pair's fields are passed as title first and message second, matching create's
        // parameters.
        return create(pair.titleRes, pair.messageRes);
    }

    public MaterialDialog createFinishingDefault(int title, Activity finishing){
        return createFinishing(title, 0, finishing);
    }

    public MaterialDialog createFinishing(int title, int message, Activity finishing) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.title(title);
        builder.positiveText(R.string.close);
        // The callback holds the activity passed in, not the dialog's context, so it can close a
        // different activity from the one the dialog is built with.
        builder.onPositive((dialog, which) ->
                finishing.finish());
        if(message!=0)
            builder.content(message);

        return builder.build();
    }


}
