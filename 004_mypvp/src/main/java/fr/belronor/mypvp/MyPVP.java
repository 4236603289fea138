/*
 * Lets each player switch their own PVP on or off through an inventory menu, but only while
 * standing inside a region an admin has marked out, and blocks player-on-player hits unless both
 * sides have it on. Lasting state lives in three YAML files in the plugin data folder: players.yml
 * maps player names to a PVP boolean, regions.yml holds regions under keys 0 to number-1 plus a
 * number count, and config.yml describes the optional menu-opening wand. Each handler that needs
 * this state loads the file again from disk on every call and saves straight after a change.
 * Admins mark two corners with the selection wand, by left and right clicking blocks, which fills
 * the shared b1/b2 fields, and rg create then writes them as a new region and clears them. The
 * menu, opened by /mypvp open or the configured wand, is built in openGUI and its clicks are read
 * in onInventoryClick by matching item display names. Players with PVP on also cannot start flying
 * in survival or adventure.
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

/**
 * The plugin is its own listener: onEnable registers this instance, so the handlers below run on
 * the same object whose b1/b2 and inv fields they share.
 */
public class MyPVP extends JavaPlugin implements Listener  {

    /**
     * A shared logger named "Minecraft", not the plugin's own logger, so the [MyPVP] tag is
     * written into each message by hand.
     */
    public Logger log = Logger.getLogger("Minecraft");
    /**
     * Help lines filled in onEnable and sent one by one whenever onCommand meets an argument form
     * it does not handle; the § codes are Minecraft colour and format codes.
     */
    ArrayList<String> pluginHelp = new ArrayList<String>();

    /**
     * Last menu built by openGUI; each call replaces it, whichever player opened it.
     */
    Inventory inv;

    /**
     * Set by onPlayerClick when the selection wand clicks a block and cleared by rg create, which
     * refuses to run until both are true. They belong to the plugin, not to a player, so one
     * selection is shared by everyone using the wand.
     */
    boolean b1Set;
    boolean b2Set;
    /**
     * Corner blocks of that shared selection; only their block X and Z are kept when a region is
     * stored.
     */
    Location b1;
    Location b2;

    /**
     * Registers the listeners, makes sure the data files exist, fills the help text and adds the
     * eight permissions that the command, menu and wand checks below test.
     */
    @Override
    public void onEnable() {


        PluginManager pm = getServer().getPluginManager();
        pm.registerEvents(this, this);
        // loadConfigFiles already ran in onLoad; it only writes files that are absent, so this
        // second call writes nothing unless a file was removed in between.
        loadConfigFiles();

        pluginHelp.add("§6§l===================[MyPVP]===================§r");
        pluginHelp.add(" §b/mypvp wand§r §3:§r §bSe donner la wand pour selectionner un zone de region.§r");
        pluginHelp.add(" §b/mypvp open§r §3:§r §bOuvrir l'interface de selection du PVPState.§r");
        pluginHelp.add(" §b/mypvp open wand§r §3:§r §bSe donner la wand d'ouverture de l'interface.§r");
        pluginHelp.add(" §b/mypvp rg list§r §3:§r §bVoir la liste des régions créées.§r");
        pluginHelp.add(" §b/mypvp rg create [name]§r §3:§r §bCréer une région avec un nom > [name] spécifié.§r");
        pluginHelp.add(" §b/mypvp rg delete [name]§r §3:§r §bSuprimer une région défini > [name].§r");

        // Each line builds a new Permissions object and registers one of its fields; the same
        // eight fields are removed again in onDisable.
        pm.addPermission(new Permissions().canMyPvpOff);
        pm.addPermission(new Permissions().canMyPvpOn);
        pm.addPermission(new Permissions().canOpenGUI);
        pm.addPermission(new Permissions().canCreateRg);
        pm.addPermission(new Permissions().canDeleteRg);
        pm.addPermission(new Permissions().canGiveWand);
        pm.addPermission(new Permissions().canListRg);
        pm.addPermission(new Permissions().canGiveOpenWand);


        log.info("[MyPVP] Le plugin a bien ete demarre !");
        log.info("[MyPVP] Le plugin est en version " + this.getDescription().getVersion());
    }

    /**
     * Runs before onEnable, so the data files exist before any listener or command is registered.
     */
    @Override
    public void onLoad() {
        loadConfigFiles();
    }

