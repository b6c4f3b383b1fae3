/*
 * Base for the calculators: reads integer settings from a JSON object keyed by label, then key,
 * and turns raw host integers into real values by dividing by the label's factor.
 */
package it.obridex.ROJPCSW1.calc;

import org.json.JSONException;
import org.json.JSONObject;

public class Calculation {
    private CalcHost host;
    private JSONObject parameters;

    public Calculation(CalcHost host, JSONObject parameters){
        this.host = host;
        this.parameters = parameters;
    }

    public int getParameter(String label, String key) {
        // A null object or a missing label, key or integer value yields 1, so an absent factor
        // leaves divided values unchanged.
        int value = 1;
        if (parameters != null)
            try {
                value = parameters.getJSONObject(label).getInt(key);
            } catch (JSONException e) {
                return value;
            }
        return value;
    }

    public int getFactor(String label) {
        return getParameter(label, "factor");
    }

    double divideByParameter(double value, String label) {
        return value/getFactor(label);
    }

    public CalcHost getHost() {
        return host;
    }

}
