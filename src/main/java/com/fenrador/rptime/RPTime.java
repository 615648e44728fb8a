package com.fenrador.rptime;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.bukkit.ChatColor;
import org.bukkit.World;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.server.ServerCommandEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class RPTime extends JavaPlugin implements Listener {

    //This Class's instance.
    public static RPTime instance;
    //The name of this plugin.
    public static String pluginName;
    //The Version of this plugin.
    public static String version;
    //Class that handles Time of the server.
    public static TimeCatcher timeCatcher;
    //String That stores the current time.
    public static String currentTime;
    
    /**
     * Sends a message to Console with [pluginName] prepended in gold. 
     * @param message The message to be sent.
     * @param color Color of the rest of the message.
     */
    public static void sendConsoleMessage(String message, ChatColor color) {
        // This needs instance, which is set at the start of onEnable.
        instance.getServer().getConsoleSender().sendMessage(ChatColor.GOLD + "[" + pluginName + "] " + color + message);
    }

    @Override
    public void onEnable() {
        //Set this class's instance equal to itself.
        instance = this;
        //Set static fields with values from Plugin.yml
        pluginName = getDescription().getName();
        // These fields are set before the first console message because every message uses
        // pluginName.
        version = getDescription().getVersion();
        
        //Let everybody know we're starting up!
        sendConsoleMessage("Enabling " + pluginName + "...", ChatColor.GOLD);
        
        //Handle Listeners
        sendConsoleMessage("    Registering Events...", ChatColor.GOLD);
        getServer().getPluginManager().registerEvents(this, this);
        sendConsoleMessage("    Events Registered!", ChatColor.GREEN);
        
        //Handle Config
        sendConsoleMessage("    Checking Config...", ChatColor.GOLD);
        //Copy defaults from config.yml.
        getConfig().options().copyDefaults(true);
        // Saving writes any missing default keys to the file on disk.
        saveConfig(); 
        sendConsoleMessage("    Config Ready!", ChatColor.GREEN);
        
        //Tell everybody that we've finished startup.
        sendConsoleMessage(pluginName + " v" + version + " has been enabled!" , ChatColor.GREEN);
        
        //Check config if AutoStart is enabled, if it is; start the Time keeper.
        //If not, Let console know how to enable it manually.
        if (instance.getConfig().getBoolean("RPTime.AutoStart")) {
            timeCatcher = new TimeCatcher();
            // A delay of 0 and a period of 20 ticks runs the update about once per second at 20
            // ticks per second.
            timeCatcher.runTaskTimer(instance, 0, 20);
        } else {
            sendConsoleMessage("Type '/restartrptime' to enable RPTime. Or, Enable 'AutoStart' in config.", ChatColor.WHITE);
        }
    }
    
    /**
     * This method will fire when onServerCommand is fired by the server.
     * This is for commands from the console.
     * @param e ServerCommandEvent
     */
    @EventHandler
    public void onServerCommand(ServerCommandEvent e) {
        //If the user enter /restartrptime.
        if (e.getCommand().equalsIgnoreCase("restartrptime")) {
            //If TimeCatcher is running, stop it.
            if (timeCatcher != null) {
                // The old timer is cancelled first so two timers never both set world time.
                timeCatcher.cancel();
            }
            //Start TimeCatcher.
            timeCatcher = new TimeCatcher();
            // This uses the same schedule as startup, so a restart also picks up a changed
            // TimeZone right away.
            timeCatcher.runTaskTimer(instance, 0, 20);
            //Tell console that we restarted the Time
            sendConsoleMessage("RPTime has been restarted!", ChatColor.GREEN);
        
        //If the user enters /time or /rptime; tell them the time of RPTime
        } else if (e.getCommand().equalsIgnoreCase("time") || e.getCommand().equalsIgnoreCase("rptime")) {
            // Console commands arrive without the leading slash, unlike player messages.
            sendConsoleMessage(ChatColor.GREEN + "The current time is: " + ChatColor.GOLD + currentTime, ChatColor.WHITE);

        }
    }
    
    
    /**
     * This method will fire when the commandPreProcess event is triggered. 
     * AKA Any command is entered. This is to listen for for commands from players.
     * @param e PlayerCommandPreprocessEvent
     */
    @EventHandler 
    public void onComand(PlayerCommandPreprocessEvent e) {
        //If user types /restartrptime.
        if (e.getMessage().equalsIgnoreCase("/restartrptime")) {
            //Make sure player is OP or has permission rptime.admin
            if (e.getPlayer().isOp() || e.getPlayer().hasPermission("rptime.admin")) {
                //If TimeCatcher is running, stop it.
                if (timeCatcher != null) {
                    // The old timer is cancelled first so two timers never both set world time.
                    timeCatcher.cancel();
                }
                timeCatcher = new TimeCatcher();
                timeCatcher.runTaskTimer(instance, 0, 20);
                e.getPlayer().sendMessage(ChatColor.GREEN + "RPTime has been restarted!");
            } else {
                //If the user doesn't have permission.
                e.getPlayer().sendMessage(ChatColor.RED + "You do not have permission to use that command.");
            }
            //Cancel the command event, because we don't want the server to process it.
            e.setCancelled(true);
            
        //If the user enters /time or /rptime, lets tell them the current time.
        }else if (e.getMessage().equalsIgnoreCase("/time") || e.getMessage().equalsIgnoreCase("/rptime")) {
            // Only the exact message matches, so "/time set day" is left to the server.
            e.getPlayer().sendMessage(ChatColor.GREEN + "The current time is: " + ChatColor.GOLD + currentTime);
            //Cancel the command event, because we don't want the server to process it.
            e.setCancelled(true);
        }
    }
    
    /**
     * Class That is the Time Keeper.
     * Handles Time.
     */
    class TimeCatcher extends BukkitRunnable {
        
        /**
         * Basically the same as a repeating Sync task, except this inherits methods from Bukkit.
         */
        @Override
        public void run() {
            
            //Set formatter to use hh:mm:a
            DateFormat formatter = new SimpleDateFormat("hh:mm:a", Locale.US);
            //Set timezone to what is written in config.
            formatter.setTimeZone(TimeZone.getTimeZone(instance.getConfig().getString("RPTime.TimeZone")));
            //Get current server time, and set it to be formatted as precified above.
            String time = formatter.format(Calendar.getInstance().getTime());
            
            //One string for AM/PM, and ints for hours and minutes.
            String amPm = "";
            int hour = 0, mins = 0;
            
            //Get whether it is AM or PM, and set it. Also get Mins from format.
            amPm = time.split(":")[2];
            // The pattern has three colon-separated fields: hours, minutes and the AM/PM marker at
            // index 2.
            mins = Integer.parseInt(time.split(":")[1]);
            
            //Following section gets and calculates the Hour time according to a 24hr Clock.
            //NOT 12hr Clock; but 24hr Clock.
            if (amPm.equalsIgnoreCase("AM")) {
                if(Integer.parseInt(time.split(":")[0]) != 12) {
                    hour = Integer.parseInt(time.split(":")[0]);
                } else {
                    // Midnight becomes hour 24, which gives 24000 - 6000 = 18000 ticks, the same
                    // value hour 0 would reach through the wrap-around branch.
                    hour = Integer.parseInt(time.split(":")[0]) + 12;
                }
            } else {
                if(Integer.parseInt(time.split(":")[0]) != 12) {
                    hour = Integer.parseInt(time.split(":")[0]) + 12;
                } else {
                   // Noon stays 12, which gives 12000 - 6000 = 6000 ticks.
                   hour = Integer.parseInt(time.split(":")[0]);
                }
            }
            
            //Set a float, use the Hour time and minutes for the total mins.
            //Multiply by 1000.0 before dividing by 60.0, so whole ticks stay exact in the float.
            float totalMins = (hour*60.0f) + mins;
            // At 1000 ticks per hour 13:30 becomes 810 minutes, then 810000, then 13500, then
            // 7500 after the 6000 offset.
            totalMins = totalMins * 1000.0f;
            //Divide by 60.0 to get curTicks of server.
            float curTicks = totalMins / 60.0f;
            //6000.0 is subtracted to adjust the ticks; because 6 in the morning is tick 0 in Minecraft.
            if (curTicks < 6000.0f) {
                // Times before 6:00 wrap to the end of the day, so 02:00 gives 2000, then 4000
                // here, then 20000.
                curTicks = (6000.0f - curTicks);
                curTicks = 24000.0f - curTicks;
            } else {
                curTicks = curTicks - 6000.0f;
            }
            
            //Set curentTime string.
            currentTime = (hour > 12 ? hour - 12 : hour) + ":" + ( mins > 9 ? mins : "0" + mins) + " " + amPm + (instance.getConfig().getBoolean("RPTime.ShowTick") ? " - " + curTicks+ "WT" : "");
            
            //   Foreach World, set the time; don't set the Time of a world if it is ignored.
            for (World world : instance.getServer().getWorlds()) {
            boolean world_effected = true;
                // Ignored world names match case-insensitively, and this list is read again on
                // every run, so config edits apply on the next tick.
                for (String world_name : (List<String>) instance.getConfig().getList("RPTime.IgnoreWorlds")) {
                    if (world.getName().equalsIgnoreCase(world_name)) {
                        world_effected = false;
                        break;
                    }
                }
                if (!world_effected) {
                   continue; 
                }
            // The cast drops the fraction, so 13:31 gives 7516.67, which is truncated to 7516.
            world.setTime((long) curTicks);
            }
        }
    }
    
}
