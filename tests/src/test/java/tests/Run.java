package tests;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;

import stubs.StubServer;

/** One plugin jar started on the stand-in server in a fresh folder, as the console host does. */
class Run {
	final String module;
	final File folder;
	final StubServer server;
	private final List<String> out = new ArrayList<>();

	Run(String module, File folder) throws Exception {
		this.module = module;
		this.folder = folder;
		// Resolved against the working directory, so tests must run from the folder beside the
		// modules. The module must already be built: a missing target folder gives null and an
		// empty one has no first jar, and either fails here.
		File[] jars = new File("../" + module + "/target").listFiles((dir, name) -> name.endsWith(".jar"));
		server = new StubServer(folder, jars[0], out::add);
	}

	/** Feeds the console host's lines and returns what they printed. */
	List<String> act(String... lines) {
		// Cleared first so the returned list holds only what these lines printed.
		out.clear();
		for (String line : lines) {
			server.act(line);
		}
		// Copied so later act calls cannot change a list already returned.
		return List.copyOf(out);
	}

	File file(String name) {
		return new File(folder, "plugins/MyPVP/" + name);
	}

	YamlConfiguration yml(String name) {
		return YamlConfiguration.loadConfiguration(file(name));
	}

	/** The player's stored PVP flag, where this version keeps it. */
	Object flag(String name) {
		return switch (module) {
			case "001_mypvp" -> yml("config.yml").get("players." + name);
			case "002_mypvp" -> yml("config.yml").get(name);
			default -> yml("players.yml").get(name);
		};
	}

	/** Turns the player's PVP on: by command where the flags live in memory, else in players.yml. */
	void pvpOn(String name) throws IOException {
		// Compares as text: "002_mypvp" sorts before "003", while "003_mypvp" sorts after it
		// because it shares the prefix and is longer.
		if (module.compareTo("003") < 0) {
			act(name + " perm mypvp.change.on", name + " /mypvp on");
		} else {
			YamlConfiguration players = yml("players.yml");
			players.set(name, true);
			players.save(file("players.yml"));
		}
	}

	/** An operator draws a region with the wand and creates it. */
	void region(String name, int x1, int z1, int x2, int z2) {
		act("admin op", "admin /mypvp wand", "admin left " + x1 + " " + z1, "admin right " + x2 + " " + z2,
				"admin /mypvp rg create " + name);
	}
}
