/*
 * Holds the plugin's eight permission nodes as Bukkit Permission objects, one per guarded action.
 */
package fr.belronor.mypvp;

import org.bukkit.permissions.Permission;

public class Permissions {

    /**
     * Made from a name alone, each node defaults to operators only in Bukkit.
     */
    public Permission canMyPvpOn = new Permission("mypvp.change.on");
    public Permission canMyPvpOff = new Permission("mypvp.change.off");
    public Permission canOpenGUI = new Permission("mypvp.gui");
    public Permission canCreateRg = new Permission("mypvp.rg.create");
    public Permission canDeleteRg = new Permission("mypvp.rg.delete");
    public Permission canListRg = new Permission("mypvp.rg.list");
    public Permission canGiveWand = new Permission("mypvp.wand");
    public Permission canGiveOpenWand = new Permission("mypvp.open.wand");

}
