/*
 * getValue gives 1 for start and 0 for stop; DiagnosticActivity sends these as the TestActivation
 * parameter.
 */
package it.obridex.ROJPCSW1.ui.diagnostic;

import it.obridex.ROJPCSW1.model2.HasValue;

public enum TestCommand implements HasValue {
    start(true), stop(false);

    private boolean running;

    TestCommand(boolean running)
    {
        this.running = running;
    }

    @Override
    public int getValue() {
        return running ? 1 : 0;
    }
}
