/*
 * Device parameters, each mapped to the lowest protocol version that supports it. isSupportedBy
 * compares a reported ProtocolVersion against that minimum.
 */
package it.obridex.ROJPCSW1.model2;

public enum ParameterId {
    Quantity,
    QuantityGrams,
    SeedFor100mt,
    DiskHoles,
    ModeSelection,
    TrolleyStatus,
    TotalHa,
    DriveError,
    ResetStatistic,
    Density,
    SmPrefillStatus,
    ButtonPrefillPress,
    TotalFertilizer,
    TractorSpeed,
    MachineWidth,
    GearRatio,
    Capacity,
    MotorSpeed,
    TestActivation,
    Pulse100m,
    SpeedSensor,
    TrolleyMode,
    SpeedSelection,
    CapacityCalibStatus,
    SeedWeightCapacityCalib,
    NewCapacityCalib,
    SpeedPrefill,
    TimePrefill,
    PrefillMode,
    SpeedSetPoint,
    Torque,
    BatteryVoltage,
    LCF;


    /**
     * Cases grouped together share one minimum. The default branch is reached only by a constant
     * that has no case above, and it throws.
     */
    public ProtocolVersion getMinVersion() {

        SupportedVersion minVersion;

        switch (this) {
            case Quantity:
            case TrolleyStatus:
            case TotalHa:
            case DriveError:
            case ResetStatistic:
            case Density:
            case SmPrefillStatus:
            case ButtonPrefillPress:
            case TotalFertilizer:
            case TractorSpeed:
            case MachineWidth:
            case GearRatio:
            case Capacity:
            case Pulse100m:
            case SpeedSensor:
            case TrolleyMode:
            case CapacityCalibStatus:
            case SeedWeightCapacityCalib:
            case NewCapacityCalib:
            case SpeedPrefill:
            case TimePrefill:
                minVersion = SupportedVersion.A_0_0;
                break;
            case PrefillMode:
                minVersion = SupportedVersion.A_2_6;
                break;
            case SpeedSelection:
            case TestActivation:
            case SpeedSetPoint:
            case MotorSpeed:
            case Torque:
            case BatteryVoltage:
            case LCF:
                minVersion = SupportedVersion.A_2_2;
                break;
            case QuantityGrams:
                minVersion = SupportedVersion.A_4_0;
                break;
            case SeedFor100mt:
            case DiskHoles:
            case ModeSelection:
                minVersion = SupportedVersion.A_3_2;
                break;
            default:
                throw new EnumConstantNotPresentException(this.getClass(), "");
        }

        // Only the numeric part matters here, because ProtocolVersion compares its VersionNumber
        // alone.
        return minVersion.getVersion();

    }

    public boolean isSupportedBy(ProtocolVersion version) {
        // Example: PrefillMode needs A.2.6, which has sort key 2006. A device reporting A.2.4
        // gives 2004 and is unsupported, while A.3.0 gives 3000 and passes. A placeholder X.0.0 is
        // read as A.2.2, so it supports only the A.0.0 and A.2.2 groups.
        return version.isAtLeast(getMinVersion());
    }


}
