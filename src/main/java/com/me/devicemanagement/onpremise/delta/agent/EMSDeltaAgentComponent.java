/*
 * Reports the installed product's name and build number to the delta agent's versioning layer,
 * reading both from conf/update_conf.xml under the server.home system property. It also ranks an
 * offered build against the installed one by splitting each build number into its thousands, its
 * hundreds digit and its last two digits.
 */
package com.me.devicemanagement.onpremise.delta.agent;

import com.adventnet.tools.update.installer.UpdateManagerParser;
import com.zoho.delta.agent.DeltaAgentUtil;
import com.zoho.versioning.Component;
import com.zoho.versioning.PatchType;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class EMSDeltaAgentComponent implements Component {

	private static final Logger LOGGER = DeltaAgentUtil.getLogger();

	@SuppressWarnings("PMD.AvoidCatchingGenericException")
	@Override
	public String name() {
		// Any failure is logged and yields null, including a missing ProductName key, whose
		// toString call throws.
		try {
			String updateConfFileLocation = System.getProperty("server.home")+"/conf/update_conf.xml";
			UpdateManagerParser parser = new UpdateManagerParser(updateConfFileLocation);
			Properties updateConfProps = parser.getGeneralProps();
			String productName = updateConfProps.get("ProductName").toString();
			return productName;
		}catch (Exception e){
			LOGGER.log(Level.INFO,"Exception while fetching product name from updateConfProps file");
		}
		return null;
	}

	@Override
	public String version() {
		try {
			// A missing BuildNumber gives the empty default, and so does any parse failure.
			return new UpdateManagerParser(System.getProperty("server.home")+"/conf/update_conf.xml").getGeneralProps().getProperty("BuildNumber", "");
		}catch (Exception e){
			LOGGER.log(Level.INFO,"Exception while fetching build number from updateConfProps file");
		}
		return "";
	}

	@Override
	public PatchType getPatchType(String version) {
		// Each this.version() call re-reads the XML file. A null version throws
		// NullPointerException here, and an empty or non-numeric build on either side makes
		// Long.parseLong below throw NumberFormatException.
		if(version.equalsIgnoreCase(this.version())){
			return PatchType.SAME;
		}
		// The parts below are compared one by one, so a lower build such as 110229 must be ruled out first.
		if(Long.parseLong(version) < Long.parseLong(this.version())){
			return PatchType.LOWER;
		}
		// With installed build 110230, the offered build 111230 gives 111 > 110, so MAJOR. The
		// build 110330 gives 3 > 2, so MINOR. The build 110235 gives 35 > 30, so MAINTENANCE.
		if((Long.parseLong(version) /1000) > (Long.parseLong(this.version())/1000)){
			return PatchType.MAJOR;
		}else if(((Long.parseLong(version)%1000) /100) > ((Long.parseLong(this.version())%1000)/100)){
			return PatchType.MINOR;
		}else if(Long.parseLong(version)%100 > Long.parseLong(this.version())%100){
			return PatchType.MAINTENANCE;
		}
		return PatchType.LOWER;
	}

	@Override
	public int compare(String o1, String o2) {
		return 0;
	}
}
