/*
 * Unit tests for the version value types. They check that VersionNumber and PcsVersion parse two
 * integers and order them numerically, and that ProtocolVersion and FirmwareVersion read a letter
 * followed by two numbers. They also check that ParameterId enables each parameter only from a
 * given protocol version. No Android runtime is used, so these run as plain JUnit tests.
 */
package it.obridex.ROJPCSW1.model2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import it.obridex.ROJPCSW1.machine.AppVersion;

import org.junit.Test;

public class VersionsTest {

    @Test
    public void versionNumbersHaveTwoIntegerPartsOrderedNumerically() {
        // Parts compare as integers, not as text: 10 > 9 makes 3.10 newer than 3.9, and the first
        // part decides before the second, so 2.10 is older than 3.2.
        assertTrue(new VersionNumber("3.10").compareTo(new VersionNumber("3.9")) > 0);
        assertTrue(new VersionNumber("2.10").compareTo(new VersionNumber("3.2")) < 0);
        // Surrounding spaces are trimmed and a leading zero in a part counts for nothing, so "
        // 3.02 " equals 3.2.
        assertEquals(new VersionNumber("3.2"), new VersionNumber(" 3.02 "));
        assertEquals("1.10", new PcsVersion("1.10").toString());
        assertTrue(new PcsVersion("1.10").compareTo(new PcsVersion("1.9")) > 0);
        // Exactly two numeric parts are required: one part, three parts or a non-digit part each
        // throw.
        for (String bad : new String[] {"3", "3.2.1", "3.x"}) {
            assertThrows(IllegalArgumentException.class, () -> new VersionNumber(bad));
        }
    }

    @Test
    public void protocolAndFirmwareVersionsReadTheirParts() {
        // The protocol's letter is ignored, and X.0.0 stands for 2.2
        assertEquals(new ProtocolVersion("A.3.2"), new ProtocolVersion("B.3.2"));
        assertEquals(SupportedVersion.A_2_2.getVersion(), new ProtocolVersion("X.0.0"));
        // These two checks pass only while AppVersion.version is above 4.12 and no higher than
        // 5.0, so changing the app version means moving these inputs.
        assertTrue(new ProtocolVersion("A.5.0").isAtLeast(AppVersion.version));
        assertFalse(new ProtocolVersion("A.4.12").isAtLeast(AppVersion.version));
        // The leading letter is mandatory, so two parts alone are rejected.
        assertThrows(IllegalArgumentException.class, () -> new ProtocolVersion("3.2"));

        // The firmware's letter is its boot type
        FirmwareVersion firmware = new FirmwareVersion("R.1.5");
        assertEquals(BootType.recovery, firmware.getBootType());
        assertTrue(firmware.hasVersion(new PcsVersion("1.5")));
        // Equality includes the boot type, so the same 1.5 under N and under R are different
        // firmware versions.
        assertNotEquals(new FirmwareVersion("N.1.5"), firmware);
        assertEquals(BootType.notRecoverable, new FirmwareVersion("A.1.5").getBootType());
        // R, N and A each map to a boot type here; a letter with no boot type, such as Z, throws.
        assertThrows(IllegalArgumentException.class, () -> new FirmwareVersion("Z.1.5"));
    }

    @Test
    public void parametersExistFromTheirProtocolVersion() {
        ProtocolVersion v32 = new ProtocolVersion("A.3.2");
        assertTrue(ParameterId.ModeSelection.isSupportedBy(v32));
        assertFalse(ParameterId.ModeSelection.isSupportedBy(new ProtocolVersion("A.3.1")));
        assertFalse(ParameterId.QuantityGrams.isSupportedBy(v32));
        assertTrue(ParameterId.QuantityGrams.isSupportedBy(new ProtocolVersion("A.4.0")));
        // X.0.0 reads as 2.2, which is already enough for MotorSpeed.
        assertTrue(ParameterId.MotorSpeed.isSupportedBy(new ProtocolVersion("X.0.0")));
        assertFalse(ParameterId.PrefillMode.isSupportedBy(new ProtocolVersion("A.2.5")));
        assertTrue(ParameterId.Quantity.isSupportedBy(SupportedVersion.A_0_0.getVersion()));
        // Calling getMinVersion on every constant makes any constant whose call throws fail this
        // test.
        for (ParameterId id : ParameterId.values()) {
            id.getMinVersion();
        }
    }
}
