/*
 * Lets each player switch their own player-versus-player combat on or off from a nine-slot chest
 * menu, but only while standing inside a region marked out on the map. Regions are drawn with a
 * named dye wand: left and right clicks on blocks fill two corner fields, and /mypvp rg create
 * writes them to regions.yml under keys 0, 1, 2 and so on, with a running "number" count. Each
 * player's flag is a boolean under their name in players.yml, and every handler loads that file
 * from disk rather than holding a copy. As a result, the command, the menu click, the damage check
 * and the flight check all see the last saved value. The corner fields are shared by all players,
 * so a selection belongs to whoever clicked last.
 */
package fr.belronor.mypvp;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Instrument;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Note;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerToggleFlightEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class MyPVP extends JavaPlugin implements Listener {
	
	/**
	 * java.util.logging hands back the same logger for the same name, so every message here goes
	 * to the "Minecraft" logger.
	 */
	public Logger log = Logger.getLogger("Minecraft");
	
	/**
	 * Replaced on every openGUI call; the click handler finds the menu by its title, not by this
	 * reference.
	 */
	Inventory inv;
	/**
	 * Each becomes true when its corner is clicked with the wand; create needs both and then
	 * resets both to false.
	 */
	boolean b1Set, b2Set;
	
	/**
	 * Only the block X and Z of these corners are stored; the region's world comes from the player
	 * running create.
	 */
	Location b1, b2;
	
	@Override
	public void onEnable(){
		
		//On initialise les listener.
		PluginManager pm = this.getServer().getPluginManager();
		// Without this registration, none of the @EventHandler methods below would receive events.
		pm.registerEvents(this, this);
		
		//On charge les fichier de config ou on les crée.
		loadConfigFiles();

		//On envoi un message dans la console.
		log.info("[MyPVP] Le plugin a bien ete demarre !");
		log.info("[MyPVP] Le plugin est en version "+this.getDescription().getVersion());
		
		// Registered after the listeners and the data files are set up; onDisable removes the same
		// seven permissions.
		pm.addPermission(new Permissions().canMyPvpOff);
		pm.addPermission(new Permissions().canMyPvpOn);
		pm.addPermission(new Permissions().canOpenGUI);
		pm.addPermission(new Permissions().canCreateRg);
		pm.addPermission(new Permissions().canDeleteRg);
		pm.addPermission(new Permissions().canGiveWand);
		pm.addPermission(new Permissions().canListRg);
		
	} 

	@Override
	public void onDisable(){
		// Each file is read and then written straight back with the same contents, since every
		// handler loads its own copy instead of keeping one in memory.
		File filePlayers = new File(this.getDataFolder(), "players.yml");
		File fileRegions = new File(this.getDataFolder(), "regions.yml");
		
		FileConfiguration fileConfigRegions = YamlConfiguration.loadConfiguration(fileRegions);
		FileConfiguration fileConfigPlayers = YamlConfiguration.loadConfiguration(filePlayers);
		
		try {
			fileConfigPlayers.save(filePlayers);
		} catch (IOException e){
			e.printStackTrace();
		}
		try {
			fileConfigRegions.save(fileRegions);
		} catch (IOException e){
			e.printStackTrace();
		}

		log.info("[MyPVP] Le plugin a bien ete arreter !");
		
		this.getServer().getPluginManager().removePermission(new Permissions().canMyPvpOff);
		this.getServer().getPluginManager().removePermission(new Permissions().canMyPvpOn);
		this.getServer().getPluginManager().removePermission(new Permissions().canOpenGUI);
		this.getServer().getPluginManager().removePermission(new Permissions().canListRg);
		this.getServer().getPluginManager().removePermission(new Permissions().canCreateRg);
		this.getServer().getPluginManager().removePermission(new Permissions().canDeleteRg);
		this.getServer().getPluginManager().removePermission(new Permissions().canGiveWand);
		
	}
	
	//Déclaration des commandes.
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		// The label is what the player typed, so any label other than "mypvp" falls through to
		// return false.
		if(label.equalsIgnoreCase("mypvp")) {
			if(sender instanceof Player) {
				Player player = (Player) sender;
				// Four arguments get a usage message. Five or more get only Bukkit's usage text.
				if(args.length == 4) {
					//SYNTAXE:
					player.sendMessage("§cSyntaxe incorrecte !§r");
					player.sendMessage("§cUsage : /mypvp [wand | rg] [create | delete] [name(rg)]§r");
				} else if(args.length == 3) {
					if(args[0].equalsIgnoreCase("rg")) {
						if(args[1].equalsIgnoreCase("create")) {
							if((player.isOp()) || (player.hasPermission(new Permissions().canCreateRg))) {
								// Both corners must be set since the last create, or nothing is
								// written.
								if(b1Set && b2Set) {
									File fileRegions = new File(this.getDataFolder(), "regions.yml");
									FileConfiguration fileConfigRegions = YamlConfiguration.loadConfiguration(fileRegions);
									
									int number;
									try {
										// getInt yields 0 when "number" is missing, so the first
										// region in a fresh file goes under key 0.
										number = fileConfigRegions.getInt("number");
									} catch (Exception e){
										number = 0;
									}

									// Example: with number at 2, values go under 2.name, 2.world,
									// 2.first.x and so on, and number then becomes 3.
									fileConfigRegions.set(Integer.toString(number) + ".name", args[2]);
									// Uses the world of the player who runs the command, which
									// need not be the world where the corners were clicked.
									fileConfigRegions.set(Integer.toString(number) + ".world", player.getWorld().getName());
									fileConfigRegions.set(Integer.toString(number) + "." + "first" + ".x", b1.getBlockX());
									fileConfigRegions.set(Integer.toString(number) + "." + "first" + ".z", b1.getBlockZ());
									fileConfigRegions.set(Integer.toString(number) + "." + "second" + ".x", b2.getBlockX());
									fileConfigRegions.set(Integer.toString(number) + "." + "second" + ".z", b2.getBlockZ());
									
									number = number + 1;
									fileConfigRegions.set("number", number);
									
									// Clearing the corners means the next region needs two new
									// wand clicks.
									b1Set = false;
									b2Set = false;
									b1 = null;
									b2 = null;
									
									try {
										fileConfigRegions.save(fileRegions);
									} catch (IOException e){
										e.printStackTrace();
									}
									
									player.sendMessage("§6Fin de la création de la région§r §2" + args[2] + "§r §6!§r");
									player.playNote(player.getLocation(), Instrument.PIANO, Note.natural(1, Note.Tone.A));
								} else {
									player.sendMessage("§6Tous les blocs n'ont pas été selectionnés !§r");
								}
							} else {
								player.sendMessage("§cVous n'avez pas la permission pour executer cette commande !§r");
							}
						} else if(args[1].equalsIgnoreCase("delete")) {
							if((player.isOp()) || (player.hasPermission(new Permissions().canDeleteRg))) {
								File fileRegions = new File(this.getDataFolder(), "regions.yml");
								FileConfiguration fileConfigRegions = YamlConfiguration.loadConfiguration(fileRegions);
								
								// rgDeleted marks that the first match has been removed; shifting
								// turns on one pass later, so only regions above the match move
								// down.
								boolean rgDeleted = false, shifting = false;
								int i, numberOfRegions;
								
								try {
									numberOfRegions = fileConfigRegions.getInt("number");
								} catch (Exception e){
									numberOfRegions = 0;
								}
								
								String nameOfRgDeleted = null, deleteName = args[2], nameOfRegion = null;
								// The bound is read before the deletion lowers "number", so the
								// loop still reaches the last original key.
								for(i = 0; i < numberOfRegions; i++) {
									nameOfRegion = fileConfigRegions.getString(i + ".name");
									// A key with no name reads as null, and equalsIgnoreCase(null)
									// is false, so a missing section never matches.
									if(!rgDeleted && deleteName.equalsIgnoreCase(nameOfRegion)) {
										// Removing the first matched section and lowering "number"
										// at once keeps the count equal to the number of sections
										// left; a later region of that name is only moved down.
										// Example: with three regions (0, 1, 2), deleting
										// "1" sets number to 2.
										fileConfigRegions.set(i + "", null);
										int newNumber = numberOfRegions - 1;
										fileConfigRegions.set("number", newNumber);
										nameOfRgDeleted = nameOfRegion;
										rgDeleted = true;
									}
									//Les régions suivantes sont décalées d'un cran vers le bas.
									if(rgDeleted && shifting) {
										// The section is read before its key is cleared, then put
										// under the key one lower, which the previous pass left
										// empty.
										ConfigurationSection fc = fileConfigRegions.getConfigurationSection(i + "");
										fileConfigRegions.set(i + "", null);
										fileConfigRegions.set((i-1) + "", fc);
									}
									if(rgDeleted) {
										shifting = true;
									}
								}
								
								if(rgDeleted) {
									player.sendMessage("§aLa région§r §b" + nameOfRgDeleted + "§r §aa bien été supprimé !§r");
								} else {
									player.sendMessage("§cLa région " + args[2] + " n'existe pas !§r");
								}
								
								// The file is saved even when no region matched.
								try {
									fileConfigRegions.save(fileRegions);
								} catch (IOException e){
									e.printStackTrace();
								}
								
								player.playNote(player.getLocation(), Instrument.PIANO, Note.natural(1, Note.Tone.A));
								
								// Returning here skips the permission message below, which is
								// reached only when the permission check fails.
								return true;
							}
							player.sendMessage("§cVous n'avez pas la permission pour executer cette commande !§r");
						} else {
							//SYNTAXE:
							player.sendMessage("§cSyntaxe incorrecte !§r");
							player.sendMessage("§cUsage : /mypvp [wand | rg] [create | delete | list (rg)] [name(rg)]§r");
						}
					} else {
						//SYNTAXE:
						player.sendMessage("§cSyntaxe incorrecte !§r");
						player.sendMessage("§cUsage : /mypvp [wand | rg] [create | delete | list (rg)] [name(rg)]§r");
					}
				} else if(args.length == 2) {
					// Only the second word is checked, so any first word followed by "list" lists
					// the regions.
					if(args[1].equalsIgnoreCase("list")) {
						if((player.isOp()) || (player.hasPermission(new Permissions().canListRg))) {
							
							File fileRegions = new File(this.getDataFolder(), "regions.yml");
							FileConfiguration fileConfigRegions = YamlConfiguration.loadConfiguration(fileRegions);
							
							int numberOfRegions, i;
							
							try {
								numberOfRegions = fileConfigRegions.getInt("number");
							} catch (Exception e){
								numberOfRegions = 0;
							}
							
							// Example: regions "a" and "b" give "§ba§r§a,§r §bb§r"; with no
							// regions an empty line is sent.
							String nameOfRegion = null, nameOfRegionList = "";
							for(i = 0; i < numberOfRegions; i++) {
								nameOfRegion = fileConfigRegions.getString(i + ".name");
								if(nameOfRegionList.isEmpty()) {
									nameOfRegionList = ("§b" + nameOfRegion + "§r");
								} else {
									nameOfRegionList = nameOfRegionList + "§a," + "§r §b" + nameOfRegion + "§r";
								}
								
							}
							
							player.sendMessage("§aListe des région MyPVP : §r");
							player.sendMessage(nameOfRegionList);
							
							return true;
						}
						player.sendMessage("§cVous n'avez pas la permission pour executer cette commande !§r");
					} else {
						//SYNTAXE:
						player.sendMessage("§cSyntaxe incorrecte !§r");
						player.sendMessage("§cUsage : /mypvp [wand | rg] [create | delete | list (rg)] [name(rg)]§r");
					}
				} else if(args.length == 1) {
					if(args[0].equalsIgnoreCase("wand")) {
						if((player.isOp()) || (player.hasPermission(new Permissions().canGiveWand))) {
							player.playNote(player.getLocation(), Instrument.PIANO, Note.natural(1, Note.Tone.A));
							ItemStack wand = new ItemStack(Material.getMaterial(351), 1, (short) 14);
							ItemMeta wandMeta = wand.getItemMeta();
							// The click handler compares against this name with colours removed,
							// so both texts must stay in step.
							wandMeta.setDisplayName("§6§lSelecteur MyPVP§r");
							wandMeta.addEnchant(Enchantment.ARROW_DAMAGE, 5, false);
							wand.setItemMeta(wandMeta);
							
							player.getInventory().addItem(wand);
						} else {
							player.sendMessage("§cVous n'avez pas la permission pour executer cette commande !§r");
						}
					} else {
						//SYNTAXE:
						player.sendMessage("§cSyntaxe incorrecte !§r");
						player.sendMessage("§cUsage : /mypvp [wand | rg] [create | delete | list (rg)] [name(rg)]§r");
					}
				} else if(args.length == 0) {
					// Operators pass, as do players holding both canOpenGUI and canMyPvpOn, or
					// players holding canMyPvpOff alone.
					if((player.isOp()) || ((player.hasPermission(new Permissions().canOpenGUI)) && (player.hasPermission(new Permissions().canMyPvpOn))) || (player.hasPermission(new Permissions().canMyPvpOff))) {
						// The menu opens only when the player's X and Z lie inside a stored region
						// of their world.
						if(isPlayerInRegion(player)) {
							openGUI(player);
						} else {
							player.sendMessage("§cVous ne pouvez pas changer votre pvp ici !§r");
						}
					} else {
						player.sendMessage("§cVous n'avez pas la permission pour executer cette commande !§r");
					}
				}
			} else {
				sender.sendMessage("Commande seulement executable depuis un joueur !");
			}
			// A handled command gets no usage text from Bukkit; five or more arguments get only that.
			return args.length <= 4;
		}
		// Returning false for other labels lets Bukkit show its usage text.
		return false;
	}
	
	// A hit that another listener cancelled stays cancelled.
	@EventHandler(ignoreCancelled = true) //Déclaration de l'evenement qui gere le pvp entre joueur.
	public void onDamageByPlayer(EntityDamageByEntityEvent edbee) {
		// Loaded fresh on every hit so that a flag just saved by the menu takes effect at once.
		File filePlayers = new File(this.getDataFolder(), "players.yml");
		FileConfiguration fileConfigPlayers = YamlConfiguration.loadConfiguration(filePlayers);
		
		// A projectile shot by another player counts as a hit by that player.
		Entity damager = edbee.getDamager();
		if((damager instanceof Projectile) && (((Projectile) damager).getShooter() instanceof Player) && (((Projectile) damager).getShooter() != edbee.getEntity())) {
			damager = (Player) ((Projectile) damager).getShooter();
		}
		// A player's own projectile stays the damager, so its type is not PLAYER and the hit goes
		// to the uncancel branch below.
		EntityType attaquantE = damager.getType();
		EntityType cibleE = edbee.getEntityType();
		boolean isCancel = false;
		
		if((attaquantE == EntityType.PLAYER) && (cibleE == EntityType.PLAYER)) {
			Player attaquant = (Player) damager;
			Player cible = (Player) edbee.getEntity();
			
			// These defaults are set only in this loaded copy and never saved; a name with no
			// entry reads as false either way.
			if(!fileConfigPlayers.isSet(attaquant.getName())) {
				fileConfigPlayers.set(attaquant.getName(), false);
			} if(!fileConfigPlayers.isSet(cible.getName())) {
				fileConfigPlayers.set(cible.getName(), false);
			}
			
			// The attacker check and the target check run separately, so when both flags are off,
			// both players get both messages.
			if(!fileConfigPlayers.getBoolean(attaquant.getName())){
				isCancel = true;
				attaquant.sendMessage("§cVous ne pouvez pas attaquer " + cible.getName() + " car votre PVP est inactif !§r");
				cible.sendMessage("§c" + attaquant.getName() + " a essayer de vous attaquez alors que son PVP est inactif !§r");
			}
			
			if(!fileConfigPlayers.getBoolean(cible.getName())) {
				isCancel = true;
				cible.sendMessage("§c" + attaquant.getName() + " a essayer de vous attaquez alors que votre PVP est inactif !§r");
				attaquant.sendMessage("§cVous ne pouvez pas attaquer " + cible.getName() + " car son PVP est inactif !§r");
			}
			
			// With ignoreCancelled the event arrives uncancelled, so passing false leaves the hit
			// as it was.
			edbee.setCancelled(isCancel);
		} else {
			// Any hit that is not player on player is explicitly let through.
			edbee.setCancelled(false);
		}
		
	}
	
	@EventHandler
	public void onPlayerFly(PlayerToggleFlightEvent ptfe) {
		File filePlayers = new File(this.getDataFolder(), "players.yml");
		FileConfiguration fileConfigPlayers = YamlConfiguration.loadConfiguration(filePlayers);
		
		Player player = ptfe.getPlayer();
		// Only the switch into flight is checked; landing is never blocked.
		if(ptfe.isFlying()) {
			// A player with no entry reads as false here, so flight is allowed for them.
			if(fileConfigPlayers.getBoolean(player.getName())) {
				// Creative and spectator players may still fly with PVP on.
				if((player.getGameMode() == GameMode.ADVENTURE) || (player.getGameMode() == GameMode.SURVIVAL)) {
					// Cancelled, or the server would set flight after this handler.
					ptfe.setCancelled(true);
					player.setFlying(false);
					player.sendMessage("§cVous ne pouvez pas voler car votre PVP est actif !§r");
				}
			}
		}
		
	}
	
	@EventHandler
	public void onInventoryClick(InventoryClickEvent ice) {
		File filePlayers = new File(this.getDataFolder(), "players.yml");
		FileConfiguration fileConfigPlayers = YamlConfiguration.loadConfiguration(filePlayers);
		
		// The stripped title, leading spaces included, must equal the title openGUI gives, with
		// its colour codes removed.
		if(ChatColor.stripColor(ice.getInventory().getName()).equalsIgnoreCase("         MyPVP Selector")) {
			Player player = (Player) ice.getWhoClicked();
			// Cancelled before anything else so that no item can be taken from the menu, even on a
			// click that ends early.
			ice.setCancelled(true);
			// Clicks on empty slots leave the menu open.
			if((ice.getCurrentItem() == null) || (ice.getCurrentItem().getType() == Material.AIR)) {
				return;
			}
			
			// The cases must match the display names set in openGUI once colours are removed. Any
			// other item, such as the status item or an unnamed one, just closes the inventory.
			switch(ChatColor.stripColor(String.valueOf(ice.getCurrentItem().getItemMeta().getDisplayName()))) {
			case "Active ton PVP !":
				if((player.hasPermission(new Permissions().canMyPvpOn)) || (player.isOp())) {
					// Saved at once, since the damage and flight handlers read the file on every
					// event.
					fileConfigPlayers.set(player.getName(), true);
					
					try {
						fileConfigPlayers.save(filePlayers);
					} catch (IOException e1){
						e1.printStackTrace();
					}
					
					player.closeInventory();
					player.sendMessage("§aVotre PVP est actuellement§r §bACTIF§r §e!§r");
					player.playNote(player.getLocation(), Instrument.PIANO, Note.natural(1, Note.Tone.A));
				} else {
					player.sendMessage("§cVous n'avez pas la permission pour executer cette action !§r");
				}
				// Returning here skips the closeInventory below, so a refused click leaves the
				// menu open.
				return;
			case "Désactive ton PVP !":
				if((player.hasPermission(new Permissions().canMyPvpOff)) || (player.isOp())) {
					fileConfigPlayers.set(player.getName(), false);
					
					try {
						fileConfigPlayers.save(filePlayers);
					} catch (IOException e1){
						e1.printStackTrace();
					}
					
					player.closeInventory();
					player.sendMessage("§aVotre PVP est actuellement§r §bINACTIF§r §e!§r");
					player.playNote(player.getLocation(), Instrument.PIANO, Note.natural(1, Note.Tone.A));
				} else {
					player.sendMessage("§cVous n'avez pas la permission pour executer cette action !§r");
				}
				return;
			default:
				break;
			}
			
			// Reached for any item not matched above.
			player.closeInventory();
			return;
		}
	}
	
	@EventHandler
	public void onPlayerClickBlock(PlayerInteractEvent pie){
		// Any exception here, such as a hand item whose meta or name is missing, counts as not
		// holding the wand.
		try{
			if(!ChatColor.stripColor(pie.getPlayer().getInventory().getItemInHand().getItemMeta().getDisplayName()).equalsIgnoreCase("Selecteur MyPVP")){
				return;
			}
		} catch (Exception e){
			return;
		}
		
		Action act = pie.getAction();
		// Left click sets the first corner and right click the second; clicks in the air set
		// neither.
		if(act == Action.LEFT_CLICK_BLOCK) {
			b1 = pie.getClickedBlock().getLocation();
			b1Set = true;
			pie.getPlayer().sendMessage("§6Premier bloc selectionner en position " + b1.getBlockX() + " " + b1.getBlockZ() + " !§r");
			// Cancelling keeps the wand click from breaking or using the block.
			pie.setCancelled(true);
		} else {
			if(act == Action.RIGHT_CLICK_BLOCK) {
				b2 = pie.getClickedBlock().getLocation();
				b2Set = true;
				pie.getPlayer().sendMessage("§6Deuxième bloc selectionner en position " + b2.getBlockX() + " " + b2.getBlockZ() + " !§r");
				pie.setCancelled(true);
			}
		}
	} 
	
	/**
	 * Returns true if the player's block X and Z fall inside any stored region of the player's
	 * world. Y is ignored. It scans every block of each rectangle, so the cost grows with region
	 * area.
	 */
	public boolean isPlayerInRegion(Player player){
		File fileRegions = new File(this.getDataFolder(), "regions.yml");
		FileConfiguration fileConfigRegions = YamlConfiguration.loadConfiguration(fileRegions);
		String worldName;
		
		boolean returnValue = false;
		Location playerLoc = player.getLocation();
		int i, firstX, firstZ, secondX, secondZ, x, z, numberOfRegions;
		
		try {
			// getInt gives 0 when "number" is missing, so no region is scanned and the result is
			// false.
			numberOfRegions = fileConfigRegions.getInt("number");
		} catch (Exception e){
			numberOfRegions = 0;
		}
		
		for(i = 0; i < numberOfRegions; i++){
			worldName = (String) fileConfigRegions.get(i + ".world");
			firstX = fileConfigRegions.getInt(i + ".first.x");
			firstZ = fileConfigRegions.getInt(i + ".first.z");
			secondX = fileConfigRegions.getInt(i + ".second.x");
			secondZ = fileConfigRegions.getInt(i + ".second.z");
			Location loc = null;
			
			// Looked up before the world check; it only serves as the world of the probe
			// locations.
			World world = this.getServer().getWorld(worldName);
			// Regions stored for another world are skipped by name.
			if(!player.getWorld().getName().equals(worldName)) {
				continue;
			}
			
			// Each branch walks from the first corner toward the second in its own direction, both
			// ends included. Example: first (5,5) and second (3,3) cover x and z 3..5. Corners that
			// share an X or a Z take the first branches, so a region one block wide counts too.
			if((firstX >= secondX) && (firstZ >= secondZ)) {
				for(x = firstX; x > (secondX - 1); x--) {
					for(z = firstZ; z > (secondZ - 1); z--) {
						loc = new Location(world, x, 0, z);
						// Once a match is found, returnValue stays true while the scan goes on
						// through the rest of this region and all later ones.
						if((playerLoc.getBlockX() == loc.getBlockX()) && (playerLoc.getBlockZ() == loc.getBlockZ())) {
							returnValue = true;
						}
					}
				}
			} else {
				if((firstX >= secondX) && (firstZ < secondZ)) {
					for(x = firstX; x > (secondX - 1); x--) {
						for(z = firstZ; z < (secondZ + 1); z++) {
							loc = new Location(world, x, 0, z);
							if((playerLoc.getBlockX() == loc.getBlockX()) && (playerLoc.getBlockZ() == loc.getBlockZ())) {
								returnValue = true;
							}
						}
					}
				} else {
					if((firstX < secondX) && (firstZ >= secondZ)) {
						for(x = firstX; x < (secondX + 1); x++) {
							for(z = firstZ; z > (secondZ - 1); z--) {
								loc = new Location(world, x, 0, z);
								if((playerLoc.getBlockX() == loc.getBlockX()) && (playerLoc.getBlockZ() == loc.getBlockZ())) {
									returnValue = true;
								}
							}
						}
					} else {
						// Only this combination is left at this point, so this test always holds
						// here.
						if((firstX < secondX) && (firstZ < secondZ)) {
							for(x = firstX; x < (secondX + 1); x++) {
								for(z = firstZ; z < (secondZ + 1); z++) {
									loc = new Location(world, x, 0, z);
									if((playerLoc.getBlockX() == loc.getBlockX()) && (playerLoc.getBlockZ() == loc.getBlockZ())) {
										returnValue = true;
									}
								}
							}
						}
					}
				}
			}
		}
		return returnValue;
	}
	
	/**
	 * Creates each data file when it does not exist by saving an empty configuration to it, so the
	 * later loads find a file.
	 */
	public void loadConfigFiles() {
		File filePlayers = new File(this.getDataFolder(), "players.yml");
		File fileRegions = new File(this.getDataFolder(), "regions.yml");
		
		if(!filePlayers.exists()) {
			FileConfiguration fileConfigPlayers = YamlConfiguration.loadConfiguration(filePlayers);
			try {
				fileConfigPlayers.save(filePlayers);
			} catch (IOException e){}
		}
		
		if(!fileRegions.exists()) {
			FileConfiguration fileConfigRegions = YamlConfiguration.loadConfiguration(fileRegions);
			try {
				fileConfigRegions.save(fileRegions);
			} catch (IOException e){}
		}
		
		// These loads are not stored; every handler loads its own copy when it needs one.
		YamlConfiguration.loadConfiguration(filePlayers);
		YamlConfiguration.loadConfiguration(fileRegions);
		
	}
	
	/**
	 * Builds a new menu each time, with the status item chosen from the flag saved for this
	 * player.
	 */
	public void openGUI(Player player) {
		File filePlayers = new File(this.getDataFolder(), "players.yml");
		FileConfiguration fileConfigPlayers = YamlConfiguration.loadConfiguration(filePlayers);
		
		boolean playerStatBoolean = false;
		// A player with no entry reads as false, so the menu shows them as inactive.
		if(fileConfigPlayers.getBoolean(player.getName())) {
			playerStatBoolean = true;
		} else {
			playerStatBoolean = false;
		}
		
		// The leading spaces and colour codes are part of the title that onInventoryClick matches.
		inv = Bukkit.createInventory(null, 9, "         §lMyPVP Selector§r");
		
		ArrayList<String> enableLores = new ArrayList<String>();
		enableLores.add("§r§a- Tu pouras taper les autres joueurs !§r");
		enableLores.add("§r§a- Tu pouras te faire taper par d'autres joueurs !§r");
		ItemStack enable = new ItemStack(Material.getMaterial(351), 1, (short) 10);
		ItemMeta enableMeta = enable.getItemMeta();
		// With colours removed this must equal the first case in onInventoryClick's switch.
		enableMeta.setDisplayName("§a§lActive ton PVP !§r");
		enableMeta.setLore(enableLores);
		enable.setItemMeta(enableMeta);
		
		ArrayList<String> disableLores = new ArrayList<String>();
		disableLores.add("§r§c- Il te sera impossible de taper d'autres joueurs !§r");
		disableLores.add("§r§c- Tu ne pouras pas te faire taper par d'autre joueurs !§r");
		ItemStack disable = new ItemStack(Material.getMaterial(351), 1, (short) 1);
		ItemMeta disableMeta = disable.getItemMeta();
		// With colours removed this must equal the second case in onInventoryClick's switch.
		disableMeta.setDisplayName("§c§lDésactive ton PVP !§r");
		disableMeta.setLore(disableLores);
		disable.setItemMeta(disableMeta);
		
		ItemStack stat;
		if(playerStatBoolean) {
			ArrayList<String> statLores = new ArrayList<String>();
			statLores.add("§r§a- Tu peux taper les autres joueurs !§r");
			statLores.add("§r§a- Tu peux te faire taper par d'autres joueurs !§r");
			stat = new ItemStack(Material.getMaterial(351), 1, (short) 10);
			ItemMeta statMeta = stat.getItemMeta();
			statMeta.setDisplayName("§a§lTon PVP est actuellement actif !§r");
			statMeta.setLore(statLores);
			stat.setItemMeta(statMeta);
		} else {
			ArrayList<String> statLores = new ArrayList<String>();
			statLores.add("§r§c- Tu ne peux pas taper les autres joueurs !§r");
			statLores.add("§r§c- Tu ne peux pas te faire taper par d'autres joueurs !§r");
			stat = new ItemStack(Material.getMaterial(351), 1, (short) 1);
			ItemMeta statMeta = stat.getItemMeta();
			statMeta.setDisplayName("§c§lTon PVP est actuellement inactif !§r");
			statMeta.setLore(statLores);
			stat.setItemMeta(statMeta);
		}
		
		// Slots 2, 4 and 6 of the nine-slot row hold enable, status and disable, so the status
		// item sits between the two buttons.
		inv.setItem(2, enable);
		inv.setItem(6, disable);
		inv.setItem(4, stat);
		
		player.openInventory(inv);

	}

}
