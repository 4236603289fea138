/*
 * Holds public Bukkit Permission objects for the mypvp nodes (PvP on, PvP off, GUI, rg create,
 * delete and list, and wand), each built from its node string in the constructor.
 */
package fr.belronor.mypvp;

import org.bukkit.permissions.Permission;

public class Permissions {

    // Permissions
    public Permission canMyPvpOn;
    public Permission canMyPvpOff;
    public Permission canOpenGUI;

    public Permissions(){
        canMyPvpOn = new Permission("mypvp.change.on");
        canMyPvpOff = new Permission("mypvp.change.off");
        canOpenGUI = new Permission("mypvp.gui");
        canCreateRg = new Permission("mypvp.rg.create");
        canDeleteRg = new Permission("mypvp.rg.delete");
        canListRg = new Permission("mypvp.rg.list");
        canGiveWand = new Permission("mypvp.wand");
    }

    /**
     * These fields sit after the constructor but are still set by it, since declaration order does
     * not limit constructor assignment.
     */
    public Permission canCreateRg;
    public Permission canDeleteRg;
    public Permission canListRg;
    
    public Permission canGiveWand;

}
