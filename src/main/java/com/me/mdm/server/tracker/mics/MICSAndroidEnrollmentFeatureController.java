/*
 * Maps Android enrollment and template types to Android sub-feature names through the shared
 * lookup of its base class.
 */
package com.me.mdm.server.tracker.mics;

import java.util.Map;

/**
 * Android enrollment tracking.
 */
public class MICSAndroidEnrollmentFeatureController extends MICSEnrollmentFeatureController {

    /**
     * Each constant can be reported as a sub-feature name; INVITE and SELF are picked by
     * enrollment type, the rest by template type.
     */
    public enum AndroidEnrollmentType implements MICSMailerAPI.MICSMailerSubFeature {
        INVITE_ENROLLMENT, SELF_ENROLLMENT, NFC_ENROLLMENT, QR_ENROLLMENT, ZERO_TOUCH_ENROLLMENT, KNOX_ENROLLMENT, AMAPI_QR_ENROLLMENT, AMAPI_ZERO_TOUCH_ENROLLMENT
    }

    /**
     * Admin enrollments (type 3) are told apart by their template type.
     */
    public MICSAndroidEnrollmentFeatureController() {
        // Templates absent here, such as 24, make getEnrollmentType return null, while type 3 with
        // template 22 yields QR_ENROLLMENT.
        super("Android", AndroidEnrollmentType.INVITE_ENROLLMENT, AndroidEnrollmentType.SELF_ENROLLMENT, Map.of(
                20, AndroidEnrollmentType.NFC_ENROLLMENT,
                21, AndroidEnrollmentType.KNOX_ENROLLMENT,
                22, AndroidEnrollmentType.QR_ENROLLMENT,
                23, AndroidEnrollmentType.ZERO_TOUCH_ENROLLMENT,
                25, AndroidEnrollmentType.AMAPI_QR_ENROLLMENT,
                26, AndroidEnrollmentType.AMAPI_ZERO_TOUCH_ENROLLMENT));
    }
}
