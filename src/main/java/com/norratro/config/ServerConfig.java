/*
 * Loads one properties file once, during class initialisation, and serves server URLs from it by
 * numeric index through a lazily created singleton. UrlConfig reads the same loaded settings.
 */
package com.norratro.config;

import java.io.InputStream;
import java.util.Properties;

/**
 * The store's server URLs, read from config.properties beside this class on the class path as
 * "server." + index.
 */
public final class ServerConfig {

	private static ServerConfig instance = null;

	/** The settings file, shared with UrlConfig. */
	static final Properties settings = new Properties();

	static {
		try {
			InputStream is = ServerConfig.class.getResourceAsStream("config.properties");
			settings.load(is);
			is.close();
		} catch (Exception e) {
			// Any failure here, a missing resource included, aborts class initialisation. Every
			// later use of ServerConfig, or of UrlConfig through its settings, then fails as well.
			throw new ExceptionInInitializerError(e);
		}
	}

	//**********************************************
	public static synchronized ServerConfig getInstance()
	{
		if (instance == null) {
			instance = new ServerConfig();
		}
		return instance;
	}

	//**********************************************
	/**
	 * The server URL of that index, ending in "/", or null when the settings have none.
	 */
	public String getServerUrl(int index)
	{
		// For index 2 this looks up the key "server.2"; FooterResManager uses that value as its
		// base URL.
		return settings.getProperty("server." + index);
	}
}
