package com.me.mdm.server.tracker.mics;

/**
 * Windows enrollment tracking.
 */
public class MICSWindowsEnrollmentFeatureController extends MICSEnrollmentFeatureController {

    public enum WindowsEnrollmentType implements MICSMailerAPI.MICSMailerSubFeature {
        INVITE_ENROLLMENT, SELF_ENROLLMENT, WINDOWS_ICD, WINDOWS_AUTOPILOT, WINDOWS_AZURE
    }

    @Override
    protected String getPlatform() {
        return "Windows";
    }

    /**
     * Enrollment type 1 is invite and 2 self enrollment; admin enrollments (type 3) are told
     * apart by their template type.
     */
    @Override
    public MICSMailerAPI.MICSMailerSubFeature getEnrollmentType(Integer enrollmentType, Integer templateType) {
        if (enrollmentType == null) {
            return null;
        }
        switch (enrollmentType) {
            case 1:
                return WindowsEnrollmentType.INVITE_ENROLLMENT;
            case 2:
                return WindowsEnrollmentType.SELF_ENROLLMENT;
            case 3:
                switch (templateType == null ? -1 : templateType) {
                    case 30:
                        return WindowsEnrollmentType.WINDOWS_ICD;
                    case 31:
                        return WindowsEnrollmentType.WINDOWS_AZURE;
                    case 32:
                        return WindowsEnrollmentType.WINDOWS_AUTOPILOT;
                    default:
                        return null;
                }
            default:
                return null;
        }
    }
}
