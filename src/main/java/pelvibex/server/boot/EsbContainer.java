/*
 * Starts the ESB server by making sure the directory in the ESB_USER_DIR system property exists,
 * then launching a container; it prints errors and returns early when that directory is missing
 * and either relative or impossible to create.
 */
package pelvibex.server.boot;

import pelvibex.container.Container;

import java.io.File;

public class EsbContainer extends Container {
	public EsbContainer(String name, String profileName, String productName) {
		super(name, profileName, productName);
	}

	public static void main(String[] args) throws Exception {
		// ESB_USER_DIR must be set, since constructing a File from a null path throws.
		File userDirectory = new File(System.getProperty("ESB_USER_DIR"));

		// setting system variable ESB_USER_DIR value
		System.setProperty("ESB_USER_DIR", userDirectory.getCanonicalPath());

		// The relative-path check runs only when the directory is missing, so an existing relative
		// directory passes.
		if (!userDirectory.exists()) {
			if (!userDirectory.isAbsolute()) {
				System.out.println("[ERROR] Unable to start Server");
				System.out.println("[ERROR] The User directory path is not absolute : \"" + userDirectory.getPath() + "\"");
				System.out.println("[ERROR] Please check ESB_USER_DIR path set in PELVIBEX_HOME/pelvibex_vars script");
				System.out.println("");
				return;
			} else if (!userDirectory.mkdirs()) {
				System.out.println("[ERROR] Unable to start Server");
				System.out.println("[ERROR] Could not create User directory : \"" + userDirectory.getPath() + "\"");
				System.out.println("[ERROR] Please check ESB_USER_DIR path set in PELVIBEX_HOME/pelvibex_vars script");
				System.out.println("");
				return;
			}
		}
		// Command-line arguments go unchanged to launch.
		new EsbContainer("server","profile1", "ESB").launch(args);
	}
}
