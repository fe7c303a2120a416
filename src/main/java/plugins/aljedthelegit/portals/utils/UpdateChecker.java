/*
 * Runs a single blocking version check inside its constructor and stores one of three outcomes,
 * which callers read later through getResult. Nothing is rechecked after construction.
 */
package plugins.aljedthelegit.portals.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

import plugins.aljedthelegit.portals.Main;

public class UpdateChecker {

	public enum UpdateType {
		NO_DOWNLOAD
	}

	public enum UpdateCheckerResult {
		UPDATE_AVAILABLE, NO_UPDATE, FAILED
	}

	private UpdateCheckerResult result;

	// Reads the newest version, the first line at Updater-URL followed by the resource id, and compares it with plugin.yml's.
	public UpdateChecker(Main plugin, int resourceId, File file, UpdateType type, boolean announce) {
		try {
			URLConnection connection = new URL(plugin.getSettings().getString("Updater-URL") + resourceId).openConnection();
			// The five-second limits bound how long construction, and so the caller, can block on
			// a slow or silent host.
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
				// Any first line that does not match exactly after trimming counts as an update,
				// for example a remote "2.0" against a local "1.0". An empty body makes readLine
				// return null, which throws and ends in FAILED.
				result = reader.readLine().trim().equals(plugin.getDescription().getVersion()) ? UpdateCheckerResult.NO_UPDATE : UpdateCheckerResult.UPDATE_AVAILABLE;
			}
		} catch (Exception e) {
			result = UpdateCheckerResult.FAILED;
		}
		if (announce) {
			System.out.println("[Portal]: Update check: " + result);
		}
	}

	public UpdateCheckerResult getResult() {
		return result;
	}
}
