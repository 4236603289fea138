/*
 * Checks the selection wand and the region commands that 003 and 004 share: giving the wand,
 * setting corners with left and right clicks, creating, listing and deleting regions, and where
 * the selector may open. Regions live in regions.yml under indexes 0, 1 and so on, with a number
 * key holding the count. Each test reads the file back to check that layout.
 */
package tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** The wand and the regions of 003 and 004, which share them. */
class RegionsTest extends Runs {
	/**
	 * The refusal any command gives a player with neither op nor the matching node.
	 */
	static final String REFUSED = "[bob] Vous n'avez pas la permission pour executer cette commande !";

	@ParameterizedTest
	@ValueSource(strings = {"003_mypvp", "004_mypvp"})
	void wandIsGivenWithItsNode(String module) throws Exception {
		start(module);
		assertEquals(List.of(REFUSED), run.act("bob /mypvp wand"));
		// The wand is an INK_SACK with data 14 and that display name, announced by a note.
		assertEquals(List.of("[bob] hears PIANO A", "[bob] receives INK_SACK:14 \"Selecteur MyPVP\""),
				run.act("bob perm mypvp.wand", "bob /mypvp wand"));
	}

	@ParameterizedTest
	@ValueSource(strings = {"003_mypvp", "004_mypvp"})
	void wandSetsTheCornersAndOtherItemsDoNothing(String module) throws Exception {
		start(module);
		run.act("alice op", "alice /mypvp wand");
		// With the wand held, a left click sets the first corner and a right click the second,
		// each event cancelled.
		assertEquals(List.of("[alice] Premier bloc selectionner en position 5 5 !", "left cancelled"), run.act("alice left 5 5"));
		assertEquals(List.of("[alice] Deuxième bloc selectionner en position -3 -2 !", "right cancelled"), run.act("alice right -3 -2"));
		ItemStack stick = new ItemStack(Material.STICK);
		ItemMeta meta = stick.getItemMeta();
		meta.setDisplayName("Baton");
		stick.setItemMeta(meta);
		run.server.player("alice").getInventory().setItem(1, stick);
		// A stick with another name, or an empty hand in slot 2, does nothing: the clicks land.
		assertEquals(List.of("left lands", "right lands"), run.act("alice hold 1", "alice left 1 1", "alice right 1 1"));
		assertEquals(List.of("left lands"), run.act("alice hold 2", "alice left 1 1"));
	}

	@ParameterizedTest
	@ValueSource(strings = {"003_mypvp", "004_mypvp"})
	void createStoresTheSelectionAtTheNextIndex(String module) throws Exception {
		start(module);
		// Creating before both corners are set is refused.
		assertEquals(List.of("[admin] Tous les blocs n'ont pas été selectionnés !"),
				run.act("admin op", "admin /mypvp rg create spawn"));
		run.act("admin /mypvp wand", "admin left 5 5", "admin right -3 -2");
		// bob is refused; admin's selection is still there for the next line.
		assertEquals(List.of(REFUSED), run.act("bob /mypvp rg create spawn"));
		assertEquals(List.of("[admin] Fin de la création de la région spawn !", "[admin] hears PIANO A"),
				run.act("admin /mypvp rg create spawn"));
		// The selection is cleared once used.
		assertEquals(List.of("[admin] Tous les blocs n'ont pas été selectionnés !"),
				run.act("admin /mypvp rg create again"));
		run.region("arena", 10, 10, 20, 20);
		YamlConfiguration regions = run.yml("regions.yml");
		assertEquals(2, regions.getInt("number"));
		// Region 0 keeps its corners as clicked, 5 5 then -3 -2, without reordering; the second
		// region went to index 1 and number counts 2.
		assertEquals(List.of("spawn", "world", 5, 5, -3, -2, "arena", 10, 20), List.of(regions.get("0.name"), regions.get("0.world"),
				regions.get("0.first.x"), regions.get("0.first.z"), regions.get("0.second.x"), regions.get("0.second.z"),
				regions.get("1.name"), regions.get("1.first.x"), regions.get("1.second.z")));
	}

