/*
 * Provides logging helpers as default methods, and each helper ends in one of two abstract logData
 * methods. JSONObject, Properties, String and JSONArray values go as they are to the logData that
 * also takes a secure-logging flag, and that flag is read again from application properties on
 * every such call. Any other value becomes an Object[] for the other logData. An existing array
 * has its String elements masked, and anything else, null included, is wrapped in a one-element
 * array. Overloads without a source class and method read them from the calling frame, and any
 * Exception thrown while logging is caught and written to LOGGER.
 */
package com.me.mdm.server.factory;

import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.me.mdm.server.util.MDMSecurityLogger;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public interface MDMLogUtil {
	final static Logger LOGGER = Logger.getLogger(MDMLogUtil.class.getName());
	/**
	 * Property name for isEnableSecureLogging; only the value "true", in any case, turns secure
	 * logging on.
	 */
	final static String ENABLE_SECURE_LOGGING = "EnableSecureLogging";


	/**
	 * The scope ints 0, 1 and 2 pass to logData unchanged, and nothing in this interface branches
	 * on them.
	 */
	public enum LogScopeConstants {
		ONPREMISE(0), CLOUD(1), BOTH(2);

		private int scope;

		LogScopeConstants(int scope) {
			this.scope = scope;
		}

		public int getLogScope() {
			return scope;
		}
	}

	public default void log(Logger logger, Level logLevel, String sourceClass, String sourceMethod, String message, Object parameters, boolean isSearchable,
			LogScopeConstants logScope) {

		try {
			// A String takes this route, so it skips the per-element masking below.
			if (parameters instanceof JSONObject || parameters instanceof Properties || parameters instanceof String || parameters instanceof JSONArray) {

				logData(logger, logLevel, sourceClass, sourceMethod, message, parameters, isSearchable, logScope, isEnableSecureLogging());
				return;
			}

			Object[] params = null;

			if (parameters instanceof Object[]) {
				// params aliases the caller's array, so masking replaces its String elements in
				// place and the caller sees the masked values afterwards; other elements, nested
				// arrays included, are left as they are.
				params = (Object[]) parameters;
				for (int i = 0; i < params.length; i++) {
					if (params[i] instanceof String) {
						params[i] = MDMSecurityLogger.getMaskedLog((String) params[i]);
					}
				}
			}
			else {
				// This also covers null, since instanceof is false for null, so null becomes
				// {null}; a Long 42 becomes {42}.
				params = new Object[] { parameters };
			}

			logData(logger, logLevel, sourceClass, sourceMethod, message, params, isSearchable, logScope);
		}
		catch (Exception exp) {
			LOGGER.log(Level.WARNING, "Exception while logging data...", exp);
		}

	}

	public default void log(Logger logger, Level logLevel, String sourceClass, String sourceMethod, String message, Object parameters) {
		log(logger, logLevel, sourceClass, sourceMethod, message, parameters, true, LogScopeConstants.BOTH);
	}

	public default void log(Logger logger, Level logLevel, String sourceClass, String sourceMethod, String message, Object parameters, boolean isSearchable) {
		log(logger, logLevel, sourceClass, sourceMethod, message, parameters, isSearchable, LogScopeConstants.BOTH);
	}

	public default void log(Logger logger, Level logLevel, String sourceClass, String sourceMethod, String message, Object parameters, LogScopeConstants logScope) {
		log(logger, logLevel, sourceClass, sourceMethod, message, parameters, true, logScope);
	}

	/**
	 * Unlike the other overloads that detect their caller, this one does not delegate, so routing
	 * and masking changes must be made here as well.
	 */
	public default void log(Logger logger, Level logLevel, String message, Object parameters, boolean isSearchable, LogScopeConstants logScope) {
		try {
			// Index 0 is getStackTrace, 1 is this method and 2 its direct caller; calling through
			// another wrapper attributes the log to that wrapper, and a JVM may omit frames.
			StackTraceElement caller = Thread.currentThread().getStackTrace()[2];
			String sourceClass = getClassNameFromStackTraceElement(caller);
			String sourceMethod = caller.getMethodName();

			if (parameters instanceof JSONObject || parameters instanceof Properties || parameters instanceof String || parameters instanceof JSONArray) {
				logData(logger, logLevel, sourceClass, sourceMethod, message, parameters, isSearchable, logScope, isEnableSecureLogging());
				return;
			}

			Object[] params = null;

			if (parameters instanceof Object[]) {
				params = (Object[]) parameters;
				for (int i = 0; i < params.length; i++) {
					if (params[i] instanceof String) {
						params[i] = MDMSecurityLogger.getMaskedLog((String) params[i]);
					}
				}
			}
			else {
				params = new Object[] { parameters };
			}

			logData(logger, logLevel, sourceClass, sourceMethod, message, params, isSearchable, logScope);
		}
		catch (Exception exp) {
			LOGGER.log(Level.WARNING, "Exception while logging data...", exp);
		}

	}

	public default void log(Logger logger, Level logLevel, String message, Object parameters) {
		try {
			StackTraceElement caller = Thread.currentThread().getStackTrace()[2];
			String sourceClass = getClassNameFromStackTraceElement(caller);
			String sourceMethod = caller.getMethodName();
			log(logger, logLevel, sourceClass, sourceMethod, message, parameters, true, LogScopeConstants.BOTH);
		}
		catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception in logging data ", e);
		}
	}

	public default void log(Logger logger, Level logLevel, String message, Object parameters, boolean isSearchable) {
		try {
			StackTraceElement caller = Thread.currentThread().getStackTrace()[2];
			String sourceClass = getClassNameFromStackTraceElement(caller);
			String sourceMethod = caller.getMethodName();

			log(logger, logLevel, sourceClass, sourceMethod, message, parameters, isSearchable, LogScopeConstants.BOTH);
		}
		catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception in logging data ", e);
		}
	}

	public default void log(Logger logger, Level logLevel, String message, Object parameters, LogScopeConstants logScope) {
		try {
			StackTraceElement caller = Thread.currentThread().getStackTrace()[2];
			String sourceClass = getClassNameFromStackTraceElement(caller);
			String sourceMethod = caller.getMethodName();

			log(logger, logLevel, sourceClass, sourceMethod, message, parameters, true, logScope);
		}
		catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception in logging data ", e);
		}
	}

	public default void info(Logger logger, String message, Object parameters) {

		try {
			StackTraceElement caller = Thread.currentThread().getStackTrace()[2];
			String sourceClass = getClassNameFromStackTraceElement(caller);
			String sourceMethod = caller.getMethodName();
			log(logger, Level.INFO, sourceClass, sourceMethod, message, parameters, true, LogScopeConstants.BOTH);
		}
		catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception in logging data ", e);
		}
	}

	public void logData(Logger logger, Level logLevel, String sourceClass, String sourceMethod, String message, Object[] parameters, boolean isSearchable,
			LogScopeConstants logScope);

	/**
	 * Structured values arrive here without any masking from this interface.
	 */
	public void logData(Logger logger, Level logLevel, String sourceClass, String sourceMethod, String message, Object parameters, boolean isSearchable,
			LogScopeConstants logScope, boolean enableSecureLogging);

	/**
	 * com.x.Foo gives Foo and Outer$Inner gives Inner, but an anonymous class such as Foo$1 gives
	 * an empty string. Class.forName uses this interface's class loader and may initialize the
	 * class; if the class is not visible to that loader, the full name is returned.
	 */
	public default String getClassNameFromStackTraceElement(StackTraceElement stackEl) {
		String className = null;
		try {
			className = Class.forName(stackEl.getClassName()).getSimpleName();
		}
		catch (ClassNotFoundException exp) {
			className = stackEl.getClassName();
		}
		return className;
	}

	public default boolean isEnableSecureLogging() {
		boolean isEnableSecureLog = false;
		try {
			// A missing property, any value other than "true", or an exception from the lookup all
			// leave the result false.
			isEnableSecureLog = Boolean.valueOf(MDMUtil.getInstance().getMDMApplicationProperties().getProperty(MDMLogUtil.ENABLE_SECURE_LOGGING));
		}
		catch(Exception e) {
			LOGGER.log(Level.WARNING, "Exception in getting key Secure Logging Enable/Disable ", e);
		}
		return isEnableSecureLog;
	}
}
