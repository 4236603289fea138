/*
 * Gives each player a PVP switch. The /mypvp command stores a true or false flag under the
 * player's name in the plugin config, and the damage and flight listeners read that flag. A hit
 * between two players is cancelled unless both flags are true. Survival and adventure players
 * whose flag is true are kept from flying. onEnable registers the listeners and the three
 * permission nodes, and onDisable saves the config and removes those nodes.
 */
package fr.belronor.mypvp;

import java.util.logging.Logger;

import org.bukkit.GameMode;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerToggleFlightEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class MyPVP extends JavaPlugin implements Listener
{
	/**
	 * Shared logger under the server's "Minecraft" name; both lifecycle methods write their status
	 * line to it.
	 */
	public Logger log = Logger.getLogger("Minecraft");
	
	@Override
	public void onEnable()
	{
		PluginManager pm = getServer().getPluginManager();
		// Registering this object as a listener is what makes onDamageByPlayer and onPlayerFly
		// receive events.
		pm.registerEvents(this, this);
		
		log.info("[MyPVP] Le plugin a bien ete demarre !");
		
		pm.addPermission(new Permissions().canMyPvpOff);
		pm.addPermission(new Permissions().canMyPvpOn);
		pm.addPermission(new Permissions().canMyPvpViewState);
	}
	
	@Override
	public void onDisable()
	{
		// Writes the in-memory flags to disk, including the false defaults that the damage handler
		// added without saving.
		saveConfig();
		
		log.info("[MyPVP] Le plugin a bien ete arreter !");
		
		getServer().getPluginManager().removePermission(new Permissions().canMyPvpOff);
		getServer().getPluginManager().removePermission(new Permissions().canMyPvpOn);
		getServer().getPluginManager().removePermission(new Permissions().canMyPvpViewState);
	}
	
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args)
	{
		// The typed alias is compared, not cmd.getName(), so any other alias of this command falls
		// through to return false.
		if(label.equalsIgnoreCase("mypvp"))
		{
			if(sender instanceof Player)
			{
				Player player = (Player) sender;
				if(args.length == 0)
				{
					// Operators pass every permission check here and in the on and off branches.
					if(!player.isOp() && !player.hasPermission(new Permissions().canMyPvpViewState))
						player.sendMessage("§cVous n'avez pas la permission pour executer cette commande !§r");
					else
					{
						// getBoolean gives false for a name never stored, so a new player reads as
						// INACTIF.
						if(getConfig().getBoolean(player.getName()))
							sender.sendMessage("§aVotre PVP est actuellement§r §bACTIF§r §e!§r");
						else
							sender.sendMessage("§aVotre PVP est actuellement§r §bINACTIF§r §e!§r");
					}
				}
				else if(args.length == 1)
				{
					if(args[0].equalsIgnoreCase("on"))
					{
						if(!player.isOp() && !player.hasPermission(new Permissions().canMyPvpOn))
							player.sendMessage("§cVous n'avez pas la permission pour executer cette commande !§r");
						else
						{
							getConfig().set(player.getName(), true);
							// Saved at once so the change is on disk before onDisable runs.
							saveConfig();
							player.sendMessage("§aVotre PVP est maintenant§r §bACTIF§r §a!§r");
							// In every mode but creative, turning PVP on also drops a flying
							// player out of the air.
							if(player.getGameMode() != GameMode.CREATIVE)
								player.setFlying(false);
						}
					}
					else if(args[0].equalsIgnoreCase("off"))
					{
						if(!player.isOp() && !player.hasPermission(new Permissions().canMyPvpOff))
							player.sendMessage("§cVous n'avez pas la permission pour executer cette commande !§r");
						else
						{
							getConfig().set(player.getName(), false);
							saveConfig();
							player.sendMessage("§aVotre PVP est maintenant§r §bINACTIF§r §a!§r");
						}
					}
					else
					{
						player.sendMessage("§cSyntaxe incorrecte !§r");
						player.sendMessage("§cUsage : /mypvp [on | off]§r");
					}
				}
				else if(args.length >= 2)
				{
					player.sendMessage("§cSyntaxe incorrecte !§r");
					player.sendMessage("§cUsage : /mypvp [on | off]§r");
				}
			}
			else
				sender.sendMessage("Commande seulement executabel depuis un joueur !");
			// The command was handled, so Bukkit prints no usage text after it.
			return true;
		}
		// Returning false lets Bukkit print the command's usage text.
		return false;
	}
	
	// A hit that another listener cancelled stays cancelled.
	@EventHandler(ignoreCancelled = true)
	public void onDamageByPlayer(EntityDamageByEntityEvent edbee)
	{
		// A projectile shot by another player counts as a hit by that player.
		Entity damager = edbee.getDamager();
		// The shooter must differ from the target, so a player hit by their own arrow keeps the
		// projectile as damager. Its type is not PLAYER, so that hit goes through the else branch.
		if(damager instanceof Projectile && ((Projectile) damager).getShooter() instanceof Player && ((Projectile) damager).getShooter() != edbee.getEntity())
			damager = (Player) ((Projectile) damager).getShooter();
		EntityType attaquantE = damager.getType();
		EntityType cibleE = edbee.getEntityType();
		boolean isCancel = false;
		
		// Only player hits are checked; other entities keep their damage.
		if(attaquantE == EntityType.PLAYER && cibleE == EntityType.PLAYER)
		{
			Player attaquant = (Player) damager;
			Player cible = (Player) edbee.getEntity();
			
			// Unknown names are stored as false in memory only; they reach disk at the next
			// saveConfig.
			if(!getConfig().isSet(attaquant.getName()))
				getConfig().set(attaquant.getName(), false);
			if(!getConfig().isSet(cible.getName()))
				getConfig().set(cible.getName(), false);
			
			// Both checks run. When attacker and target are both inactive, each of them gets two
			// messages for one hit.
			if(!getConfig().getBoolean(attaquant.getName()))
			{
				isCancel = true;
				attaquant.sendMessage("§cVous ne pouvez pas attaquer " + cible.getName() + " car votre PVP est inactif !§r");
				cible.sendMessage("§c" + attaquant.getName() + " a essayer de vous attaquez alors que son PVP est inactif !§r");
			}
			if(!getConfig().getBoolean(cible.getName()))
			{
				isCancel = true;
				cible.sendMessage("§c" + attaquant.getName() + " a essayer de vous attaquez alors que votre PVP est inactif !§r");
				attaquant.sendMessage("§cVous ne pouvez pas attaquer " + cible.getName() + " car son PVP est inactif !§r");
			}
			// Only when both flags are true does isCancel stay false and the hit go through.
			edbee.setCancelled(isCancel);
		}
		else
			edbee.setCancelled(false);
	}
	
	@EventHandler
	public void onPlayerFly(PlayerToggleFlightEvent ptfe)
	{
		Player player = ptfe.getPlayer();
		// Only players with PVP active in survival or adventure are grounded; the toggle event is
		// cancelled so the server does not set flight after this handler.
		if(ptfe.isFlying() && getConfig().getBoolean(player.getName()) && (player.getGameMode() == GameMode.ADVENTURE || player.getGameMode() == GameMode.SURVIVAL))
		{
			ptfe.setCancelled(true);
			player.setFlying(false);
			player.sendMessage("§cVous ne pouvez pas voler car votre PVP est actif !§r");
		}
	}
}
