/*
 * Holds the three permission nodes: turning PVP on, turning PVP off, and opening the menu.
 */
package fr.belronor.mypvp;

import org.bukkit.permissions.Permission;

public class Permissions {
	
	public Permission canMyPvpOn = new Permission("mypvp.change.on");
	
	public Permission canMyPvpOff = new Permission("mypvp.change.off");
	
	public Permission canOpenGUI = new Permission("mypvp.gui");

}
