/*
 * Checks the /mypvp command of 001 and 002: on and off with their permission nodes and wrong
 * forms, then what /mypvp without arguments does. For that, 001 opens the selector and 002 tells
 * the player's state. Each test starts its module and compares the lines run.act returns.
 */
package tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** /mypvp on, off and their errors in 001 and 002, then what /mypvp alone does in each. */
class CommandsTest extends Runs {
	@ParameterizedTest
	@ValueSource(strings = {"001_mypvp", "002_mypvp"})
	void onAndOffStoreTheFlagAndOnLandsAFlyingPlayer(String module) throws Exception {
		start(module);
		// alice is op and flying first, so turning PVP on also lands her, shown as the flying
		// false line.
		run.act("alice op", "alice fly");
		assertEquals(List.of("[alice] Votre PVP est maintenant ACTIF !", "[alice] flying false"), run.act("alice /mypvp on"));
		assertEquals(true, run.flag("alice"));
		assertEquals(List.of("[alice] Votre PVP est maintenant INACTIF !"), run.act("alice /mypvp off"));
		assertEquals(false, run.flag("alice"));
		// In creative the player keeps flying.
		run.act("alice gamemode creative", "alice fly");
		// In creative the on command leaves her in the air: no flying line follows.
		assertEquals(List.of("[alice] Votre PVP est maintenant ACTIF !"), run.act("alice /mypvp on"));
		// A node grants its own half only.
		assertEquals(List.of("[bob] Votre PVP est maintenant INACTIF !"),
				run.act("bob perm mypvp.change.off", "bob /mypvp off"));
		// bob holds only the off node, so off works and on is refused, leaving his flag false.
		assertEquals(List.of("[bob] Vous n'avez pas la permission pour executer cette commande !"),
				run.act("bob /mypvp on"));
		assertEquals(false, run.flag("bob"));
	}

	@ParameterizedTest
	@ValueSource(strings = {"001_mypvp", "002_mypvp"})
	void wrongFormsAndTheConsoleAreRefused(String module) throws Exception {
		start(module);
		List<String> syntax = List.of("[alice] Syntaxe incorrecte !", "[alice] Usage : /mypvp [on | off]");
		// Both an unknown word and an extra argument give the syntax message; the console is
		// refused whatever the form.
		assertEquals(syntax, run.act("alice op", "alice /mypvp onn"));
		assertEquals(syntax, run.act("alice /mypvp on now"));
		assertEquals(List.of("[console] Commande seulement executabel depuis un joueur !"),
				run.act("/mypvp on"));
		// None of the refused commands stored a flag.
		assertNull(run.flag("alice"));
	}

	@Test
	void selectorOf001ShowsTheButtonsAndTheStoredFlag() throws Exception {
		start("001_mypvp");
		// Buttons sit in slots 2, 4 and 6; the middle one names the current state, filled in by
		// formatted.
		String buttons = "2=Active ton PVP !, 4=Ton PVP est actuellement %s !, 6=Désactive ton PVP !";
		assertEquals(List.of("[alice] Vous n'avez pas la permission pour executer cette commande !"), run.act("alice /mypvp"));
		// The menu node alone is not enough: it goes with the "on" node.
		assertEquals(List.of("[alice] Vous n'avez pas la permission pour executer cette commande !"),
				run.act("alice perm mypvp.gui", "alice /mypvp"));
		// The selector needs the gui node and the on node together.
		assertEquals(List.of("[alice] opens \"MyPVP Selector\": " + buttons.formatted("inactif")),
				run.act("alice perm mypvp.change.on", "alice /mypvp"));
		run.act("alice /mypvp on");
		assertEquals(List.of("[alice] opens \"MyPVP Selector\": " + buttons.formatted("actif")), run.act("alice /mypvp"));
	}

	@Test
	void stateOf002IsShownToItsOwner() throws Exception {
		start("002_mypvp");
		assertEquals(List.of("[alice] Vous n'avez pas la permission pour executer cette commande !"), run.act("alice /mypvp"));
		assertEquals(List.of("[alice] Votre PVP est actuellement INACTIF !"), run.act("alice perm mypvp.state", "alice /mypvp"));
		run.act("alice perm mypvp.change.on", "alice /mypvp on");
		assertEquals(List.of("[alice] Votre PVP est actuellement ACTIF !"), run.act("alice /mypvp"));
		// An op who never set a flag is shown as inactive.
		assertEquals(List.of("[bob] Votre PVP est actuellement INACTIF !"), run.act("bob op", "bob /mypvp"));
	}
}