	@ParameterizedTest
	@ValueSource(strings = {"003_mypvp", "004_mypvp"})
	void listShowsTheNamesInIndexOrder(String module) throws Exception {
		start(module);
		run.region("spawn", 0, 0, 1, 1);
		run.region("arena", 2, 2, 3, 3);
		assertEquals(List.of("[admin] Liste des région MyPVP : ", "[admin] spawn, arena"), run.act("admin /mypvp rg list"));
		assertEquals(List.of(REFUSED), run.act("bob /mypvp rg list"));
	}

	@ParameterizedTest
	@ValueSource(strings = {"003_mypvp", "004_mypvp"})
	void deleteMovesTheLaterRegionsDown(String module) throws Exception {
		start(module);
		run.region("a", 0, 0, 1, 1);
		run.region("b", 2, 2, 3, 3);
		run.region("c", 4, 4, 5, 5);
		assertEquals(List.of(REFUSED), run.act("bob /mypvp rg delete b"));
		// The name is matched without regard to case, and the reply uses the stored name.
		assertEquals(List.of("[admin] La région b a bien été supprimé !", "[admin] hears PIANO A"),
				run.act("admin /mypvp rg delete B"));
		YamlConfiguration regions = run.yml("regions.yml");
		// c moved from index 2 down to 1, number fell to 2 and key 2 is gone.
		assertEquals(List.of(2, "a", "c", 4), List.of(regions.get("number"), regions.get("0.name"), regions.get("1.name"), regions.get("1.first.x")));
		assertFalse(regions.contains("2"));
		// An unknown name changes nothing: number stays 2.
		assertEquals(List.of("[admin] La région zz n'existe pas !", "[admin] hears PIANO A"),
				run.act("admin /mypvp rg delete zz"));
		assertEquals(2, run.yml("regions.yml").getInt("number"));
		// Of two regions with one name, the first goes and the other moves down.
		run.region("a", 6, 6, 7, 7);
		run.act("admin /mypvp rg delete a");
		regions = run.yml("regions.yml");
		// The earlier a, at index 0, went; c and the later a each moved down one.
		assertEquals(Arrays.asList(2, "c", "a"), Arrays.asList(regions.get("number"), regions.get("0.name"), regions.get("1.name")));
	}

	@ParameterizedTest
	@ValueSource(strings = {"003_mypvp", "004_mypvp"})
	void selectorOpensOnlyInsideARegion(String module) throws Exception {
		start(module);
		String open = module.equals("004_mypvp") ? " /mypvp open" : " /mypvp";
		// Corners are given in any order: the square runs from -3 to 5 in x and from -2 to 5 in z,
		// edges included, so -3 5 is inside and 6 0 outside.
		run.region("spawn", 5, 5, -3, -2);
		assertTrue(run.act("alice op", "alice goto -3 5", "alice" + open).get(0).startsWith("[alice] opens \"MyPVP Selector\": 2="));
		assertEquals(List.of("[alice] Vous ne pouvez pas changer votre pvp ici !"), run.act("alice goto 6 0", "alice" + open));
		assertEquals(List.of(REFUSED), run.act("bob" + open));
	}

	@Test
	void wrongFormsOf003GetTheSyntaxMessage() throws Exception {
		start("003_mypvp");
		List<String> syntax = List.of("[alice] Syntaxe incorrecte !",
				"[alice] Usage : /mypvp [wand | rg] [create | delete | list (rg)] [name(rg)]");
		// Each unmatched form gives the general usage line; a create with an extra argument gets
		// the narrower one.
		for (String command : List.of("/mypvp foo", "/mypvp rg foo", "/mypvp foo create spawn", "/mypvp rg foo spawn")) {
			assertEquals(syntax, run.act("alice " + command), command);
		}
		assertEquals(List.of("[alice] Syntaxe incorrecte !", "[alice] Usage : /mypvp [wand | rg] [create | delete] [name(rg)]"),
				run.act("alice /mypvp rg create spawn now"));
		assertEquals(List.of("[console] Commande seulement executable depuis un joueur !"),
				run.act("/mypvp wand"));
	}
}
