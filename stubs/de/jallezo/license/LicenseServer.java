/*
 * Stand-in for the jalleZo licence server, which cannot be reached from here:
 * it refuses every activation code.
 */
package de.jallezo.license;

public class LicenseServer {

	/**
	 * @return whether the server accepted the activation code
	 */
	public static boolean activate(String code) {
		return false;
	}

}
