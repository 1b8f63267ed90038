package com.synotra.LEGOgame;

/**
 * Compile-time switches. As static final constants they are inlined into every class that reads
 * them, so after changing one, rebuild all of those classes, not just this file.
 */
public class Config {
	public static final boolean DEBUG = true; // Set to true for debug mode
	public static final boolean AMAZONBUILD = false; // Set to true for AMAZON build
	public static final boolean GOOGLEBUILD = true; // Set to true for GOOGLE build
	public static final boolean ENABLEPLAYHAVEN = false; // PlayHaven disabled
	public static final boolean ENABLEGAMECICLE = false; // Gamecicle disabled
	public static final boolean ENABLEACHIEVEMENTS = false; // Achievements disabled
	public static final boolean ENABLEFLURRY = true; // Flurry enabled
	public static final boolean ENABLEKONTAGENT = true; // Kontagent enabled
	public static final boolean ENABLEDOWNLOADER = true; // Downloader enabled
	public static final String UPSIGHT_API_KEY_PROD = "YOUR_UPSIGHT_API_KEY_PROD";	// Prod Upsight Key
	public static final String UPSIGHT_API_KEY_QA = "YOUR_UPSIGHT_API_KEY_QA"; // QA Upsight Key
	public static final String FLURRY_API_KEY_PROD = "YOUR_FLURRY_API_KEY_PROD"; // Flurry Prod Key
	public static final String FLURRY_API_KEY_QA = "YOUR_FLURRY_API_KEY_QA"; // Flurry QA Key
	/* Enable Google Plus for Google Builds, enables Google Play */
	public static final boolean USINGGOOGLEPLAYSERVICES = true;
}
