// Stand-in for the delta-agent plug-in host (a host program, not on any registry): the description of a patch the host offers to a plug-in.
package com.zoho.delta.agent;

public class PatchInfo {

    private final String patchName;
    private final String version;

    public PatchInfo(String patchName, String version) {
        this.patchName = patchName;
        this.version = version;
    }

    public String getPatchName() {
        return patchName;
    }

    public String getVersion() {
        return version;
    }
}
