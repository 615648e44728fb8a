/*
 * Runs the RPTime plug-in on the test server: start writes a config.yml under an RPTime section,
 * captures standard output, sets each world's time to -1 and loads the plug-in; tests then drive
 * ticks and commands and compare world times with the tick the zone's clock maps to, and the
 * output with expected messages.
 */
package com.fenrador.rptime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Locale;

import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each test has the stand-in server load RPTime by plugin.yml in a new folder. */
class RPTimeTest {
    @TempDir
    File folder;
    private final PrintStream stdout = System.out;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private Server server;
    private World world;

    /**
     * Config lines need two-space indentation to sit under RPTime. Output is captured before the
     * server exists so the enable messages count, and -1 is set before load: ticksNow never gives
     * a negative value, so a -1 left after ticks means the world was untouched.
     */
    private void start(String config) throws Exception {
        File file = new File(folder, "plugins/RPTime/config.yml");
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), "RPTime:\n" + config);
        System.setOut(new PrintStream(output, true));
        server = new Server(folder);
        server.getWorlds().forEach(world -> world.setTime(-1));
        server.load(getClass().getClassLoader());
        world = server.getWorlds().get(0);
    }

    @AfterEach
    void restoreOutput() {
        System.setOut(stdout);
    }

    private void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tick();
        }
    }

    /** The world holds the tick of the clock in the zone, read before or after the ticks. */
    private void assertTicksNow(String zone, int ticks) {
        // Reading the clock before and after the ticks lets the check pass when a minute turns
        // between the two reads.
        long before = ticksNow(zone);
        tick(ticks);
        assertTrue(world.getTime() == before || world.getTime() == ticksNow(zone), zone + ": " + world.getTime());
    }

    private static long ticksNow(String zone) {
        ZonedDateTime now = ZonedDateTime.now(ZoneId.of(zone));
        // Minutes since 06:00, wrapped into one day, at 1000 ticks per hour; multiplying before
        // dividing keeps precision. For example 07:30 gives 90 * 1000 / 60 = 1500, and 00:00 gives
        // floorMod(-360, 1440) = 1080, so 18000.
        return Math.floorMod(now.getHour() * 60 + now.getMinute() - 6 * 60, 24 * 60) * 1000 / 60;
    }

    @Test
    void enableCopiesDefaultsKeepsUserValueAndWaitsForRestart() throws Exception {
        start("  AutoStart: false\n");
        // The user's AutoStart: false stays, and the missing defaults are appended after it.
        assertEquals("RPTime:\n  AutoStart: false\n  TimeZone: UTC\n  ShowTick: false\n  IgnoreWorlds: []\n",
                Files.readString(new File(folder, "plugins/RPTime/config.yml").toPath()));
        assertTrue(output.toString().contains("RPTime v1.0.0 has been enabled!\n\u00a76[RPTime] \u00a7fType '/restartrptime'"));
        tick(40);
        assertEquals(-1, world.getTime());
    }

    @Test
    void keepsTimeEverySecondOfEveryWorldNotIgnored() throws Exception {
        // WORLD_Nether differs in case from world_nether, yet that world keeps -1, so the match is
        // not case-sensitive.
        start("  IgnoreWorlds: [WORLD_Nether]\n");
        assertTicksNow("UTC", 1);
        assertEquals(-1, server.getWorlds().get(1).getTime());
        assertEquals(world.getTime(), server.getWorlds().get(2).getTime());
        // After a reset the world is untouched for 19 ticks and set on the 20th: a 20-tick period.
        world.setTime(-1);
        tick(19);
        assertEquals(-1, world.getTime());
        assertTicksNow("UTC", 1);
    }

    @Test
    void consoleRestartCancelsTheOldTimeKeeper() throws Exception {
        start("");
        tick(10);
        server.command("restartrptime");
        assertTrue(output.toString().endsWith("\u00a7aRPTime has been restarted!\n"));
        tick(1);
        world.setTime(-1);
        // The old keeper would run 20 ticks after its first run, the new one 10 ticks later.
        tick(10);
        // Ticks 12 to 21 hold the old keeper's second run, at tick 21 after its first at tick 1,
        // so a -1 here shows it was cancelled.
        assertEquals(-1, world.getTime());
        assertTicksNow("UTC", 10);
    }

    @Test
    void consoleTimeAndRptimeTellTheTimeWithTicks() throws Exception {
        start("  ShowTick: true\n");
        tick(1);
        server.command("time");
        server.command("RPTime");
        String told = "\u00a76[RPTime] \u00a7f\u00a7aThe current time is: \u00a76" + RPTime.currentTime + "\n";
        assertTrue(output.toString().endsWith(told + told));
        // With ShowTick, the world's tick, a dot with digits and WT follow the 12-hour time.
        assertTrue(RPTime.currentTime.matches("\\d+:\\d\\d [AP]M - " + world.getTime() + "\\.\\d+WT"));
    }

    @Test
    void playerRestartNeedsOperatorOrPermission() throws Exception {
        start("");
        Object keeper = RPTime.timeCatcher;
        server.command("/restartrptime");
        assertSame(keeper, RPTime.timeCatcher);
        server.command("op");
        server.command("/restartrptime");
        assertNotSame(keeper, RPTime.timeCatcher);
        CommandSender admin = new CommandSender("[to Admin] ");
        admin.permissions.add("rptime.admin");
        server.getPluginManager().callEvent(new PlayerCommandPreprocessEvent(admin, "/restartrptime"));
        assertTrue(output.toString().endsWith("[to Player] \u00a7cYou do not have permission to use that command.\n"
                + "Made the player a server operator\n[to Player] \u00a7aRPTime has been restarted!\n"
                + "[to Admin] \u00a7aRPTime has been restarted!\n"));
    }

    @Test
    void playerTimeAndRptimeAreAnsweredAndLongerCommandsLeftToTheServer() throws Exception {
        start("");
        tick(1);
        server.command("/time");
        server.command("/RPTIME");
        // Only the bare commands are answered, in any case; with arguments the event stays
        // uncancelled, so the server reports an unknown command.
        server.command("/time set day");
        String told = "[to Player] \u00a7aThe current time is: \u00a76" + RPTime.currentTime + "\n";
        assertTrue(output.toString().endsWith(told + told + "[to Player] Unknown command: /time set day\n"));
    }

    @Test
    void everyHourOfTheDayTurnsIntoItsTick() throws Exception {
        Locale.setDefault(Locale.KOREA);
        // Etc/GMT signs are inverted, so Etc/GMT+5 is UTC-5; offsets -12 to 11 give 24 whole-hour
        // zones, one per hour of the day.
        for (int offset = -12; offset <= 11; offset++) {
            String zone = "Etc/GMT" + (offset < 0 ? "" : "+") + offset;
            start("  TimeZone: " + zone + "\n");
            assertTicksNow(zone, 1);
        }
    }
}
