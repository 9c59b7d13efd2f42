package com.me.mdm.server.tracker.mics;

/**
 * Feature-usage tracking (MICS). Each tracked event names its feature through sub-features.
 */
public class MICSMailerAPI {

    /**
     * One named part of a tracked feature, such as an enrollment type or an enrollment step.
     */
    public interface MICSMailerSubFeature {
        String name();
    }
}
