/*
 * Collects capacity, density, machine width and quantity from the host and computes ratio once all
 * four are positive. It also clamps quantity into the range whose ratio would lie between 1 and
 * 500000. A clamped quantity is written back to the host, scaled by its factor, and reported to
 * listener.
 */
package it.obridex.ROJPCSW1.calc;

import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;

public class QuantityCalculator extends Calculation {

    private double capacity = 0.0, density = 0.0, machineWidth = 0.0, quantity = 0.0;
    public ResultListener listener;
    private boolean updating = false;
    public double ratio;

    public QuantityCalculator(CalcHost host, JSONObject parameters) {
        super(host, parameters);
    }

    private void recalculate() {
        if(capacity > 0 && density > 0 && machineWidth > 0 && quantity > 0) {
            ratio = (capacity*density*1000000)/(quantity*machineWidth);

            int qFactor = this.getFactor("Quantity");
            int qMin = this.getParameter("Quantity", "min");
            int qMax = this.getParameter("Quantity", "max");
            // minQ is the quantity at which ratio would be 500000 and maxQ the one at which it
            // would be 1; capacity 2, density 1 and width 4 give 1 and 500000.
            double minQ = (capacity*density*1000000)/(machineWidth*500000);
            double maxQ = (capacity*density*1000000)/machineWidth;
            // qMax/qFactor is integer division, so qMax 1000 with factor 3 gives 333 before the
            // cast.
            maxQ = Math.floor(Collections.min(Arrays.asList(maxQ, (double) (qMax/qFactor))));
            minQ = Math.ceil(Collections.max(Arrays.asList(minQ, (double) (qMin/qFactor))));

            double value;
            // true only when the quantity was capped at the maximum
            boolean limit = false;
            if(quantity > maxQ){
                value = maxQ;
                limit = true;
            } else if (quantity < minQ) {
                value = minQ;
            } else {
                value = quantity;
            }

            // After one write-back, updating blocks further writes until a call sees an in-range
            // quantity, which clears it.
            if(value != quantity && !updating){
                updating = true;
                int intValue = (int) value;
                this.getHost().setValue("Quantity", qFactor * intValue);
                if(listener != null) listener.onQuantityChanged(limit, intValue);
            }

            if(value == quantity && updating) {
                updating = false;
            }
        }
    }

    public void setParameter(String label, int rawValue){
        if(super.getHost().isActive()) {
            switch (label) {
                case "Capacity":
                    capacity = this.divideByParameter(rawValue, label);
                    break;
                case "Density":
                    density = this.divideByParameter(rawValue, label);
                    break;
                case "Quantity":
                    quantity = this.divideByParameter(rawValue, label);
                    break;
                case "MachineWidth":
                    machineWidth = this.divideByParameter(rawValue, label);
                    break;
                default:
                    break;
            }

            recalculate();
        } else {
            // Zeroing all inputs makes recalculate skip until all four are set again while the
            // host is active.
            capacity = 0;
            density = 0;
            quantity = 0;
            machineWidth = 0;
            ratio = 0;
        }
    }
}
