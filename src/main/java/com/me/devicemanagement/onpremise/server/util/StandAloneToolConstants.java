package com.me.devicemanagement.onpremise.server.util;

public class StandAloneToolConstants {
	public static final String RUN_AS_TECHNICIAN="runasTech";//NO I18N
	public static final String RUN_AS_TECH_PARAM="-t";//NO I18N
	/**
	 * matches() checks the whole string, so the ID must consist only of one or more digits.
	 */
	public static final String SUPPORT_TECH_REGEX="[0-9]+";
	/**
	 * Number of password prompts allowed before the process exits.
	 */
	public static final int MAX_ATTEMPTS = 3;
	public static final String OUT_INVALID_SUPPORT_TECH_ID_MESSAGE = "Support Technician ID should be in numeric value. Please provide proper input value";
	public static final String OUT_MANDATORY_SUPPORT_TECH_ID_MESSAGE = "It should be run as technician.Please provide technicianID as parameter. Eg : <scriptname>.bat -t 8888";
	public static final String OUT_MAX_ATTEMPT_REACHED_MESSAGE = "Maximum attempts reached while validating support Tech Password. Process aborted!";
	public static final String OUT_CONSOLE_FAILURE_MESSAGE = "Failed to get Console instance";
	public static final String OUT_SUPPORT_TECH_PASSWORD_MESSAGE = "Enter support technician password: ";
	public static final String OUT_INVALID_SUPPORT_TECH_PASSWORD_MESSAGE = "Invalid support technician password.\n";
	/**
	 * The salt, unless the secret setting SUPPORT_TECH_SALT_KEY (conf/Productresource.prop) sets another.
	 */
	public static final String SUPPORT_TECH_SALT="S@LTV@l";
	public static final String SUPPORT_TECH_SALT_KEY = "supportTech.salt";
	/**
	 * Lower-case hex SHA-256 of the password followed by the salt, compared exactly, unless the
	 * secret setting SALTED_SHA256_SUPPORT_TECH_KEY sets another.
	 */
	public static final String SALTED_SHA256_SUPPORT_TECH = "661b14ed1206d7b54fa78b932b4d98d160c9367ebe35ab2a25749ea57e5810b4";
	public static final String SALTED_SHA256_SUPPORT_TECH_KEY = "supportTech.saltedSHA256";
	public static final String CONSOLE_OUT_STARTUP_LOGGER = "../logs/consoleServerStartupOutput.txt"; // NO I18N


}
