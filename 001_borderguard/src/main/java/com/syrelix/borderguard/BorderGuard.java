/*
 * Keeps one border per world, each owned by the player who set it, and hands the borders to two
 * move listeners through static maps. On enable it loads saved borders into worldinfo. The
 * setborder and disableborder commands then update that map and rewrite the whole properties file
 * from it. The listeners read worldinfo on each move to decide whether to push a player back
 * inside. propertiesExist tracks whether any border is currently defined.
 */
package com.syrelix.borderguard;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;

import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * BorderGuard for Bukkit
 */
public class BorderGuard extends JavaPlugin {
	public FileOutputStream fout;
	public FileInputStream fin;
	public String [] propertiesArray;
    /**
     * True once any border is loaded or set, and reset to false when disableborder removes the
     * last one.
     */
    public static boolean propertiesExist = false;
	/**
	 * Player name to last seen {x, z}, both truncated to int; the player listener uses it so
	 * border checks run only when one of those whole-number coordinates changes.
	 */
	static HashMap <String, int[]> playerpositioncheck = new HashMap <String, int[]> ();
	/**
	 * World name to {owner, x, y, z, size, world, shape}, all as strings; the listeners parse x,
	 * y, z and size as floats, so these must stay numeric.
	 */
	static HashMap <String,String[]> worldinfo = new HashMap <String,String[]> ();

	public void onEnable() {
		getServer().getPluginManager().registerEvents(new BorderGuardPlayerListener(this), this);
		getServer().getPluginManager().registerEvents(new BorderGuardVehicleListener(this), this);
		PluginDescriptionFile pdfFile = this.getDescription();
		System.out.println( pdfFile.getName() + " version " + pdfFile.getVersion() + " is enabled!" );
		try
		{
			// Check if the directory exists. If it doesn't, create it.
			boolean exists = (new File("plugins/BorderGuard/")).exists();
			// On first run the directory and an empty properties file are created, so the read
			// below finds a file to open.
			if (!exists) { 
			    new File("plugins/BorderGuard").mkdir();
			    BufferedWriter out = new BufferedWriter(new FileWriter("plugins/BorderGuard/BorderGuard.properties"));
			    out.write("");
			    out.close();
			}
			// Open the BorderGuard properties file
			String strLine, pparse[], pdata[], username,xpos,ypos,zpos,size,theworld,shape;
			BufferedReader in = new BufferedReader(new FileReader("plugins/BorderGuard/BorderGuard.properties"));
			//Read File Line By Line
			while ((strLine = in.readLine()) != null)   {
				// Lines look like "borderdata=owner,x,y,z,size,world,shape,"; split drops the
				// trailing empty field, leaving seven values.
				pparse = strLine.split("=");
				if (pparse[0].equals("borderdata")) {
					propertiesExist = true;
					pdata = pparse[1].split(",");
					username = pdata[0]; xpos = pdata[1]; ypos = pdata[2]; zpos = pdata[3]; size = pdata[4]; theworld = pdata[5]; shape = pdata[6];
					// Keyed by world, so a later line for the same world replaces an earlier one.
					worldinfo.put(theworld,new String [] {username, xpos, ypos, zpos, size, theworld, shape});
				}
			}
			//Close the input stream
			in.close();

		}
		catch (IOException e)
		{ }
	}

	public void onDisable() {}

