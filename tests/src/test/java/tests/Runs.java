package tests;

import java.io.File;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

/** Each test starts one plugin in a fresh server folder and stops it after, as a server would. */
abstract class Runs {
	@TempDir
	File dir;
	Run run;

	Run start(String module) throws Exception {
		// Kept in the field so stop can reach it after the test.
		return run = new Run(module, dir);
	}

	@AfterEach
	void stop() {
		// Assumes the test called start.
		run.act("stop");
	}
}
