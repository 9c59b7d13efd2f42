package com.me.mdm.server.tracker.mics;

/**
 * Apple enrollment tracking.
 */
public class MICSAppleEnrollmentFeatureController extends MICSEnrollmentFeatureController {

    public enum AppleEnrollmentType implements MICSMailerAPI.MICSMailerSubFeature {
        INVITE_ENROLLMENT, SELF_ENROLLMENT, APPLE_BUSINESS_MANAGER, APPLE_CONFIGURATOR
    }

    @Override
    protected String getPlatform() {
        return "Apple";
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
                return AppleEnrollmentType.INVITE_ENROLLMENT;
            case 2:
                return AppleEnrollmentType.SELF_ENROLLMENT;
            case 3:
                switch (templateType == null ? -1 : templateType) {
                    case 10:
                        return AppleEnrollmentType.APPLE_BUSINESS_MANAGER;
                    case 11:
                        return AppleEnrollmentType.APPLE_CONFIGURATOR;
                    default:
                        return null;
                }
            default:
                return null;
        }
    }
}