    /**
     * Reads each of the three files and writes it straight back with nothing changed in between,
     * then removes the permissions added in onEnable. A failed save is only printed and does not
     * stop the other saves.
     */
    @Override
    public void onDisable() {
        File filePlayers = new File(getDataFolder(), "players.yml");
        File fileRegions = new File(getDataFolder(), "regions.yml");
        File fileConfig = new File(getDataFolder(), "config.yml");

        FileConfiguration fileConfigRegions = YamlConfiguration.loadConfiguration(fileRegions);
        FileConfiguration fileConfigPlayers = YamlConfiguration.loadConfiguration(filePlayers);
        FileConfiguration fileConfigConfig = YamlConfiguration.loadConfiguration(fileConfig);

        try {
            fileConfigPlayers.save(filePlayers);
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            fileConfigRegions.save(fileRegions);
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            fileConfigConfig.save(fileConfig);
        } catch (IOException e) {
            e.printStackTrace();
        }


        getServer().getPluginManager().removePermission(new Permissions().canMyPvpOff);
        getServer().getPluginManager().removePermission(new Permissions().canMyPvpOn);
        getServer().getPluginManager().removePermission(new Permissions().canOpenGUI);
        getServer().getPluginManager().removePermission(new Permissions().canListRg);
        getServer().getPluginManager().removePermission(new Permissions().canCreateRg);
        getServer().getPluginManager().removePermission(new Permissions().canDeleteRg);
        getServer().getPluginManager().removePermission(new Permissions().canGiveWand);
        getServer().getPluginManager().removePermission(new Permissions().canGiveOpenWand);

        log.info("[MyPVP] Le plugin a bien ete arreter !");
    }

