/*
 * Runs each behaviour shared by the module jars against every jar that has it: what enabling
 * registers and creates and disabling removes, when player hits are cancelled, when flight is
 * refused, and how selector clicks set the stored PVP flag. Each test starts its module, drives
 * players with lines passed to run.act and compares the lines returned. hurt instead fires damage
 * straight through Bukkit's plugin manager, so any entity can deal it.
 */
package tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.inventory.ItemStack;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.PluginManager;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.ValueSource;
import org.mockito.MockMakers;
import org.mockito.Mockito;

/** The jobs that all four versions share, each run against every version's jar. */
class AllVersionsTest extends Runs {

	/**
	 * An empty third column, as for 001 and 002, reaches the method as null, since JUnit reads an
	 * unquoted empty CSV value that way; the loop below then checks no files.
	 */
	@ParameterizedTest
	@CsvSource({
		"001_mypvp, mypvp.change.on mypvp.change.off mypvp.gui,",
		"002_mypvp, mypvp.change.on mypvp.change.off mypvp.state,",
		"003_mypvp, mypvp.change.on mypvp.change.off mypvp.gui mypvp.rg.create mypvp.rg.delete mypvp.rg.list mypvp.wand, players.yml regions.yml",
		"004_mypvp, mypvp.change.on mypvp.change.off mypvp.gui mypvp.rg.create mypvp.rg.delete mypvp.rg.list mypvp.wand mypvp.open.wand, players.yml regions.yml config.yml"})
	void enableAddsPermissionsAndFilesAndDisableRemovesPermissions(String module, String nodes, String files) throws Exception {
		start(module);
		PluginManager plugins = Bukkit.getPluginManager();
		assertTrue(run.server.plugin.isEnabled());
		// Compared as sets, so registration order is free but an extra or missing node fails.
		assertEquals(Set.of(nodes.split(" ")), plugins.getPermissions().stream().map(Permission::getName).collect(Collectors.toSet()));
		for (String file : files == null ? new String[0] : files.split(" ")) {
			assertTrue(run.file(file).isFile(), file);
		}
		run.act("stop");
		assertFalse(run.server.plugin.isEnabled());
		assertTrue(plugins.getPermissions().isEmpty());
	}

	@ParameterizedTest
	@ValueSource(strings = {"001_mypvp", "002_mypvp", "003_mypvp", "004_mypvp"})
	void hitBetweenPlayersLandsOnlyWhenBothHavePvpOn(String module) throws Exception {
		start(module);
		// With both flags unset, both checks speak: attacker and target are each told once about
		// the attacker's state and once about the target's, and the hit is cancelled.
		assertEquals(List.of(
				"[alice] Vous ne pouvez pas attaquer bob car votre PVP est inactif !",
				"[bob] alice a essayer de vous attaquez alors que son PVP est inactif !",
				"[bob] alice a essayer de vous attaquez alors que votre PVP est inactif !",
				"[alice] Vous ne pouvez pas attaquer bob car son PVP est inactif !",
				"hit cancelled"), run.act("alice hit bob"));
		// With alice on, only the pair of messages about bob's own state remains.
		run.pvpOn("alice");
		assertEquals(List.of(
				"[bob] alice a essayer de vous attaquez alors que votre PVP est inactif !",
				"[alice] Vous ne pouvez pas attaquer bob car son PVP est inactif !",
				"hit cancelled"), run.act("alice hit bob"));
		assertEquals(List.of(
				"[bob] Vous ne pouvez pas attaquer alice car votre PVP est inactif !",
				"[alice] bob a essayer de vous attaquez alors que son PVP est inactif !",
				"hit cancelled"), run.act("bob hit alice"));
		// An arrow is a hit by the player who shot it, but not when it hits that player.
		Arrow arrow = entity(Arrow.class, EntityType.ARROW);
		// An arrow shot by alice into bob counts as alice's hit and is cancelled, since bob is
		// still off; shot by bob into himself, it is left alone.
		Mockito.when(arrow.getShooter()).thenReturn(run.server.player("alice"));
		assertTrue(hurt(arrow, "bob", false));
		Mockito.when(arrow.getShooter()).thenReturn(run.server.player("bob"));
		assertFalse(hurt(arrow, "bob", false));
		run.pvpOn("bob");
		assertEquals(List.of("hit lands"), run.act("alice hit bob"));

		// A hit that another listener cancelled stays cancelled; other damage is never cancelled here.
		assertTrue(hurt(run.server.player("alice"), "bob", true));
		// Damage from a zombie keeps whatever cancelled state it arrived with, and being hit this
		// way never gives carol a stored flag.
		Entity zombie = entity(Entity.class, EntityType.ZOMBIE);
		assertTrue(hurt(zombie, "carol", true));
		assertFalse(hurt(zombie, "carol", false));
		assertNull(run.flag("carol"));
	}

