/*
 * Keeps one process-wide list of active error codes, shows a dialog with sound and vibration for
 * each newly raised code, and tells a single count listener how many codes are active. Messages
 * come from a JSON table keyed by code string, which loadErrors reads from a language-specific raw
 * resource; it must run before showErrorsInMask reads the table. Codes leave the list through
 * removeError or removePositiveErrors.
 */
package it.obridex.ROJPCSW1.errors;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.afollestad.materialdialogs.MaterialDialog;

import it.obridex.FertiSystem.R;
import it.obridex.ROJPCSW1.machine.FormatUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorNotifier {
    public interface CountListener {
        void onErrorCountChanged(int count);
    }

    private static List<Integer> activeCodes = new ArrayList<>();
    private static CountListener listener;
    private static JSONObject errorTable;

    public static List<Integer> getActiveCodes() {
        return activeCodes;
    }

    public static void showValueError(double value, Context context) {
        int code = -4;
        // Code -4 is added directly without notifyListener, and, being negative, survives
        // removePositiveErrors; it stays active even if the lookup below fails.
        if (containsCode(activeCodes, code)) return;
        activeCodes.add(code);

        try {
            JSONObject table = getErrorTable();
            JSONObject errorMessages = table.getJSONObject(String.valueOf(code));
            String errorMessage = errorMessages.getString("error");
            // The solution text is a format template that receives the value with one decimal in
            // the default locale, such as 12.3 for 12.345.
            String errorSolution = String.format(errorMessages.getString("solution"), String.format(Locale.getDefault(),"%.1f", value));

            showDialog(context, errorMessage, errorSolution);
        } catch (JSONException ignored) {
        }
    }


    public static void showErrorsInMask(int mask) {
        String code;
        Iterator<String> iter = ErrorNotifier.errorTable.keys();
        while (iter.hasNext()) {
            code = iter.next();
            int intCode = Integer.valueOf(code);
            // Each positive key is a bit pattern, added when all its bits are set in mask: mask 6
            // matches keys 2 and 4 but not 3. Codes are only added here, with no dialog, and a
            // non-numeric key makes Integer.valueOf throw.
            if (intCode >0 && (mask & intCode) == intCode) {
                addError(intCode);
            }
        }
    }

    public static void showError(int errorCode, Context context) {
        // An active code shows nothing; otherwise it is recorded and counted before the lookup, so
        // a missing table entry still leaves it active.
        if (containsCode(activeCodes, errorCode)) return;
        addError(errorCode);

        try {
            String code = String.valueOf(errorCode);
            JSONObject table = getErrorTable();
            JSONObject errorMessages = table.getJSONObject(code);
            String errorMessage = errorMessages.getString("error");
            String errorSolution = errorMessages.getString("solution");

            showDialog(context, errorMessage, errorSolution);
        } catch (JSONException ignored) {
        }
    }

    private static void vibrate(Context context) {
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (v == null) return;

        // Android 8.0 and later use VibrationEffect; older versions use the millisecond overload,
        // both for one second.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            v.vibrate(VibrationEffect.createOneShot(1000, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            v.vibrate(1000);
        }
    }

    private static void showDialog(final Context context, String errorMessage, String errorSolution) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.title(errorMessage);
        builder.content(errorSolution);
        builder.positiveText(android.R.string.ok);
        // Sound and vibration start when the dialog is actually displayed.
        builder.showListener(dialog -> {
            playErrorSound(context);
            vibrate(context);
        });
        builder.show();
    }

    public static void setCountListener(CountListener l) {
        listener = l;
    }

    private static boolean containsCode(List<Integer> errors, int code) {
        return errors.indexOf(code) != -1;
    }

    public static JSONObject getErrorTable() {
        return errorTable;
    }
    private static void addError(int errorCode) {
        if (containsCode(activeCodes,errorCode)) return;
        activeCodes.add(errorCode);
        notifyListener();
    }

    private static void playErrorSound(Context context) {
        MediaPlayer mp = MediaPlayer.create(context, R.raw.error_sound);
        mp.setOnCompletionListener(mediaPlayer -> {
            mp.release();
        });
        mp.start();
    }

    private static void notifyListener() {
        if (listener != null) {
            listener.onErrorCountChanged(activeCodes.size());
        }
    }



    public static void loadErrors(Context context) {
        String languageId = Locale.getDefault().getLanguage();
        try {
            // getIdentifier returns 0 when no errors_ resource exists for the language, so the
            // English table is used instead.
            int resourceId = context.getResources().getIdentifier("errors_" + languageId, "raw", context.getPackageName());
            if (resourceId == 0) {
                resourceId = context.getResources().getIdentifier("errors_en", "raw", context.getPackageName());
            }
            String json = FormatUtils.readRawResource(context, resourceId);
            // A parse failure leaves any previously loaded table in place.
            errorTable = new JSONObject(json);
        } catch (JSONException ignored) {

        }
    }

    /**
     * The index is an indexOf result, where -1 means absent.
     */
    private static boolean isFound(int index) {
        return index != -1;
    }

    public static void removePositiveErrors() {
        // Codes are collected first because removing from activeCodes while iterating over it
        // would throw ConcurrentModificationException; the listener is notified once per removed
        // code.
        List<Integer> errorsToRemove = new ArrayList<>();
        for (int errorCode : activeCodes) {
            if (errorCode>0) errorsToRemove.add(errorCode);
        }
        for (Integer error : errorsToRemove) {
            removeError(error);
        }
    }

    public static void removeError(int errorCode) {
        int errorIndex = activeCodes.indexOf(errorCode);
        if (isFound(errorIndex)) {
            // errorIndex is an int, so remove(int) removes by position rather than by value.
            activeCodes.remove(errorIndex);
            notifyListener();
        }
    }

}
