/*
 * Static helpers that turn raw integer machine values into display text and check them against
 * limits. A value is scaled by dividing it by a correction factor and printed with a fixed number
 * of decimals. The factor and decimals come either from arguments or from a JSON entry found by
 * ParameterId. Other helpers read a raw resource as UTF-8 text and format dates with the device's
 * date settings.
 */
package it.obridex.ROJPCSW1.machine;

import android.content.Context;
import android.text.format.DateUtils;

import com.afollestad.materialdialogs.MaterialDialog;

import it.obridex.FertiSystem.R;
import it.obridex.ROJPCSW1.model2.ParameterId;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class FormatUtils {
    /**
     * Divides in floating point and formats in the default locale, e.g. value 1234, correction 10,
     * decimals 1 gives "123.4". A correction of 0 gives Infinity.
     */
    public static String formatRatio(int value, double correction, int decimals) {
        String template = "%." + decimals + "f";
        return String.format(Locale.getDefault(), template, value / correction);
    }

    /**
     * Expects string keys "factor" and "dec"; a missing key returns "", while a non-numeric string
     * throws NumberFormatException, which this method does not catch.
     */
    public static String formatFromJson(int value, JSONObject json) {
        String retval = "";
        try {
            double correction = Double.valueOf(json.getString("factor"));
            int decimals = Integer.valueOf(json.getString("dec"));

            retval = formatRatio(value, correction, decimals);

        } catch (JSONException ignored) {
        }
        return retval;
    }

    /**
     * Copies the resource in 1024-char chunks; an IOException mid-read keeps the text read so far,
     * and the stream is closed either way.
     */
    public static String readRawResource(Context context, int resource) {
        InputStream inputStream = context.getResources().openRawResource(resource);
        Writer writer = new StringWriter();

        char[] buffer = new char[1024];
        try {
            Reader reader = new BufferedReader(
                    new InputStreamReader(inputStream, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
        } catch (IOException ignored) {
        } finally {
            try {
                inputStream.close();
            } catch (IOException ignored) {
            }
        }

        return writer.toString();
    }

    public static String formatDateTime(Context context, Date date) {
        return DateUtils.formatDateTime(context, date.getTime(),
                DateUtils.FORMAT_SHOW_DATE|
                        DateUtils.FORMAT_SHOW_YEAR|
                        DateUtils.FORMAT_SHOW_TIME);
    }

    public static String formatDate(Context context, Date date) {
        return DateUtils.formatDateTime(context, date.getTime(),
                DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE);
    }

    public static String formatFieldValue(ParameterId id, int value, JSONObject data){
        // Throws RuntimeException when data has no entry for the id, rather than returning "".
        return formatFromJson(value, findSubObject(id, data));
    }

    /**
     * Compares each key with id.toString(); a matching key whose value is not a JSON object is
     * skipped, so the search then ends in the exception.
     */
    public static JSONObject findSubObject(ParameterId id, JSONObject data){
        Iterator<String> it = data.keys();
        while(it.hasNext()){
            String k = it.next();
            if(k.equals(id.toString())) {
                try {
                    return data.getJSONObject(k);
                } catch (JSONException ignored) {
                }
            }
        }
        throw new RuntimeException("Cannot find "+id.toString()+" Sdo");
    }

    /**
     * Limits are in raw units and shown scaled: min 50, max 2000, correction 10, dec 1 with value
     * 2500 shows "5.0" and "200.0" and returns false.
     */
    public static boolean validateRange(Context context, int value, int correction, int min, int max, int dec) {
        if(value >= min && value <= max)
            return true;

        double min_ = min;
        min_ /= correction;

        double max_ = max;
        max_ /= correction;

        String sMin, sMax;
        String template = "%."+dec+"f";
        sMin = String.format(template, min_);
        sMax = String.format(template, max_);

        MaterialDialog.Builder dialog = new MaterialDialog.Builder(context);
        dialog.title(R.string.dialog_out_of_range_title);
        // The content resource takes two placeholders, filled with the scaled minimum and then the
        // maximum.
        dialog.content(String.format(context.getString(R.string.dialog_out_of_range_content), sMin, sMax));
        dialog.positiveText(context.getString(android.R.string.ok));
        dialog.show();

        return false;
    }

    /**
     * Same check and dialog as validateRange, but the scaled minimum is rounded up before
     * printing.
     */
    public static boolean validateRangeCeil(Context context, int value, int correction, int min, int max, int dec) {
        if(value >= min && value <= max)
            return true;

        double min_ = min;
        min_ /= correction;

        // round the lower bound up to the shown number of decimals
        min_ = BigDecimal.valueOf(min_).setScale(dec, RoundingMode.CEILING).doubleValue();

        double max_ = max;
        max_ /= correction;

        String sMin, sMax;
        String template = "%."+dec+"f";
        sMin = String.format(template, min_);
        sMax = String.format(template, max_);

        MaterialDialog.Builder dialog = new MaterialDialog.Builder(context);
        dialog.title(R.string.dialog_out_of_range_title);
        dialog.content(String.format(context.getString(R.string.dialog_out_of_range_content), sMin, sMax));
        dialog.positiveText(context.getString(android.R.string.ok));
        dialog.show();

        return false;
    }
}
