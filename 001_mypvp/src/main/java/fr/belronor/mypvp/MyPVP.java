/*
 * Lets each player opt in to or out of player-versus-player combat, stored as a boolean under
 * "players.<name>" in the plugin config. The /mypvp command with on or off, or the nine-slot menu
 * opened by the bare command, writes that flag and saves the config. The damage handler reads both
 * players' flags and cancels a hit unless both are true. The flight handler stops survival or
 * adventure players whose flag is on from starting to fly. Permission nodes come from Permissions;
 * they are added on enable and removed on disable.
 */
package fr.belronor.mypvp;

import java.util.ArrayList;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Instrument;
import org.bukkit.Material;
import org.bukkit.Note;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerToggleFlightEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class MyPVP extends JavaPlugin implements Listener {
	
	public Logger log = Logger.getLogger("Minecraft");
	
	/**
	 * Replaced with a newly built menu each time openGUI runs; only that call uses it.
	 */
	private Inventory inv;
	
	@Override
	public void onEnable(){
		PluginManager pm = this.getServer().getPluginManager();
		
		// Registering the plugin as its own listener routes damage, flight and click events to the
		// handlers below.
		pm.registerEvents(this, this);
		
		log.info("[MyPVP] Le plugin a bien ete demarre !");
		
		pm.addPermission(new Permissions().canMyPvpOff);
		pm.addPermission(new Permissions().canMyPvpOn);
		pm.addPermission(new Permissions().canOpenGUI);
	}
	
	@Override
	public void onDisable(){
		// Writes the in-memory flags to disk, including the default false entries the damage
		// handler adds, since that handler never saves.
		this.saveConfig();
		
		log.info("[MyPVP] Le plugin a bien ete arreter !");
		
		this.getServer().getPluginManager().removePermission(new Permissions().canMyPvpOff);
		this.getServer().getPluginManager().removePermission(new Permissions().canMyPvpOn);
		this.getServer().getPluginManager().removePermission(new Permissions().canOpenGUI);
	}
	
	@Override
	public boolean onCommand(CommandSender sender, Command cmd,
			String label, String[] args) {
		// The typed alias is matched case-insensitively; any other label returns false, so Bukkit
		// treats the command as unhandled.
		if(label.equalsIgnoreCase("mypvp")){
			if(sender instanceof Player){
				Player player = (Player) sender;
				
				if(args.length == 0){
					// Ops always pass. Since && binds tighter than ||, anyone else needs both the
					// gui and on nodes, or the off node alone.
					if(player.isOp() || (player.hasPermission(new Permissions().canOpenGUI) && player.hasPermission(new Permissions().canMyPvpOn)) || player.hasPermission(new Permissions().canMyPvpOff)){
						openGUI(player);
					} else {
						player.sendMessage("§cVous n'avez pas la permission pour executer cette commande !§r");
					}
				} else if(args.length == 1){
					if(args[0].equalsIgnoreCase("on")){
						if(player.isOp() || player.hasPermission(new Permissions().canMyPvpOn)){
							// Flags are keyed by player name, e.g. players.Steve, and saved at
							// once so the change is on disk straight away.
							this.getConfig().set("players." + player.getName(), true);
							this.saveConfig();
							player.sendMessage("§aVotre PVP est maintenant§r §bACTIF§r §a!§r");
							// Turning PVP on grounds a flying player outside creative; onPlayerFly
							// then stops them taking off again in survival or adventure.
							if(player.getGameMode() != GameMode.CREATIVE){
								player.setFlying(false);
							}
						} else {
							player.sendMessage("§cVous n'avez pas la permission pour executer cette commande !§r");
						}
					} else if(args[0].equalsIgnoreCase("off")){
						if(player.isOp() || player.hasPermission(new Permissions().canMyPvpOff)){
							this.getConfig().set("players." + player.getName(), false);
							this.saveConfig();
							player.sendMessage("§aVotre PVP est maintenant§r §bINACTIF§r §a!§r");
						} else {
							player.sendMessage("§cVous n'avez pas la permission pour executer cette commande !§r");
						}
					} else {
						player.sendMessage("§cSyntaxe incorrecte !§r");
						player.sendMessage("§cUsage : /mypvp [on | off]§r");
					}
				} else if(args.length >= 2){
					player.sendMessage("§cSyntaxe incorrecte !§r");
					player.sendMessage("§cUsage : /mypvp [on | off]§r");
				}
			} else {
				sender.sendMessage("Commande seulement executabel depuis un joueur !");
			}
			// The command was handled, so Bukkit shows no usage text after it.
			return true;
		}
		return false;
	}
	
	// A hit that another listener cancelled stays cancelled.
	@EventHandler(ignoreCancelled = true)
	public void onDamageByPlayer(EntityDamageByEntityEvent edbee){
		// A projectile shot by another player counts as a hit by that player.
		Entity damager = edbee.getDamager();
		// Only a Player shooter replaces the damager, so a projectile from a mob or block stays
		// the damager and the hit is not player against player. An arrow a player shoots into
		// themself also stays the projectile.
		if(damager instanceof Projectile && ((Projectile) damager).getShooter() instanceof Player && ((Projectile) damager).getShooter() != edbee.getEntity())
			damager = (Player) ((Projectile) damager).getShooter();
		EntityType attaquantE = damager.getType();
		EntityType cibleE = edbee.getEntityType();
		
		boolean isCancel = false;
		if(attaquantE == EntityType.PLAYER && cibleE == EntityType.PLAYER){
			Player attaquant = (Player) damager;
			Player cible = (Player) edbee.getEntity();
			
			// A player with no entry gets a false flag in memory, so PVP starts off until they opt
			// in.
			if(!this.getConfig().isSet("players." + attaquant.getName()))
				this.getConfig().set("players." + attaquant.getName(), false);
				
			if(!this.getConfig().isSet("players." + cible.getName()))
				this.getConfig().set("players." + cible.getName(), false);
			
			// Both checks always run. If both flags are false, each player gets two messages, but
			// the hit is still cancelled just once.
			if(!this.getConfig().getBoolean("players." + attaquant.getName())){
				isCancel = true;
				attaquant.sendMessage("§cVous ne pouvez pas attaquer " + cible.getName() + " car votre PVP est inactif !§r");
				cible.sendMessage("§c" + attaquant.getName() + " a essayer de vous attaquez alors que son PVP est inactif !§r");
			}
			if(!this.getConfig().getBoolean("players." + cible.getName())){
				isCancel = true;
				cible.sendMessage("§c" + attaquant.getName() + " a essayer de vous attaquez alors que votre PVP est inactif !§r");
				attaquant.sendMessage("§cVous ne pouvez pas attaquer " + cible.getName() + " car son PVP est inactif !§r");
			}
						
			// With both flags true, isCancel stays false and the hit goes through.
			edbee.setCancelled(isCancel);
		} else {
			// Any damage that is not player against player is marked not cancelled; a cancel set by
			// another listener never reaches this handler.
			edbee.setCancelled(false);
		}
	}
	
	@EventHandler
	public void onPlayerFly(PlayerToggleFlightEvent ptfe){
		Player player = ptfe.getPlayer();
		// Only the start of flight is checked, and creative and spectator players are exempt. A
		// player with no flag reads as false and may fly.
		if(ptfe.isFlying() && this.getConfig().getBoolean("players." + player.getName()) && (player.getGameMode() == GameMode.ADVENTURE || player.getGameMode() == GameMode.SURVIVAL)){
			ptfe.setCancelled(true);
			player.setFlying(false);
			player.sendMessage("§cVous ne pouvez pas voler car votre PVP est actif !§r");
		}
	}
	
	@EventHandler
	public void onInventoryClick(InventoryClickEvent ice){
		// The menu is recognised by its title with colour codes stripped, so the leading spaces
		// here must match the title openGUI sets.
		if(!ChatColor.stripColor(ice.getInventory().getName()).equalsIgnoreCase("         MyPVP Selector")) return;
		Player player = (Player) ice.getWhoClicked();
		// The click is cancelled before the item checks, so nothing can be moved in or out of the
		// menu, even through an empty slot.
		ice.setCancelled(true);
		if(ice.getCurrentItem() == null) return;
		if(ice.getCurrentItem().getType() == Material.AIR) return;
		
		// Buttons are told apart by display name without colour, so these cases must match the
		// names set in openGUI; any other item, such as the status item or an unnamed one, just
		// closes the menu.
		switch(ChatColor.stripColor(String.valueOf(ice.getCurrentItem().getItemMeta().getDisplayName()))){
		case "Active ton PVP !":
			// On refusal the menu stays open, and the flag and config are left untouched.
			if(player.hasPermission(new Permissions().canMyPvpOn) || player.isOp()){
				this.getConfig().set("players." + player.getName(), true);
				this.saveConfig();
				player.closeInventory();
				player.sendMessage("§aVotre PVP est actuellement§r §bACTIF§r §e!§r");
				player.playNote(player.getLocation(), Instrument.PIANO, Note.natural(1, Note.Tone.A));
			} else {
				player.sendMessage("§cVous n'avez pas la permission pour executer cette action !§r");
				return;
			}
			return;
		// The accented é must match openGUI's display name character for character, because the
		// comparison is plain string equality.
		case "Désactive ton PVP !":
			if(player.hasPermission(new Permissions().canMyPvpOff) || player.isOp()){
				this.getConfig().set("players." + player.getName(), false);
				this.saveConfig();
				player.closeInventory();
				player.sendMessage("§aVotre PVP est actuellement§r §bINACTIF§r §e!§r");
				player.playNote(player.getLocation(), Instrument.PIANO, Note.natural(1, Note.Tone.A));
			} else {
				player.sendMessage("§cVous n'avez pas la permission pour executer cette action !§r");
				return;
			}
			return;
		default:
			player.closeInventory();
			return;
		}
	}
	
	/**
	 * Builds a new nine-slot menu from the player's stored flag: the on button in slot 2, the off
	 * button in slot 6, and a status item between them in slot 4.
	 */
	private void openGUI(Player player){
		boolean playerStatBoolean = false;
		// An unset flag reads as false, so a player who never chose sees the inactive status.
		if(this.getConfig().getBoolean("players." + player.getName())){
			playerStatBoolean = true;
		} else {
			playerStatBoolean = false;
		}
		inv = Bukkit.createInventory(null, 9, "         §lMyPVP Selector§r");
		
		ArrayList<String> enableLores = new ArrayList<>();
		enableLores.add("§r§a- Tu pouras taper les autres joueurs !§r");
		enableLores.add("§r§a- Tu pouras te faire taper par d'autres joueurs !§r");
		// The enable button and the active status use the same material id with data value 10. The
		// disable button and the inactive status use data value 1, so each status item looks like
		// its matching button.
		ItemStack enable = new ItemStack(Material.getMaterial(351), 1, (short) 10);
		ItemMeta enableMeta = enable.getItemMeta();
			enableMeta.setDisplayName("§a§lActive ton PVP !§r");
			enableMeta.setLore(enableLores);
		enable.setItemMeta(enableMeta);
		
		ArrayList<String> disableLores = new ArrayList<>();
		disableLores.add("§r§c- Il te sera impossible de taper d'autres joueurs !§r");
		disableLores.add("§r§c- Tu ne pouras pas te faire taper par d'autre joueurs !§r");
		ItemStack disable = new ItemStack(Material.getMaterial(351), 1, (short) 1);
		ItemMeta disableMeta = disable.getItemMeta();
			disableMeta.setDisplayName("§c§lDésactive ton PVP !§r");
			disableMeta.setLore(disableLores);
		disable.setItemMeta(disableMeta);

		ItemStack stat;
		if(playerStatBoolean){
			ArrayList<String> statLores = new ArrayList<>();
			statLores.add("§r§a- Tu peux taper les autres joueurs !§r");
			statLores.add("§r§a- Tu peux te faire taper par d'autres joueurs !§r");
			stat = new ItemStack(Material.getMaterial(351), 1, (short) 10);
			ItemMeta statMeta = stat.getItemMeta();
				statMeta.setDisplayName("§a§lTon PVP est actuellement actif !§r");
				statMeta.setLore(statLores);
			stat.setItemMeta(statMeta);
		} else {
			ArrayList<String> statLores = new ArrayList<>();
			statLores.add("§r§c- Tu ne peux pas taper les autres joueurs !§r");
			statLores.add("§r§c- Tu ne peux pas te faire taper par d'autres joueurs !§r");
			stat = new ItemStack(Material.getMaterial(351), 1, (short) 1);
			ItemMeta statMeta = stat.getItemMeta();
				statMeta.setDisplayName("§c§lTon PVP est actuellement inactif !§r");
				statMeta.setLore(statLores);
			stat.setItemMeta(statMeta);
		}
		
		inv.setItem(2, enable);
		inv.setItem(6, disable);
		inv.setItem(4, stat);
		
		// onInventoryClick recognises later clicks in this menu by the title given above.
		player.openInventory(inv);
	}

}
