package it.obridex.ROJPCSW1.ui.support;

import android.app.Activity;
import android.content.Context;

import b.a.a.f_2;

import it.obridex.FertiSystem.R;

public class ErrorDialogFactory {

    private Context context;

    public ErrorDialogFactory(Context context) {
        this.context = context;
    }

    public f_2 create(int title, int message) {
        f_2.d_2 builder = new f_2.d_2(context);
        builder.i(title);
        builder.h(R.string.close);
        // A message id of 0 leaves the dialog with only a title and the close button.
        if(message!=0)
            builder.a(message);

        return builder.b();
    }

    public f_2 create(MessagePair pair){
        return create(pair.titleRes, pair.messageRes);
    }

    /**
     * Passes message id 0, so no message is set.
     */
    public f_2 createFinishingDefault(int title, Activity finishing){
        return createFinishing(title, 0, finishing);
    }

    public f_2 createFinishing(int title, int message, Activity finishing) {
        f_2.d_2 builder = new f_2.d_2(context);
        builder.i(title);
        builder.h(R.string.close);
        // The given activity is finished from this callback.
        builder.c((dialog, which) ->
                finishing.finish());
        if(message!=0)
            builder.a(message);

        return builder.b();
    }


}
