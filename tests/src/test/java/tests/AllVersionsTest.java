package tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.PluginManager;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.ValueSource;
import org.mockito.MockMakers;
import org.mockito.Mockito;

/** The jobs that all four versions share, each run against every version's jar. */
class AllVersionsTest extends Runs {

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
		assertEquals(List.of(
				"[alice] Vous ne pouvez pas attaquer bob car votre PVP est inactif !",
				"[bob] alice a essayer de vous attaquez alors que son PVP est inactif !",
				"[bob] alice a essayer de vous attaquez alors que votre PVP est inactif !",
				"[alice] Vous ne pouvez pas attaquer bob car son PVP est inactif !",
				"hit cancelled"), run.act("alice hit bob"));
		run.pvpOn("alice");
		assertEquals(List.of(
				"[bob] alice a essayer de vous attaquez alors que votre PVP est inactif !",
				"[alice] Vous ne pouvez pas attaquer bob car son PVP est inactif !",
				"hit cancelled"), run.act("alice hit bob"));
		assertEquals(List.of(
				"[bob] Vous ne pouvez pas attaquer alice car votre PVP est inactif !",
				"[alice] bob a essayer de vous attaquez alors que son PVP est inactif !",
				"hit cancelled"), run.act("bob hit alice"));
		run.pvpOn("bob");
		assertEquals(List.of("hit lands"), run.act("alice hit bob"));

		// Damage that is not player against player is never cancelled, even if another listener did.
		Entity zombie = Mockito.mock(Entity.class, Mockito.withSettings().mockMaker(MockMakers.SUBCLASS));
		Mockito.when(zombie.getType()).thenReturn(EntityType.ZOMBIE);
		EntityDamageByEntityEvent bite = new EntityDamageByEntityEvent(zombie, run.server.player("carol"), DamageCause.ENTITY_ATTACK, 1.0);
		bite.setCancelled(true);
		Bukkit.getPluginManager().callEvent(bite);
		assertFalse(bite.isCancelled());
		assertNull(run.flag("carol"));
	}

	@ParameterizedTest
	@ValueSource(strings = {"001_mypvp", "002_mypvp", "003_mypvp", "004_mypvp"})
	void flightIsStoppedWithPvpOnInSurvivalOrAdventure(String module) throws Exception {
		start(module);
		assertEquals(List.of("[bob] flying true"), run.act("bob fly"));
		run.pvpOn("alice");
		List<String> landed = List.of("[alice] flying true", "[alice] flying false", "[alice] Vous ne pouvez pas voler car votre PVP est actif !");
		assertEquals(landed, run.act("alice fly"));
		assertEquals(landed, run.act("alice gamemode adventure", "alice fly"));
		assertEquals(List.of("[alice] flying true"), run.act("alice gamemode creative", "alice fly"));
	}

	@ParameterizedTest
	@ValueSource(strings = {"001_mypvp", "003_mypvp", "004_mypvp"})
	void selectorClicksSetTheFlagAndAreAllCancelled(String module) throws Exception {
		start(module);
		String open = module.equals("004_mypvp") ? " /mypvp open" : " /mypvp";
		if (!module.equals("001_mypvp")) {
			run.region("spawn", -1, -1, 1, 1);
		}
		run.act("alice op", "alice" + open);
		assertEquals(List.of("click cancelled"), run.act("alice click 0"));
		assertEquals(List.of("[alice] closes the inventory", "[alice] Votre PVP est actuellement ACTIF !", "[alice] hears PIANO A",
				"click cancelled"), run.act("alice click 2"));
		assertEquals(true, run.flag("alice"));
		run.act("alice" + open);
		assertEquals(List.of("[alice] closes the inventory", "[alice] Votre PVP est actuellement INACTIF !", "[alice] hears PIANO A",
				"click cancelled"), run.act("alice click 6"));
		assertEquals(false, run.flag("alice"));
		run.act("alice" + open);
		assertEquals(List.of("[alice] closes the inventory", "click cancelled"), run.act("alice click 4"));
		assertEquals(false, run.flag("alice"));

		// bob may open the selector with the "off" node alone, but not turn his PVP on with it.
		assertTrue(run.act("bob perm mypvp.change.off", "bob" + open).get(0).startsWith("[bob] opens"));
		assertEquals(List.of("[bob] Vous n'avez pas la permission pour executer cette action !", "click cancelled"), run.act("bob click 2"));
		assertNull(run.flag("bob"));
		run.act("bob click 6");
		assertEquals(false, run.flag("bob"));
		// Clicks in any other inventory are left alone.
		assertEquals(List.of("click lands"), run.act("bob click 1"));
	}
}