	static <T extends Entity> T entity(Class<T> type, EntityType kind) {
		T entity = Mockito.mock(type, Mockito.withSettings().mockMaker(MockMakers.SUBCLASS));
		Mockito.when(entity.getType()).thenReturn(kind);
		return entity;
	}

	/** Whether the hit is cancelled once the plugin has seen it. */
	boolean hurt(Entity damager, String target, boolean cancelled) {
		// The cancelled state is set before every listener sees the hit, so the result shows
		// whether the plugin changed it: passing true and getting true means it was kept.
		EntityDamageByEntityEvent hit = new EntityDamageByEntityEvent(damager, run.server.player(target), DamageCause.ENTITY_ATTACK, 1.0);
		hit.setCancelled(cancelled);
		Bukkit.getPluginManager().callEvent(hit);
		return hit.isCancelled();
	}

	@ParameterizedTest
	@ValueSource(strings = {"001_mypvp", "002_mypvp", "003_mypvp", "004_mypvp"})
	void flightIsStoppedWithPvpOnInSurvivalOrAdventure(String module) throws Exception {
		start(module);
		assertEquals(List.of("[bob] flying true"), run.act("bob fly"));
		run.pvpOn("alice");
		// The take-off is cancelled, so she never flies.
		List<String> landed = List.of("[alice] Vous ne pouvez pas voler car votre PVP est actif !");
		assertEquals(landed, run.act("alice fly"));
		assertEquals(landed, run.act("alice gamemode adventure", "alice fly"));
		assertEquals(List.of("[alice] flying true"), run.act("alice gamemode creative", "alice fly"));
	}

	@ParameterizedTest
	@ValueSource(strings = {"001_mypvp", "003_mypvp", "004_mypvp"})
	void selectorClicksSetTheFlagAndAreAllCancelled(String module) throws Exception {
		start(module);
		// 004 moved the selector to /mypvp open; the other versions open it with /mypvp alone.
		String open = module.equals("004_mypvp") ? " /mypvp open" : " /mypvp";
		// 001 has no regions; 003 and 004 open the selector only inside one, and this square spans
		// the origin where players start.
		if (!module.equals("001_mypvp")) {
			run.region("spawn", -1, -1, 1, 1);
		}
		run.act("alice op", "alice" + open);
		// Slot 0 holds no button: the click is cancelled and nothing else happens.
		assertEquals(List.of("click cancelled"), run.act("alice click 0"));
		// Slot 2 turns PVP on: the selector closes, the new state is told and a note plays.
		assertEquals(List.of("[alice] closes the inventory", "[alice] Votre PVP est actuellement ACTIF !", "[alice] hears PIANO A",
				"click cancelled"), run.act("alice click 2"));
		assertEquals(true, run.flag("alice"));
		run.act("alice" + open);
		assertEquals(List.of("[alice] closes the inventory", "[alice] Votre PVP est actuellement INACTIF !", "[alice] hears PIANO A",
				"click cancelled"), run.act("alice click 6"));
		assertEquals(false, run.flag("alice"));
		run.act("alice" + open);
		// Slot 4 only shows the state; the click closes the selector and leaves the flag as it
		// was.
		assertEquals(List.of("[alice] closes the inventory", "click cancelled"), run.act("alice click 4"));
		assertEquals(false, run.flag("alice"));
		// So does an unnamed item of her own inventory (raw slot 36 is her hotbar's first).
		run.server.player("alice").getInventory().setItem(0, new ItemStack(Material.STICK));
		run.act("alice" + open);
		assertEquals(List.of("[alice] closes the inventory", "click cancelled"), run.act("alice click 36"));

		// bob may open the selector with the "off" node alone, but not turn his PVP on with it.
		assertTrue(run.act("bob perm mypvp.change.off", "bob" + open).get(0).startsWith("[bob] opens"));
		// Slot 2 needs the on node: bob is refused and no flag is stored for him.
		assertEquals(List.of("[bob] Vous n'avez pas la permission pour executer cette action !", "click cancelled"), run.act("bob click 2"));
		assertNull(run.flag("bob"));
		run.act("bob click 6");
		// Clicking slot 6 closed his selector, so the next click falls in his own inventory view,
		// which the plugin leaves alone.
		assertEquals(false, run.flag("bob"));
		// Clicks in any other inventory are left alone.
		assertEquals(List.of("click lands"), run.act("bob click 1"));
	}
}
