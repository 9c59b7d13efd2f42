package com.adventnet.sym.server.mdm.inv;

/**
 * Processor types reported for Macs (MdDeviceInfo.PROCESSOR_TYPE holds the alias).
 */
public enum ProcessorType {

    INTEL_MAC("Intel"),
    SILICON_M1_MAC("Apple Silicon");

    public final String alias;

    ProcessorType(String alias) {
        this.alias = alias;
    }
}
