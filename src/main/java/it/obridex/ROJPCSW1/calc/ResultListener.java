package it.obridex.ROJPCSW1.calc;

public interface ResultListener {
    /**
     * limit is true only when the quantity was capped at the maximum. value is unscaled.
     */
    void onQuantityChanged(boolean limit, int value);
}
