/*
 * Gates a stand-alone tool behind a support technician login when it is started in technician
 * mode. runAsTechnician checks the first argument, validateSupportTech reads the numeric ID after
 * -t, and authenticateSupportTech prompts up to three times. Each prompt compares a salted SHA-256
 * hex hash with a stored value. A missing or non-numeric ID, a missing console or too many wrong
 * passwords end the JVM through System.exit(0). The ID is kept in a static field.
 */
package com.me.devicemanagement.onpremise.server.util;

import com.adventnet.mfw.ConsoleOut;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.io.Console;
import java.security.MessageDigest;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

public class StandAloneToolUtil {
	private static final Logger logger = Logger.getLogger(StandAloneToolUtil.class.getName());
	/**
	 * Stays empty until validateSupportTech reads an ID.
	 */
	private static String supportTechnicianId = "";
	private StandAloneToolUtil(){ }

	
	/**
	 * Returns true when run as technician and the support technician has been authenticated.
	 * @return boolean
	 */
	public static boolean runAsTechnician(String[] args) {
		boolean isTech = false;
		try{

			// Technician mode starts only when args[0] equals runasTech, ignoring case, and empty
			// args give false. Any exception, including one from null args, is logged and also
			// gives false.
			if (args.length >0 && args[0].equalsIgnoreCase(StandAloneToolConstants.RUN_AS_TECHNICIAN)) {
				logger.log(Level.INFO, "Run as technician configured, Going to validate SupportTechnician!");
				isTech = validateSupportTech(args);
			}
			supportTechnicianId =  getSupportTechnicianId();

		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in runAsTechnician", e);
		}
		return isTech;
	}
	
	public static String getSupportTechnicianId() {
		return supportTechnicianId;
	}

	/**
	 * Exits the process with a message when the technician ID is missing or not numeric.
	 * @return boolean
	 * @throws Exception 
	 */
	private static boolean validateSupportTech(String[] args) throws Exception {
		// indexOf returns -1 when -t is absent, which makes the index 0, and -t as the last
		// argument makes it equal args.length. For runasTech -t 8888 the index is 2 and the ID is
		// 8888.
		int techIdIndex = Arrays.asList(args).indexOf(StandAloneToolConstants.RUN_AS_TECH_PARAM)+1;
		if(!(techIdIndex > 0 && techIdIndex < args.length)) {
			ConsoleOut.println(StandAloneToolConstants.OUT_MANDATORY_SUPPORT_TECH_ID_MESSAGE);
			logger.log(Level.INFO,StandAloneToolConstants.OUT_MANDATORY_SUPPORT_TECH_ID_MESSAGE);
			System.exit(0);
			return false;
		}
        supportTechnicianId=args[techIdIndex];
		// The whole ID must be one or more digits, so 88a8 or -5 end the process here.
		if(supportTechnicianId.equalsIgnoreCase("") || !supportTechnicianId.matches(StandAloneToolConstants.SUPPORT_TECH_REGEX)) {
			ConsoleOut.println(StandAloneToolConstants.OUT_INVALID_SUPPORT_TECH_ID_MESSAGE);
			logger.log(Level.INFO,StandAloneToolConstants.OUT_INVALID_SUPPORT_TECH_ID_MESSAGE);
			System.exit(0);
			return false;
		}
		authenticateSupportTech();
		return true;
	}

	/**
	 * Throw an exception, when process has to be terminated, also provide message on return
	 * @throws Exception 
	 */
	private static void authenticateSupportTech() throws Exception {
		boolean isValidSupportTech = false;
		// attempts counts the next try, so prompts run at 1, 2 and 3 and the check at 4 exits.
		// From the second try on, the count is shown, for example Attempts:2/3.
		int attempts=1;
		Console console = System.console();
		while (isValidSupportTech == false) {
			if (attempts > StandAloneToolConstants.MAX_ATTEMPTS) {
				String reason = StandAloneToolConstants.OUT_MAX_ATTEMPT_REACHED_MESSAGE;
				logger.log(Level.INFO, reason);
				ConsoleOut.println(reason);
				System.exit(0);
				throw new Exception(reason);
			} else {
				if(attempts > 1) {
					ConsoleOut.println(MessageFormat.format("Attempts:{0}/{1}", attempts,StandAloneToolConstants.MAX_ATTEMPTS));							
				}
				attempts++;
				// System.console returns null when there is no interactive console, and the
				// process then exits before any prompt.
				if ( console == null) {
					String reason = StandAloneToolConstants.OUT_CONSOLE_FAILURE_MESSAGE;
					logger.log(Level.INFO, reason);
					System.exit(0);
					throw new Exception(reason);
				} else {  
					char[] techPasswordArray = console.readPassword(StandAloneToolConstants.OUT_SUPPORT_TECH_PASSWORD_MESSAGE);  
					String techPassword = new String(techPasswordArray);  
					isValidSupportTech = isValidSupport(techPassword);
					logger.log(Level.INFO, "Valid support tech password: {0}", isValidSupportTech);
					if (isValidSupportTech == false) {
						ConsoleOut.println(StandAloneToolConstants.OUT_INVALID_SUPPORT_TECH_PASSWORD_MESSAGE);
					} 
				}
			}
		}
	}

	private static boolean isValidSupport(String password) {
		boolean isValid = true;
		// The salt and the expected hash each come from the secret store and fall back to the
		// constants when absent or blank.
		String reenteredSHA256Hash = getSHA256hashFromString(password+getSupportTechSecret(StandAloneToolConstants.SUPPORT_TECH_SALT_KEY, StandAloneToolConstants.SUPPORT_TECH_SALT));
		if(!reenteredSHA256Hash.equals(getSupportTechSecret(StandAloneToolConstants.SALTED_SHA256_SUPPORT_TECH_KEY, StandAloneToolConstants.SALTED_SHA256_SUPPORT_TECH))) {
			isValid = false;
		}

		return isValid;
	}

	/**
	 * The secret setting, or the default when it is not set.
	 */
	private static String getSupportTechSecret(String key, String defaultValue) {
		String value = ApiFactoryProvider.getUtilAccessAPI().getSecret(key);
		return value == null || value.trim().isEmpty() ? defaultValue : value.trim();
	}
	
	private static String getSHA256hashFromString(String inpString) {
		StringBuilder output = new StringBuilder();
		// getBytes uses the platform default charset, so non-ASCII passwords hash to whatever
		// bytes that charset gives.
		byte[] buffer = inpString.getBytes();
		int len = buffer.length;
		try {
			MessageDigest algoEncryption  = MessageDigest.getInstance("SHA-256");  
			algoEncryption.update(buffer, 0, len);        
			byte[] md5sum = algoEncryption.digest();
			for (byte b : md5sum) {
				// Adding 0x100 forces three hex digits and substring(1) drops the leading 1. Byte
				// 0x0A gives 266, "10a", then "0a", and byte -1 gives 255 + 256 = 511, "1ff", then
				// "ff".
				output.append(Integer.toString((b & 0xFF) + 0x100, 16).substring(1));
			}
		} catch (Exception exp) {
			logger.log(Level.SEVERE, "Got Exception in GetSHA256hashFromString(): ", exp);
			// On failure the result is "--" instead of a 64-character hex hash.
			output = new StringBuilder("--");
		}
		return output.toString();
	}
	
	
	
	
}
