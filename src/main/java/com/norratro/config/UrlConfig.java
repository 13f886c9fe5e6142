/*
 * Serves page URLs by numeric index from the settings that ServerConfig loaded, through a lazily
 * created singleton.
 */
package com.norratro.config;

/**
 * The store's page URLs, read from the same settings file as ServerConfig as "url." + index.
 */
public final class UrlConfig {

	private static UrlConfig instance = null;

	//**********************************************
	public static synchronized UrlConfig getInstance()
	{
		if (instance == null) {
			instance = new UrlConfig();
		}
		return instance;
	}

	//**********************************************
	/**
	 * The page URL of that index, or null when the settings have none.
	 */
	public String getUrl(int index)
	{
		// Touching ServerConfig.settings runs ServerConfig's static loading first, so the file is
		// read even if ServerConfig itself was never used.
		return ServerConfig.settings.getProperty("url." + index);
	}
}