	public boolean onCommand(CommandSender sender, Command command, String commandLabel, String[] args) {
		String commandName = command.getName().toLowerCase();
		Player player = (Player) sender;
		if (commandName.equals("setborder")) { 
			int argcount = 0;
			String bordersize;
			for (String i : args) {
				argcount++;
			}
			//Default shape is square
			String bordertype = "square";
			String worldid = player.getWorld().getName();
			boolean haspermissions = true;
			if (argcount > 0) {
				bordersize = args[0];
				// Accepts only a plain non-negative integer with no leading zeros, e.g. "20" but
				// not "020" or "-5".
				if (bordersize.matches("^(0|[1-9][0-9]*)$")) {
					int bordersizeint = (Integer.parseInt(bordersize));
					if (bordersizeint >= 5) {
						if (argcount > 1) {
							String bordertypedefine = args[1];
							// Any second argument other than "round" (in any case) keeps the
							// square default.
							if (bordertypedefine.equalsIgnoreCase("round")) {
								bordertype = "round";
							}
						}
						Location location = player.getLocation();
						String playername = player.getName(); 
						String xlocation = Double.toString(location.getX());
						String ylocation = Double.toString(location.getY());
						String zlocation = Double.toString(location.getZ());
						// A border in this world owned by someone else denies the change.
						if (worldinfo.get(worldid) != null) {
							if (!worldinfo.get(worldid)[0].equals(playername)) { haspermissions = false; }
						}
						String borderdataout = "";
						// Rebuilds the file from every stored border except this world's, and
						// clears haspermissions if any border anywhere has a different owner, so a
						// player may set a border only when every existing one is theirs.
						for (String[] pdata : worldinfo.values()) {
							String username, xpos, ypos, zpos, size, theworld, shape;
							username = pdata[0]; xpos = pdata[1]; ypos = pdata[2]; zpos = pdata[3]; size = pdata[4]; theworld = pdata[5]; shape = pdata[6];
							if (!theworld.equals(worldid)) { borderdataout = borderdataout + "borderdata=" + username + "," + xpos + "," + ypos + "," + zpos + "," + size + "," + theworld + "," + shape + "," + '\n'; }
							if(!username.equals(playername)) { 
								haspermissions = false;
							}
						}
						if(haspermissions) { 
							// The new entry keeps the size as typed and the position as
							// Double.toString output, e.g.
							// "borderdata=alex,12.5,64.0,-3.2,20,world,square,".
							borderdataout = borderdataout + "borderdata=" + playername + "," + xlocation + "," + ylocation + "," + zlocation + "," + bordersize + "," + worldid + "," + bordertype + "," + '\n';
							worldinfo.put(worldid, new String [] {playername, xlocation, ylocation, zlocation, bordersize, worldid, bordertype});
							try {
								// The file is overwritten as a whole, so borderdataout must
								// already hold every border that should survive.
								BufferedWriter out = new BufferedWriter(new FileWriter("plugins/BorderGuard/BorderGuard.properties"));
								out.write(borderdataout);
								out.close();
							} catch (Exception e) {
								System.err.println("BorderGuard encountered an error! " + e.getMessage()); 
							}
							player.sendMessage("§eThe border for this world has been set.");
							propertiesExist = true;
							return true;
						} else { player.sendMessage("§cYou do not have permissions to change the border."); return true; }
					} else {
						player.sendMessage("The border size must be at least a value of 5.");
					}
				} else {
					player.sendMessage("§cThe border size must be numeric.");
				}
			} else { player.sendMessage("§cYou did not specify the border size."); }
			return true;
		}
		if (commandName.equals("disableborder")) { 
			String worldid = player.getWorld().getName();
			String playername = player.getName();
			boolean haspermissions = true;
			// No border in this world: the loop checks whether any border exists and whether all
			// of them belong to the caller.
			if (worldinfo.get(worldid) == null) {
				boolean borderset = false;
				for (String[] pdata : worldinfo.values()) {
					String username;
					borderset = true;
					username = pdata[0];
					if(!username.equals(playername)) { 
						haspermissions = false;
					}
				}
				if(!borderset) { 
					player.sendMessage("§cThere are no borders presently set.");
					return true;
				} else { 
					// A caller who does not own every border gets no message here.
					if(haspermissions) { 
						player.sendMessage("§cThe border is already disabled in this world.");
					}
					return true; 
				}
			} else { 
				if (!worldinfo.get(worldid)[0].equals(playername)) { haspermissions = false; }
				if (haspermissions) { 
					// Removed before rebuilding, so the rewritten file holds only the remaining
					// worlds.
					worldinfo.remove(worldid);
					String borderdataout = "";
					for (String[] pdata : worldinfo.values()) {
						String username, xpos, ypos, zpos, size, theworld, shape;
						username = pdata[0]; xpos = pdata[1]; ypos = pdata[2]; zpos = pdata[3]; size = pdata[4]; theworld = pdata[5]; shape = pdata[6];
						borderdataout = borderdataout + "borderdata=" + username + "," + xpos + "," + ypos + "," + zpos + "," + size + "," + theworld + "," + shape + "," + '\n';
					}
					try {
						BufferedWriter out = new BufferedWriter(new FileWriter("plugins/BorderGuard/BorderGuard.properties"));
						out.write(borderdataout);
						out.close();
					} catch (Exception e) {
						System.err.println("BorderGuard encountered an error! " + e.getMessage()); 
					}
					player.sendMessage("§eThe border for this world has been disabled."); 
					// An empty rebuild means no borders remain anywhere.
					if (borderdataout.length() == 0) { propertiesExist = false; }
					return true; 
				} else { player.sendMessage("§cYou do not have permissions to disable the border."); return true; }
			}
		}
		// Any other command returns false, which makes Bukkit show the command's usage text.
		return false;
	}
}
