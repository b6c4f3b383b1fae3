/*
 * Checks two version checkers that decide whether an update is offered. One rejects only the
 * current version. The other bounds a DMD version between the current one and a maximum, and also
 * depends on the PCS software version it is given.
 */
package app.firmware.version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import it.obridex.ROJPCSW1.machine.AppVersion;
import it.obridex.ROJPCSW1.model2.PcsVersion;
import it.obridex.ROJPCSW1.model2.ProtocolVersion;

import org.junit.Test;

public class VersionCheckerTest {

    /**
     * Folds both outcomes into one string, so each case is a single assertEquals: "offered" when
     * compatible, otherwise the reason's enum name.
     */
    private static String reason(VersionCheckResult result) {
        return result.isCompatible() ? "offered" : result.reason.name();
    }

    @Test
    public void pcsIsOfferedWhenItDiffersFromTheDevice() {
        EqualityVersionChecker<PcsVersion> checker = new EqualityVersionChecker<>(new PcsVersion("1.5"));
        assertEquals("equalToCurrentVersion", reason(checker.check(new PcsVersion("1.5"))));
        assertEquals("offered", reason(checker.check(new PcsVersion("1.6"))));
        assertEquals("offered", reason(checker.check(new PcsVersion("1.4"))));
    }

    @Test
    public void dmdIsOfferedBetweenTheDeviceAndTheAppMaximumOnNewEnoughSoftware() {
        RangeVersionChecker checker = new RangeVersionChecker(new ProtocolVersion("A.3.2"), "N.1.5", AppVersion.version, "A.2.0");
        assertEquals("equalToCurrentVersion", reason(checker.check(new ProtocolVersion("A.3.2"))));
        assertTrue(checker.check(new ProtocolVersion("A.3.4")).isCompatible());
        assertEquals("greaterThanMaximumVersion", reason(checker.check(new ProtocolVersion("A.5.0"))));
        assertEquals("greaterThanMaximumVersion", reason(checker.check(new ProtocolVersion("A.6.1"))));

        // The number 1.5 passes as N.1.5 but fails as A.1.5, so the letter takes part in the
        // minimum check. A.10.0 passing shows the parts compare as numbers, since as text "10"
        // sorts before "2".
        RangeVersionChecker oldSoftware = new RangeVersionChecker(new ProtocolVersion("A.3.2"), "A.1.5", AppVersion.version, "A.2.0");
        assertEquals("lessThanMinimumPcsVersion", reason(oldSoftware.check(new ProtocolVersion("A.3.4"))));
        RangeVersionChecker twoDigitSoftware = new RangeVersionChecker(new ProtocolVersion("A.3.2"), "A.10.0", AppVersion.version, "A.2.0");
        assertTrue(twoDigitSoftware.check(new ProtocolVersion("A.3.4")).isCompatible());
    }
}
