/*
 * Stores seedFor100mt and machine width from an active host and, on request, computes their
 * quotient scaled by one million.
 */
package it.obridex.ROJPCSW1.calc;

import it.obridex.ROJPCSW1.core.webservices.ServerWebservice;

import org.json.JSONObject;

public class WidthCalculator extends Calculation {

    private double scale;
    private double seedFor100mt = 0.0;
    private double machineWidth = 0.0;

    public WidthCalculator(ServerWebservice serverWebservice, JSONObject parameters) {
        super(serverWebservice, parameters);
        scale = Math.pow(10, 6);
    }

    public void setParameter(String label, int rawValue){
        if(super.getHost().isActive()) {
            switch (label) {
                case "SeedFor100mt":
                    seedFor100mt = this.divideByParameter(rawValue, label);
                    break;

                case "MachineWidth":
                    machineWidth = this.divideByParameter(rawValue, label);
                    break;

                default:
                    // Unknown labels return without changing state; no calculation runs here, only
                    // in computeRatio.
                    return;
            }
        } else {
            seedFor100mt = 0;
            machineWidth = 0;
        }
    }

    public Double computeRatio() {
        // Returns null until both are positive, including after an inactive host zeroed them;
        // seedFor100mt 2 and width 4 give 500000.
        if(seedFor100mt > 0 && machineWidth > 0){
            return scale * (seedFor100mt/machineWidth);
        } else {
            return null;
        }
    }
}
