package com.me.mdm.server.tracker.mics;

/**
 * Android enrollment tracking.
 */
public class MICSAndroidEnrollmentFeatureController extends MICSEnrollmentFeatureController {

    public enum AndroidEnrollmentType implements MICSMailerAPI.MICSMailerSubFeature {
        INVITE_ENROLLMENT, SELF_ENROLLMENT, NFC_ENROLLMENT, QR_ENROLLMENT, ZERO_TOUCH_ENROLLMENT, KNOX_ENROLLMENT, AMAPI_QR_ENROLLMENT, AMAPI_ZERO_TOUCH_ENROLLMENT
    }

    @Override
    protected String getPlatform() {
        return "Android";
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
                return AndroidEnrollmentType.INVITE_ENROLLMENT;
            case 2:
                return AndroidEnrollmentType.SELF_ENROLLMENT;
            case 3:
                switch (templateType == null ? -1 : templateType) {
                    case 20:
                        return AndroidEnrollmentType.NFC_ENROLLMENT;
                    case 21:
                        return AndroidEnrollmentType.KNOX_ENROLLMENT;
                    case 22:
                        return AndroidEnrollmentType.QR_ENROLLMENT;
                    case 23:
                        return AndroidEnrollmentType.ZERO_TOUCH_ENROLLMENT;
                    case 25:
                        return AndroidEnrollmentType.AMAPI_QR_ENROLLMENT;
                    case 26:
                        return AndroidEnrollmentType.AMAPI_ZERO_TOUCH_ENROLLMENT;
                    default:
                        return null;
                }
            default:
                return null;
        }
    }
}
