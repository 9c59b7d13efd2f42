/*
 * Declares the delta agent's patch installer, which inherits PatchInstallerTask unchanged.
 */
package com.me.devicemanagement.onpremise.delta.agent;

import com.zoho.delta.agent.PatchInstallerTask;

public class EMSDeltaAgentPatchInstaller extends PatchInstallerTask {
}
