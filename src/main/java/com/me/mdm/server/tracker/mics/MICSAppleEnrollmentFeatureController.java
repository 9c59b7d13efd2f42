/*
 * Supplies the Apple sub-feature names to the base class enrollment lookup.
 */
package com.me.mdm.server.tracker.mics;

import java.util.Map;

/**
 * Apple enrollment tracking.
 */
public class MICSAppleEnrollmentFeatureController extends MICSEnrollmentFeatureController {

    public enum AppleEnrollmentType implements MICSMailerAPI.MICSMailerSubFeature {
        INVITE_ENROLLMENT, SELF_ENROLLMENT, APPLE_BUSINESS_MANAGER, APPLE_CONFIGURATOR
    }

    /**
     * Admin enrollments (type 3) are told apart by their template type.
     */
    public MICSAppleEnrollmentFeatureController() {
        // Only templates 10 and 11 are mapped; any other admin template yields null from
        // getEnrollmentType, while type 3 with template 11 gives APPLE_CONFIGURATOR.
        super("Apple", AppleEnrollmentType.INVITE_ENROLLMENT, AppleEnrollmentType.SELF_ENROLLMENT, Map.of(
                10, AppleEnrollmentType.APPLE_BUSINESS_MANAGER,
                11, AppleEnrollmentType.APPLE_CONFIGURATOR));
    }
}
