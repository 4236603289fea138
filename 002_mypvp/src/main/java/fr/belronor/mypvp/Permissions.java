/*
 * Creates the three permission nodes checked by the on, off and state forms of /mypvp.
 */
package fr.belronor.mypvp;

import org.bukkit.permissions.Permission;

public class Permissions
{
	public Permission canMyPvpOn = new Permission("mypvp.change.on");
	public Permission canMyPvpOff = new Permission("mypvp.change.off");
	public Permission canMyPvpViewState = new Permission("mypvp.state");
}
