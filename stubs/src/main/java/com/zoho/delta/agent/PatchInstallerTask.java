// Stand-in for the delta-agent plug-in host (a host program, not on any registry): base class of the product's patch-install step, which the host creates by class name and runs; the host itself applies the patch.
package com.zoho.delta.agent;

public class PatchInstallerTask {

    public PatchInstallerTask() {
    }
}
