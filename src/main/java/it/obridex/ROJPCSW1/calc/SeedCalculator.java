/*
 * Derives seedRate from disk holes and seedFor100mt, and keeps seedFor100mt between bounds taken
 * from the JSON parameters and from a seedRate range of 1 to 500000. When the value must be
 * clamped, it is written back to the host scaled by its factor, and the formatted value goes to
 * listener.
 */
package it.obridex.ROJPCSW1.calc;

import it.obridex.ROJPCSW1.machine.FormatUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;

public class SeedCalculator extends Calculation {

    private boolean updating = false;
    private double diskHoles = 0.0, seedFor100mt = 0.0;
    public LimitListener listener;
    public double seedRate;
    /**
     * These initializers run after the Calculation constructor has stored parameters, so they read
     * the JSON; missing entries give limits of 1 and one decimal.
     */
    private double maxSeedLimit = this.divideByParameter(this.getParameter("SeedFor100mt", "max"), "SeedFor100mt");
    private double minSeedLimit = this.divideByParameter(this.getParameter("SeedFor100mt", "min"), "SeedFor100mt");
    private int seedDecimals = this.getParameter("SeedFor100mt", "dec");

    public SeedCalculator(CalcHost host, JSONObject parameters) {
        super(host, parameters);
    }

    private void updateSeedRate() {
        if(diskHoles > 0 && seedFor100mt > 0){
            seedRate = (1000)*diskHoles/(seedFor100mt);
            applyLimits();
        }
    }

    private void applyLimits(){
        double value = seedFor100mt;
        // minLimit is the seedFor100mt giving seedRate 500000 and maxLimit the one giving seedRate
        // 1, each narrowed by the parameter limits; if minLimit exceeds maxLimit, the minimum
        // check wins.
        double minLimit = Math.ceil(Collections.max(Arrays.asList(1000*diskHoles/500000,minSeedLimit)));
        double maxLimit = Math.floor(Collections.min(Arrays.asList(1000*diskHoles/1,maxSeedLimit)));

        boolean limit = false;

        if(seedFor100mt > maxLimit){
            value = maxLimit;
            limit = true;
        }
        if(seedFor100mt < minLimit){
            value = minLimit;
            limit = true;
        }

        double roundedValue = value;
        if (limit) roundedValue = new BigDecimal(value).setScale(seedDecimals, RoundingMode.FLOOR).doubleValue();

        // For example, maxLimit 5000 and seedFor100mt 6000 write 5000 times the factor and call
        // onLowerLimit once; updating then blocks writes until a value equal to its rounded form
        // arrives.
        if(roundedValue != seedFor100mt && !updating){
            updating = true;
            int seedFor100MtFactor = this.getFactor("SeedFor100mt");
            int scaledValue = (int)(value*seedFor100MtFactor);
            this.getHost().setValue("SeedFor100mt", scaledValue);

            String formattedValue = FormatUtils.formatRatio(scaledValue, seedFor100MtFactor, seedDecimals);
            if (value == maxLimit) listener.onLowerLimit(formattedValue);
            if (value == minLimit) listener.onUpperLimit(formattedValue);
        }

        if ((roundedValue == seedFor100mt) && updating) {
            updating = false;
        }
    }

    /**
     *
     * @param label is the parameter label (SeedFor100mt, DiskHoles)
     * @param rawValue is the value to calculate, divided by the parameter's factor
     */

    public void setParameter(String label, int rawValue){
        // When inactive, zeroing both inputs stops updateSeedRate from computing until both are
        // set again; unknown labels still rerun it.
        if(super.getHost().isActive()) {
            switch (label) {
                case "DiskHoles":
                    diskHoles = this.divideByParameter(rawValue, label);
                    break;

                case "SeedFor100mt":
                    seedFor100mt = this.divideByParameter(rawValue, label);
                    break;

                default:
                    break;
            }

            updateSeedRate();
        } else {
            seedFor100mt = 0;
            diskHoles = 0;
            seedRate = 0;
        }
    }


}