    /**
     * Dispatches on the argument count: 0 gives help, 1 is wand or open, 2 is rg list or open
     * wand, 3 is rg create or delete, and 4 gives help. A handled command returns true, so Bukkit
     * prints no usage text after it. Only players are accepted.
     */
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {

        // The label typed is what is compared, so an alias spelled differently falls through to
        // the final return false.
        if(label.equalsIgnoreCase("mypvp")) {
            if(sender instanceof Player) {

                Player player = (Player) sender;

                // Four arguments match no command and only show the help.
                if(args.length == 4) {

                    for(String str : pluginHelp) {
                        player.sendMessage(str);
                    }

                    return true;


                }else if(args.length == 3){

                    // Three arguments must start with rg; anything else gets the help.
                    if(!args[0].equalsIgnoreCase("rg")) {

                        for(String str : pluginHelp) {
                            player.sendMessage(str);
                        }

                        return true;

                    }

                    // Regions are numbered from 0 in creation order; the count kept under number
                    // is both the next free index and the loop bound used by list, delete and
                    // isPlayerInRegion.
                    if(args[1].equalsIgnoreCase("create")) {
                        if(player.isOp() || player.hasPermission(new Permissions().canCreateRg)) {

                            // Both corners must have been clicked with the selection wand since
                            // the last region was created; otherwise nothing is written.
                            if(b1Set && b2Set) {

                                File fileRegions = new File(getDataFolder(), "regions.yml");
                                FileConfiguration fileConfigRegions = YamlConfiguration.loadConfiguration(fileRegions);

                                int number;

                                // getInt gives 0 when number is absent, so the first region gets
                                // index 0; the catch only covers an exception thrown by the read
                                // itself.
                                try {
                                    number = fileConfigRegions.getInt("number");
                                }catch (Exception e){
                                    number = 0;
                                }


                                // For example with number 2 and name spawn, this writes 2.name,
                                // 2.world, 2.first.x, 2.first.z, 2.second.x and 2.second.z, then
                                // sets number to 3. The world stored is the one the player stands
                                // in now, not one read from the selected blocks, and Y is not
                                // kept.
                                fileConfigRegions.set(Integer.toString(number) + ".name", args[2]);
                                fileConfigRegions.set(Integer.toString(number) + ".world", player.getWorld().getName());

                                fileConfigRegions.set(Integer.toString(number) + ".first" + ".x", b1.getBlockX());
                                fileConfigRegions.set(Integer.toString(number) + ".first" + ".z", b1.getBlockZ());
                                fileConfigRegions.set(Integer.toString(number) + ".second" + ".x", b2.getBlockX());
                                fileConfigRegions.set(Integer.toString(number) + ".second" + ".z", b2.getBlockZ());

                                number = number +1;

                                fileConfigRegions.set("number", number);

                                // Clearing the selection means creating another region, even with
                                // the same corners, needs both blocks clicked again.
                                b1Set = false;
                                b2Set = false;
                                b1 = null;
                                b2 = null;

                                try {
                                    fileConfigRegions.save(fileRegions);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                                player.sendMessage("§6Fin de la création de la région§r §2" + args[2] +"§r §6!§r");
                                player.playNote(player.getLocation(), Instrument.PIANO, Note.natural(1, Note.Tone.A));

                            }else {

                                player.sendMessage("§6Tous les blocs n'ont pas été selectionnés !§r");

                            }
                        }else {

                            player.sendMessage("§cVous n'avez pas la permission pour executer cette commande !§r");

                        }
                    }else if(args[1].equalsIgnoreCase("delete")) {

                        // Without permission the message after this block is sent and the method
                        // ends at the final return, which gives true for three arguments.
                        if(player.isOp() || player.hasPermission(new Permissions().canDeleteRg)) {

                            File fileRegions = new File(getDataFolder(), "regions.yml");
                            FileConfiguration fileConfigRegions = YamlConfiguration.loadConfiguration(fileRegions);

                            // rgDeleted marks that the match was found; shifting turns on one pass
                            // later, so the cleared index itself is never moved.
                            boolean rgDeleted = false;
                            boolean shifting = false;

                            int numberOfRegions;

                            try {
                                // A missing number reads as 0, so the loop does not run and the
                                // region is reported as not existing.
                                numberOfRegions = fileConfigRegions.getInt("number");
                            }catch (Exception e){
                                numberOfRegions = 0;
                            }

                            String nameOfRgDeleted = null;
                            String deleteName = args[2];
                            String nameOfRegion = null;

                            int i = 0;

                            // The loop bound stays the old count even after number is lowered, so
                            // the last old index is still visited and moved down. Example with
                            // 0:A, 1:B, 2:C and delete B: at i=1 key 1 is cleared and number
                            // becomes 2; at i=2 the section under key 2 is moved to key 1, giving
                            // 0:A, 1:C.
                            while(i < numberOfRegions) {

                                nameOfRegion = fileConfigRegions.getString(i + ".name");

                                // The name match ignores case, the same as "rg list" display and
                                // create input.
                                // Only the first region of that name is deleted; a later one is
                                // moved down like the others.
                                if(!rgDeleted && deleteName.equalsIgnoreCase(nameOfRegion)) {

                                    fileConfigRegions.set(i + "", null);

                                    int newNumber = numberOfRegions - 1;

                                    fileConfigRegions.set("number", newNumber);

                                    nameOfRgDeleted = nameOfRegion;

                                    rgDeleted = true;
                                }

                                // Move every region after the deleted one down by one index
                                if(rgDeleted && shifting) {

                                    // The section is read before its key is cleared so its values
                                    // can be written again under the lower index.
                                    ConfigurationSection fc = fileConfigRegions.getConfigurationSection(i + "");

                                    fileConfigRegions.set(i + "", null);

                                    fileConfigRegions.set((i - 1) + "", fc);
                                }


                                if(rgDeleted) {
                                    shifting = true;
                                }

                                i++;
                            }

                            // The file is saved in both cases, even when no region matched and
                            // nothing changed.
                            if(rgDeleted) {
                                player.sendMessage("§aLa région§r §b" + nameOfRgDeleted + "§r §aa bien été supprimé !§r");
                            }else {
                                player.sendMessage("§cLa région " + args[2] + " n'existe pas !§r");
                            }

                            try {
                                fileConfigRegions.save(fileRegions);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            player.playNote(player.getLocation(), Instrument.PIANO, Note.natural(1, Note.Tone.A));
                            return true;
                        }
                        player.sendMessage("§cVous n'avez pas la permission pour executer cette commande !§r");
                    }else {

                        for(String str : pluginHelp) {
                            player.sendMessage(str);
                        }

                        return true;

                    }

                }else if(args.length == 2) {

                    // Only the second word is compared here, so rg list and any other first word
                    // followed by list reach the listing.
                    if(args[1].equalsIgnoreCase("list")) {

                        if(player.isOp() || player.hasPermission(new Permissions().canListRg)) {

                            File fileRegions = new File(getDataFolder(), "regions.yml");
                            FileConfiguration fileConfigRegions = YamlConfiguration.loadConfiguration(fileRegions);

                            int numberOfRegions;

                            try {
                                numberOfRegions = fileConfigRegions.getInt("number");
                            }catch (Exception e){
                                numberOfRegions = 0;
                            }


                            String nameOfRegion = null;
                            String nameOfRegionList = "";

                            // Names are joined with a coloured comma and space, so three regions
                            // A, B and C read A, B, C; with no regions the second message is an
                            // empty line.
                            for(int i = 0; i < numberOfRegions; i++) {

                                nameOfRegion = fileConfigRegions.getString(i + ".name");

                                if(nameOfRegionList.isEmpty()) {

                                    nameOfRegionList = "§b" + nameOfRegion + "§r";

                                }else {

                                    nameOfRegionList = nameOfRegionList + "§a,§r" + " §b" + nameOfRegion + "§r";

                                }
                            }

                            player.sendMessage("§aListe des région MyPVP : §r");
                            player.sendMessage(nameOfRegionList);

                            return true;

                        }

                        player.sendMessage("§cVous n'avez pas la permission pour executer cette commande !§r");

                    }else if(args[0].equalsIgnoreCase("open") && args[1].equalsIgnoreCase("wand")) {

                        if(player.hasPermission(new Permissions().canGiveOpenWand) || player.isOp()) {

                            File fileConfig = new File(getDataFolder(), "config.yml");
                            FileConfiguration fileConfigConfig = YamlConfiguration.loadConfiguration(fileConfig);

                            boolean isActive;
                            int id;
                            int data;
                            String name;

                            // getBoolean, getInt and getString return false, 0 and null for a
                            // missing key rather than throw, so these catch blocks run only on an
                            // exception from the read, and the values they set are never saved
                            // because config.yml is not saved in this branch.
                            try {

                                isActive = fileConfigConfig.getBoolean("useWandToOpenGUI");

                            }catch (Exception e) {

                                isActive = false;

                                fileConfigConfig.set("useWandToOpenGUI", false);

                            }

                            try {

                                id = fileConfigConfig.getInt("idWandToOpenGUI");

                            }catch (Exception e) {

                                id = 268;

                                fileConfigConfig.set("idWandToOpenGUI", 268);

                            }

                            try {

                                data = fileConfigConfig.getInt("dataWandToOpenGUI");

                            }catch (Exception e) {

                                data = 0;

                                fileConfigConfig.set("dataWandToOpenGUI", 0);

                            }

                            try {

                                name = fileConfigConfig.getString("nameWandToOpenGUI");

                            }catch (Exception e) {

                                name = "Change the string 'nameWandToOpenGUI' to change this name !";

                                fileConfigConfig.set("nameWandToOpenGUI", "Change the string 'nameWandToOpenGUI' to change this name !");

                            }

                            // The item is built from the numeric material id and data value, and
                            // its only mark is the display name; onPlayerClick recognises the wand
                            // by comparing names with colours stripped, so any item carrying the
                            // same name acts as the wand.
                            ItemStack wandToOpenGUI = new ItemStack(Material.getMaterial(id), 1, (short) data);
                            ItemMeta wandToOpenGUIMeta = wandToOpenGUI.getItemMeta();
                            wandToOpenGUIMeta.setDisplayName(name);
                            wandToOpenGUI.setItemMeta(wandToOpenGUIMeta);

                            // When useWandToOpenGUI is false the item is built but not given.
                            if(isActive) {

                                player.sendMessage("§aLa wand a été givé !§r");
                                player.getInventory().addItem(wandToOpenGUI);

                            }else {

                                player.sendMessage("§cLa wand est disactivé !§r");

                            }

                        }else {

                            player.sendMessage("§cVous n'avez pas la permission pour executer cette commande !§r");

                        }

                    }else {

                        for(String str : pluginHelp) {
                            player.sendMessage(str);
                        }

                        return true;

                    }

                }else if(args.length == 1) {

                    // Gives the region selection wand; onPlayerClick recognises it only by the
                    // display name Selecteur MyPVP after colour stripping, so the name here and
                    // the one compared there must stay in step.
                    if(args[0].equalsIgnoreCase("wand")) {

                        if(player.isOp() || player.hasPermission(new Permissions().canGiveWand)) {

                            player.playNote(player.getLocation(), Instrument.PIANO, Note.natural(1, Note.Tone.A));
                            ItemStack wand = new ItemStack(Material.getMaterial(351), 1, (short) 14);
                            ItemMeta wandMeta = wand.getItemMeta();
                            wandMeta.setDisplayName("§6§lSelecteur MyPVP§r");
                            wandMeta.addEnchant(Enchantment.ARROW_DAMAGE, 5, false);
                            wand.setItemMeta(wandMeta);
                            player.getInventory().addItem(wand);

                        }else {
                            player.sendMessage("§cVous n'avez pas la permission pour executer cette commande !§r");
                        }


                    }else if(args[0].equalsIgnoreCase("open")) {


                        // && binds tighter than ||, so the check passes for an operator, for
                        // canOpenGUI together with canMyPvpOn, or for canMyPvpOff alone.
                        if(player.isOp() || (player.hasPermission(new Permissions().canOpenGUI) && player.hasPermission(new Permissions().canMyPvpOn)) || player.hasPermission(new Permissions().canMyPvpOff)) {

                            // The menu opens only while the player stands inside a stored region
                            // of their own world.
                            if(isPlayerInRegion(player)) {

                                openGUI(player);

                            }else {
                                player.sendMessage("§cVous ne pouvez pas changer votre pvp ici !§r");
                            }

                        }else {
                            player.sendMessage("§cVous n'avez pas la permission pour executer cette commande !§r");
                        }

                    }else {

                        for(String str : pluginHelp) {
                            player.sendMessage(str);
                        }

                        return true;

                    }

                }else if(args.length == 0) {

                    for(String str : pluginHelp) {
                        player.sendMessage(str);
                    }

                    return true;

                }


            }else {
                sender.sendMessage("Commande seulement executable depuis un joueur !");
            }
            // Five or more arguments match no form, so Bukkit shows the usage text for them.
            return args.length <= 4;
        }

        return false;
    }

    /**
     * Unknown players count as PVP inactive. The defaults set here are never saved, so players.yml
     * is unchanged. The hit is cancelled if either side is inactive, and both pairs of messages
     * can be sent for one hit. A hit that another listener cancelled stays cancelled, and a
     * projectile shot by another player counts as that player's hit.
     */
    @EventHandler(ignoreCancelled = true)
    public void onDamageByPlayer(EntityDamageByEntityEvent edbee) {

        // Read fresh on each hit, so a state saved from the menu counts from the next hit on.
        File filePlayers = new File(getDataFolder(), "players.yml");
        FileConfiguration fileConfigPlayers = YamlConfiguration.loadConfiguration(filePlayers);

        Entity damager = edbee.getDamager();
        // A projectile that hits its own shooter keeps the projectile as damager, so its type is
        // not PLAYER and the hit goes to the else branch unchanged.
        if(damager instanceof Projectile && ((Projectile) damager).getShooter() instanceof Player && ((Projectile) damager).getShooter() != edbee.getEntity()) {
            damager = (Player) ((Projectile) damager).getShooter();
        }
        EntityType attaquantE = damager.getType();
        EntityType cibleE = edbee.getEntityType();
        Player attaquant;
        Player cible;
        boolean isCancel = false;

        if(attaquantE == EntityType.PLAYER && cibleE == EntityType.PLAYER) {

            attaquant = (Player) damager;
            cible = (Player) edbee.getEntity();

            if(!fileConfigPlayers.isSet(attaquant.getName())) {
                fileConfigPlayers.set(attaquant.getName(), false);
            }

            if(!fileConfigPlayers.isSet(cible.getName())) {
                fileConfigPlayers.set(cible.getName(), false);
            }

            if(!fileConfigPlayers.getBoolean(attaquant.getName())) {

                isCancel = true;
                attaquant.sendMessage("§cVous ne pouvez pas attaquer " + cible.getName() + " car votre PVP est inactif !§r");
                cible.sendMessage("§c" + attaquant.getName() + " a essayer de vous attaquez alors que son PVP est inactif !§r");

            }

            if(!fileConfigPlayers.getBoolean(cible.getName())) {

                isCancel = true;
                cible.sendMessage("§c" + attaquant.getName() + " a essayer de vous attaquez alors que votre PVP est inactif !§r");
                attaquant.sendMessage("§cVous ne pouvez pas attaquer " + cible.getName() + " car son PVP est inactif !§r");

            }

            edbee.setCancelled(isCancel);

        }else {
            // Because of ignoreCancelled this handler only sees uncancelled events, so setting
            // false here leaves them as they were.
            edbee.setCancelled(false);
        }
    }

    /**
     * Flight is only cut when a player with PVP active starts flying in survival or adventure. The
     * toggle event is cancelled, or the server would set flight after this handler.
     */
    @EventHandler
    public void onPlayerFly(PlayerToggleFlightEvent ptfe) {

        // A player missing from the file reads as false, so they keep the right to fly.
        File filePlayers = new File(getDataFolder(), "players.yml");
        FileConfiguration fileConfigPlayers = YamlConfiguration.loadConfiguration(filePlayers);

        Player player = ptfe.getPlayer();

        if(ptfe.isFlying() && fileConfigPlayers.getBoolean(player.getName())) {

            if(player.getGameMode() == GameMode.ADVENTURE || player.getGameMode() == GameMode.SURVIVAL) {

                ptfe.setCancelled(true);
                player.setFlying(false);
                player.sendMessage("§cVous ne pouvez pas voler car votre PVP est actif !§r");

            }
        }
    }

    /**
     * Guards the menu built in openGUI: every click inside it is cancelled so items cannot be
     * taken out, and the clicked item's name decides whether players.yml is updated.
     */
    @EventHandler
    public void onInventoryClick(InventoryClickEvent ice) {

        File filePlayers = new File(getDataFolder(), "players.yml");
        FileConfiguration fileConfigPlayers = YamlConfiguration.loadConfiguration(filePlayers);

        // The title in openGUI has leading spaces and bold codes; stripping colour keeps the
        // spaces, so the spaces in this string must match that title exactly. Any other inventory
        // with the same stripped title is treated as the menu too.
        if(ChatColor.stripColor(ice.getInventory().getName()).equalsIgnoreCase("         MyPVP Selector")) {

            Player player = (Player) ice.getWhoClicked();
            ice.setCancelled(true);

            // Empty slots are ignored after the cancel, so clicking them neither changes state nor
            // closes the menu.
            if(ice.getCurrentItem() == null || ice.getCurrentItem().getType() == Material.AIR) {
                return;
            }

            // The cases below must match the display names set in openGUI after colour stripping.
            // Clicking the status item or an unnamed one falls to default and closes the menu.
            String itemName = ChatColor.stripColor(String.valueOf(ice.getCurrentItem().getItemMeta().getDisplayName()));

            switch(itemName){
                case "Active ton PVP !":
                    // The change is saved at once and the menu closed; without permission the menu
                    // stays open and nothing is written.
                    if(player.hasPermission(new Permissions().canMyPvpOn) || player.isOp()) {

                        fileConfigPlayers.set(player.getName(), true);

                        try {
                            fileConfigPlayers.save(filePlayers);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        player.closeInventory();
                        player.sendMessage("§aVotre PVP est actuellement§r §bACTIF§r §e!§r");
                        player.playNote(player.getLocation(), Instrument.PIANO, Note.natural(1, Note.Tone.A));

                    }else {
                        player.sendMessage("§cVous n'avez pas la permission pour executer cette action !§r");
                    }


                    break;

                case "Désactive ton PVP !":
                    if(player.hasPermission(new Permissions().canMyPvpOff) || player.isOp()) {

                        fileConfigPlayers.set(player.getName(), false);

                        try {
                            fileConfigPlayers.save(filePlayers);
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }

                        player.closeInventory();
                        player.sendMessage("§aVotre PVP est actuellement§r §bINACTIF§r §e!§r");
                        player.playNote(player.getLocation(), Instrument.PIANO, Note.natural(1, Note.Tone.A));

                    }else {
                        player.sendMessage("§cVous n'avez pas la permission pour executer cette action !§r");
                    }


                    break;
                default:
                    player.closeInventory();
            }
        }
    }

    /**
     * Handles both wands by the display name of the held item: the configured open wand opens the
     * menu, and the selection wand sets the shared corners with block clicks.
     */
    @EventHandler
    public void onPlayerClick(PlayerInteractEvent pie) {

        File fileConfig = new File(getDataFolder(), "config.yml");
        FileConfiguration fileConfigConfig = YamlConfiguration.loadConfiguration(fileConfig);

        // Read on every interaction; a null name from a missing key matches no item, so then only
        // the selection wand is handled.
        String name = fileConfigConfig.getString("nameWandToOpenGUI");

        try {

            // An empty hand gives no meta and an unnamed item gives a null name; the exception
            // either causes ends the handler here, and the later uses of the display name rely on
            // this check having passed.
            if(!ChatColor.stripColor(pie.getPlayer().getInventory().getItemInHand().getItemMeta().getDisplayName()).equalsIgnoreCase("Selecteur MyPVP") && !ChatColor.stripColor(pie.getPlayer().getInventory().getItemInHand().getItemMeta().getDisplayName()).equalsIgnoreCase(ChatColor.stripColor(name))) {
                return;
            }

        }catch (Exception e) {
            return;
        }

        Action act = pie.getAction();


        // Any action with the open wand counts, clicks in the air included; only the name is
        // compared here, useWandToOpenGUI is not read.
        if(ChatColor.stripColor(pie.getPlayer().getInventory().getItemInHand().getItemMeta().getDisplayName()).equalsIgnoreCase(ChatColor.stripColor(name))){

            if(isPlayerInRegion(pie.getPlayer())) {

                openGUI(pie.getPlayer());

            }else {
                pie.getPlayer().sendMessage("§cVous ne pouvez pas changer votre pvp ici !§r");
            }

        }

        // Left click on a block sets the first corner and right click on a block the second. If
        // the configured open wand name is also Selecteur MyPVP, the menu branch above runs as
        // well for the same click.
        if(act == Action.LEFT_CLICK_BLOCK && ChatColor.stripColor(pie.getPlayer().getInventory().getItemInHand().getItemMeta().getDisplayName()).equalsIgnoreCase("Selecteur MyPVP")) {

            // getClickedBlock is filled for the two block actions, which are the only actions
            // reaching these branches.
            b1 = pie.getClickedBlock().getLocation();
            b1Set = true;
            pie.getPlayer().sendMessage("§6Premier bloc selectionner en position " + b1.getBlockX() + " " + b1.getBlockZ() + " !§r");
            pie.setCancelled(true);

        }else if(act == Action.RIGHT_CLICK_BLOCK && ChatColor.stripColor(pie.getPlayer().getInventory().getItemInHand().getItemMeta().getDisplayName()).equalsIgnoreCase("Selecteur MyPVP")) {

            b2 = pie.getClickedBlock().getLocation();
            b2Set = true;
            pie.getPlayer().sendMessage("§6Deuxième bloc selectionner en position " + b2.getBlockX() + " " + b2.getBlockZ() + " !§r");
            pie.setCancelled(true);

        }
    }

    /**
     * True when the player's block X and Z lie inside any stored region of the player's world,
     * bounds inclusive. Height is ignored.
     */
    public boolean isPlayerInRegion(Player player) {

        File fileRegions = new File(getDataFolder(), "regions.yml");
        FileConfiguration fileConfigRegions = YamlConfiguration.loadConfiguration(fileRegions);

        String worldName;
        int firstX;
        int firstZ;
        int secondX;
        int secondZ;
        boolean returnValue = false;

        Location loc;
        Location playerLoc = player.getLocation();

        int numberOfRegions;

        // A missing count gives 0 and the method returns false, so with no regions the menu cannot
        // be opened anywhere.
        try {
            numberOfRegions = fileConfigRegions.getInt("number");
        }catch (Exception e){
            numberOfRegions = 0;
        }


        // A region counts only in the world it was made in.
        for(int i = 0; i < numberOfRegions; i++) {

            worldName = (String) fileConfigRegions.get(i + ".world");
            firstX = fileConfigRegions.getInt(i + ".first.x");
            firstZ = fileConfigRegions.getInt(i + ".first.z");
            secondX = fileConfigRegions.getInt(i + ".second.x");
            secondZ = fileConfigRegions.getInt(i + ".second.z");

            loc = null;

            // The world is looked up only to build the Locations below; the name test that follows
            // decides whether the region applies.
            World world = getServer().getWorld(worldName);
            if(!player.getWorld().getName().equals(worldName)) {
                continue;
            }

            // The four branches cover each ordering of the two corners on X and Z, and each walks
            // every block column from first to second inclusive. Example: first (10, 5) and second
            // (8, 7) take the second branch, x from 10 down to 8 and z from 5 up to 7, nine
            // columns. The work grows with the area, 10,000 comparisons for a 100 by 100 region,
            // and the loops do not stop at the first match.
            if(firstX >= secondX && firstZ >= secondZ) {
                for(int x = firstX; x > secondX - 1; x--) {
                    for(int z = firstZ; z > secondZ - 1; z--) {

                        // Y is fixed at 0 and only block X and Z are compared.
                        loc = new Location(world, x, 0, z);

                        if(playerLoc.getBlockX() == loc.getBlockX() && playerLoc.getBlockZ() == loc.getBlockZ()) {

                            returnValue = true;
                        }
                    }
                }
            }else if(firstX >= secondX && firstZ < secondZ) {
                for(int x = firstX; x > secondX - 1; x--) {
                    for(int z = firstZ; z < secondZ + 1; z++) {

                        loc = new Location(world, x, 0, z);

                        if(playerLoc.getBlockX() == loc.getBlockX() && playerLoc.getBlockZ() == loc.getBlockZ()) {

                            returnValue = true;
                        }
                    }
                }
            }else if(firstX < secondX && firstZ >= secondZ ) {
                for(int x = firstX; x < secondX + 1; x++) {
                    for(int z = firstZ; z > secondZ - 1; z--) {

                        loc = new Location(world, x, 0, z);

                        if(playerLoc.getBlockX() == loc.getBlockX() && playerLoc.getBlockZ() == loc.getBlockZ()) {

                            returnValue = true;
                        }
                    }
                }
            }else if(firstX < secondX && firstZ < secondZ) {
                for(int x = firstX; x < secondX + 1; x++) {
                    for(int z = firstZ; z < secondZ + 1; z++) {

                        loc = new Location(world, x, 0, z);

                        if(playerLoc.getBlockX() == loc.getBlockX() && playerLoc.getBlockZ() == loc.getBlockZ()) {

                            returnValue = true;
                        }
                    }
                }
            }
        }

        return returnValue;
    }

    /**
     * Creates each of the three data files only if it is missing and leaves existing files alone;
     * loading a missing file gives an empty configuration, so players.yml and regions.yml start
     * empty. A failed save is dropped without any message.
     */
    public void loadConfigFiles() {
        File filePlayers = new File(getDataFolder(), "players.yml");
        File fileRegions = new File(getDataFolder(), "regions.yml");
        File fileConfig = new File(getDataFolder(), "config.yml");

        if(!filePlayers.exists()) {

            FileConfiguration fileConfigPlayers = YamlConfiguration.loadConfiguration(filePlayers);
            try {
                fileConfigPlayers.save(filePlayers);
            } catch (IOException e) {}

        }

        if(!fileRegions.exists()) {

            FileConfiguration fileConfigRegions = YamlConfiguration.loadConfiguration(fileRegions);
            try {
                fileConfigRegions.save(fileRegions);
            } catch (IOException e) {}

        }

        if(!fileConfig.exists()) {

            FileConfiguration fileConfigConfig = YamlConfiguration.loadConfiguration(fileConfig);

            // These defaults are the same values onCommand falls back to for open wand: wand off,
            // id 268, data 0 and a name asking to be changed.
            fileConfigConfig.set("useWandToOpenGUI", false);
            fileConfigConfig.set("idWandToOpenGUI", 268);
            fileConfigConfig.set("dataWandToOpenGUI", 0);
            fileConfigConfig.set("nameWandToOpenGUI", "Change the string 'nameWandToOpenGUI' to change this name !");

            try {
                fileConfigConfig.save(fileConfig);
            } catch (IOException e) {}

        }
    }

    /**
     * Builds a new nine-slot menu for one player on each call: slot 2 turns PVP on, slot 6 turns
     * it off and slot 4 shows the current state read from players.yml, where a player missing from
     * the file reads as inactive.
     */
    public void openGUI(Player player) {

        File filePlayers = new File(getDataFolder(), "players.yml");
        FileConfiguration fileConfigPlayers = YamlConfiguration.loadConfiguration(filePlayers);

        boolean playerStatBoolean = false;

        if(fileConfigPlayers.getBoolean(player.getName())) {
            playerStatBoolean = true;
        }else {
            playerStatBoolean = false;
        }


        // onInventoryClick recognises the menu by this title with colour removed, so its text and
        // leading spaces must stay in step with the string compared there.
        inv = Bukkit.createInventory(null, 9, "         §lMyPVP Selector§r");

        ArrayList<String> enableLores = new ArrayList<String>();
        enableLores.add("§r§a- Tu pouras taper les autres joueurs !§r");
        enableLores.add("§r§a- Tu pouras te faire taper par d'autres joueurs !§r");
        ItemStack enable = new ItemStack(Material.getMaterial(351), 1, (short) 10);
        ItemMeta enableMeta = enable.getItemMeta();
        // After colour stripping, this name and the disable one below must equal the case labels
        // in onInventoryClick exactly, accents included.
        enableMeta.setDisplayName("§a§lActive ton PVP !§r");
        enableMeta.setLore(enableLores);
        enable.setItemMeta(enableMeta);


        ArrayList<String> disableLores = new ArrayList<String>();
        disableLores.add("§r§c- Il te sera impossible de taper d'autres joueurs !§r");
        disableLores.add("§r§c- Tu ne pouras pas te faire taper par d'autre joueurs !§r");
        ItemStack disable = new ItemStack(Material.getMaterial(351), 1, (short) 1);
        ItemMeta disableMeta = disable.getItemMeta();
        disableMeta.setDisplayName("§c§lDésactive ton PVP !§r");
        disableMeta.setLore(disableLores);
        disable.setItemMeta(disableMeta);

        // The status item uses the same item type and data value as the matching button, so its
        // look follows the current state.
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

        }else {

            ArrayList<String> statLores = new ArrayList<String>();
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

        player.openInventory(inv);

    }
}
