/*
 * Defines the Windows enrollment sub-features and hands the superclass the platform name, the
 * invite and self types, and a map from template type to admin enrollment type.
 */
package com.me.mdm.server.tracker.mics;

import java.util.Map;

/**
 * Windows enrollment tracking.
 */
public class MICSWindowsEnrollmentFeatureController extends MICSEnrollmentFeatureController {

    /**
     * Each constant's built-in enum name() satisfies MICSMailerSubFeature, so the constant names
     * are the sub-feature names.
     */
    public enum WindowsEnrollmentType implements MICSMailerAPI.MICSMailerSubFeature {
        INVITE_ENROLLMENT, SELF_ENROLLMENT, WINDOWS_ICD, WINDOWS_AUTOPILOT, WINDOWS_AZURE
    }

    /**
     * Admin enrollments (type 3) are told apart by their template type.
     */
    public MICSWindowsEnrollmentFeatureController() {
        // Map.of builds an immutable map; a template type absent from it has no entry.
        super("Windows", WindowsEnrollmentType.INVITE_ENROLLMENT, WindowsEnrollmentType.SELF_ENROLLMENT, Map.of(
                30, WindowsEnrollmentType.WINDOWS_ICD,
                31, WindowsEnrollmentType.WINDOWS_AZURE,
                32, WindowsEnrollmentType.WINDOWS_AUTOPILOT));
    }
}
