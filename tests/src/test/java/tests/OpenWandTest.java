/*
 * Checks what 004 adds: the help list, /mypvp open wand as governed by config.yml, the selector
 * opened by that wand, and regions whose two corners share a coordinate. Tests edit and save
 * config.yml between commands, and the next command sees the saved values.
 */
package tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

/** What 004 adds: its help, /mypvp open wand and the item it gives, and regions one block wide. */
class OpenWandTest extends Runs {
	static final List<String> HELP = List.of(
			"[alice] ===================[MyPVP]===================",
			"[alice]  /mypvp wand : Se donner la wand pour selectionner un zone de region.",
			"[alice]  /mypvp open : Ouvrir l'interface de selection du PVPState.",
			"[alice]  /mypvp open wand : Se donner la wand d'ouverture de l'interface.",
			"[alice]  /mypvp rg list : Voir la liste des régions créées.",
			"[alice]  /mypvp rg create [name] : Créer une région avec un nom > [name] spécifié.",
			"[alice]  /mypvp rg delete [name] : Suprimer une région défini > [name].");

	@Test
	void helpAnswersNoArgumentAndEveryUnknownForm() throws Exception {
		start("004_mypvp");
		// No argument and every unmatched form of one to four arguments give the same help.
		for (String command : List.of("/mypvp", "/mypvp foo", "/mypvp foo bar", "/mypvp foo bar baz", "/mypvp rg foo spawn", "/mypvp a b c d")) {
			assertEquals(HELP, run.act("alice " + command), command);
		}
		assertEquals(List.of("[console] Commande seulement executable depuis un joueur !"), run.act("/mypvp"));
	}

	@Test
	void openWandIsGivenOnlyOnceConfigAllowsIt() throws Exception {
		start("004_mypvp");
		YamlConfiguration config = run.yml("config.yml");
		// Defaults written on enable: the wand is off, with item 268, data 0 and a placeholder
		// name.
		assertEquals(List.of(false, 268, 0, "Change the string 'nameWandToOpenGUI' to change this name !"), List.of(config.get("useWandToOpenGUI"),
				config.get("idWandToOpenGUI"), config.get("dataWandToOpenGUI"), config.get("nameWandToOpenGUI")));
		assertEquals(List.of("[alice] La wand est disactivé !"), run.act("alice op", "alice /mypvp open wand"));
		// With the wand on and item, data and name changed, the given item shows up as STICK with
		// data 3 and its name without the colour code.
		config.set("useWandToOpenGUI", true);
		config.set("idWandToOpenGUI", 280);
		config.set("dataWandToOpenGUI", 3);
		config.set("nameWandToOpenGUI", "§eOuvre MyPVP");
		config.save(run.file("config.yml"));
		assertEquals(List.of("[alice] La wand a été givé !", "[alice] receives STICK:3 \"Ouvre MyPVP\""),
				run.act("alice /mypvp open wand"));
		// bob needs the open.wand node; being op stood in for it for alice.
		assertEquals(List.of("[bob] Vous n'avez pas la permission pour executer cette commande !"), run.act("bob /mypvp open wand"));
		assertEquals(List.of("[bob] La wand a été givé !", "[bob] receives STICK:3 \"Ouvre MyPVP\""),
				run.act("bob perm mypvp.open.wand", "bob /mypvp open wand"));
	}

	@Test
	void openWandOpensTheSelectorInsideARegionOnly() throws Exception {
		start("004_mypvp");
		YamlConfiguration config = run.yml("config.yml");
		config.set("useWandToOpenGUI", true);
		config.save(run.file("config.yml"));
		run.act("alice op", "alice /mypvp open wand");
		// Outside any region the wand is refused, but the click itself is not cancelled.
		assertEquals(List.of("[alice] Vous ne pouvez pas changer votre pvp ici !", "right lands"), run.act("alice right 0 0"));
		run.region("spawn", -1, -1, 1, 1);
		// The block clicked at 7 7 lies outside spawn, yet the selector opens: alice still stands
		// at 0 0, inside it.
		List<String> seen = new ArrayList<>(run.act("alice left 7 7"));
		assertTrue(seen.remove(0).startsWith("[alice] opens \"MyPVP Selector\": 2="));
		assertEquals(List.of("left lands"), seen);
	}

	@Test
	void regionWhoseCornersShareAnAxisCountsToo() throws Exception {
		start("004_mypvp");
		// A region one block wide: x is 2 at both corners, z runs from -5 to 5, and both edges
		// count as inside; 3 0 lies outside both regions.
		run.region("road", 2, 5, 2, -5);
		assertTrue(run.act("alice op", "alice goto 2 0", "alice /mypvp open").get(0).startsWith("[alice] opens"));
		run.region("wall", -4, 8, 4, 8);
		assertTrue(run.act("alice goto -1 8", "alice /mypvp open").get(0).startsWith("[alice] opens"));
		assertEquals("[alice] Vous ne pouvez pas changer votre pvp ici !", run.act("alice goto 3 0", "alice /mypvp open").get(0));
	}
}
