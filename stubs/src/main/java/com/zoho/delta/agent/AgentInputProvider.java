// Stand-in for the delta-agent plug-in host (a host program, not on any registry): the plug-in interface through which the host asks the product for consents and schedules.
package com.zoho.delta.agent;

import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.util.List;

public interface AgentInputProvider {

    boolean getConsentForImportCertificate(X509Certificate certificate);

    LocalDateTime getScheduleTime(LocalDateTime suggestedTime, SimpleDateFormat dateFormat);

    boolean getSelfSignedPatchConsent(PatchInfo patchInfo);

    boolean getHotswapConsent(List<PatchInfo> patches);

    boolean haltAgent();

    boolean getEULAConsentForPatch(PatchInfo patchInfo);
}
