package com.syrelix.borderguard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hypixel.hytale.server.core.plugin.StandInServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Drives BorderGuard through the Hytale stand-in host, as its console would.
 */
class BorderGuardTest {
    private static final Path PROPERTIES = Path.of("mods/BorderGuard/BorderGuard.properties");
    /**
     * Ends in a newline, so each expectation also requires the player's new position to be the
     * very next printed line.
     */
    private static final String REACHED = "[#FF5555]You have reached the border.[/]\n";

    @BeforeEach
    void noSavedBorders() throws IOException {
        // Borders saved by an earlier test would otherwise be read back when the next test's host
        // starts.
        Files.deleteIfExists(PROPERTIES);
    }

    private static String run(String... lines) throws Exception {
        PrintStream console = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        try {
            StandInServer server = new StandInServer();
            server.load(BorderGuardTest.class.getClassLoader());
            server.run(new BufferedReader(new StringReader(String.join("\n", lines))));
        } finally {
            System.setOut(console);
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    @Test
    void startLogsAndABorderHoldsAfterARestart() throws Exception {
        String out = run("join Alice w 0 64 0", "Alice /setborder 10");
        // Start logs initializing, then enabled; running out of input lines stops the host, which
        // logs disabled.
        assertTrue(out.startsWith("[INFO] [BorderGuard] BorderGuard initializing...\n[INFO] [BorderGuard] BorderGuard enabled\n"), out);
        assertTrue(out.endsWith("[INFO] [BorderGuard] BorderGuard disabled\n"), out);
        assertEquals("borderdata=Alice,0.0,64.0,0.0,10,w,square,\n", Files.readString(PROPERTIES));

        out = run("join Bob w 0 64 0", "move Bob 12 64 0");
        // Positions here are block centres: x 12 is put back to block 9, printed 9.5, and z 0
        // becomes 0.5.
        assertTrue(out.contains("Bob: " + REACHED + "Bob is at 9.5 64.0 0.5\n"), out);
    }

    @Test
    void readingTheFileBackSkipsTheLinesItCannotUse() throws Exception {
        // The lines meant for worlds a, b and c must all be skipped: a blank, a comment, a key
        // with no value, another key, too few fields, size 4 under the minimum and a non-number
        // size. Only d is read, with ROUND in capitals and no trailing comma.
        Files.writeString(PROPERTIES, "\n# saved\nborderdata\nother=Alice,0,64,0,10,a,square,\n"
            + "borderdata=Alice,0,64,0\nborderdata=Alice,0,64,0,4,b,square,\nborderdata=Alice,0,64,0,x,c,square,\n"
            + "borderdata=Alice,0,64,0,10,d,ROUND\n");
        String out = run("join Alice a 0 64 0", "Alice /disableborder", "join Alice b 0 64 0", "Alice /disableborder",
            "join Alice c 0 64 0", "Alice /disableborder", "join Alice d 0 64 0", "move Alice 12 64 0",
            "Alice /disableborder");
        String already = "Alice: [#FF5555]The border is already disabled in this world.[/]\n";
        // a, b and c answer already disabled, so no border was loaded for them. d's push back
        // matches the round border's 9.5 64 3.5, so ROUND was read as round.
        assertTrue(out.contains(already + already + already + "Alice: " + REACHED + "Alice is at 9.5 64.0 3.5\n"
            + "Alice: [#FFFF55]The border for this world has been disabled.[/]\n"), out);
    }

    @Test
    void setborderChecksTheSenderTheSizeAndTheOwner() throws Exception {
        // The first line has no player name, so the console sends it and is refused. -5 gets the
        // minimum message, not the numeric one, so a negative size parses as a number.
        String out = run("/setborder 10", "join Alice w 0 64 0", "join Bob w 0 64 0", "join Carl w2 0 64 0",
            "Alice /setborder", "Alice /setborder abc", "Alice /setborder -5", "Alice /setborder 5 round",
            "Bob /setborder 10", "Carl /setborder 10");
        assertTrue(out.contains("Console: [#FF5555]Only players can use this command.[/]\n"
            + "Alice: [#FF5555]You did not specify the border size.[/]\n"
            + "Alice: [#FF5555]The border size must be numeric.[/]\n"
            + "Alice: [#FF5555]The border size must be at least a value of 5.[/]\n"
            + "Alice: [#FFFF55]The border for this world has been set.[/]\n"
            + "Bob: [#FF5555]You do not have permissions to change the border.[/]\n"
            + "Carl: [#FF5555]You do not have permissions to change the border.[/]\n"), out);
        // The accepted border is saved with its shape in lower case.
        assertEquals("borderdata=Alice,0.0,64.0,0.0,5,w,round,\n", Files.readString(PROPERTIES));
    }

    @Test
    void disableborderAnswersAsTheCodeHasIt() throws Exception {
        String out = run("join Alice w 0 64 0", "join Bob w 0 64 0", "join Ann w2 0 64 0", "/disableborder",
            "Alice /disableborder", "Alice /setborder 10", "Ann /disableborder", "Bob /disableborder",
            "join Alice w2 0 64 0", "Alice /disableborder", "join Alice w 0 64 0", "Alice /disableborder");
        String denied = "[#FF5555]You do not have permissions to disable the border.[/]\n";
        // Ann in w2, where no border is set, is refused like Bob in w. Then Alice is told w2 is
        // already disabled, and she disables w.
        assertTrue(out.contains("Console: [#FF5555]Only players can use this command.[/]\n"
            + "Alice: [#FF5555]There are no borders presently set.[/]\n"
            + "Alice: [#FFFF55]The border for this world has been set.[/]\n"
            + "Ann: " + denied + "Bob: " + denied
            + "Alice: [#FF5555]The border is already disabled in this world.[/]\n"
            + "Alice: [#FFFF55]The border for this world has been disabled.[/]\n"), out);
        // Disabling the only border leaves the file empty.
        assertEquals("", Files.readString(PROPERTIES));
    }

    @Test
    void walkingPastASquareBorderPutsThePlayerOnTheFirstAirBlock() throws Exception {
        // Solid blocks at 9 63 0 and 9 64 0: the push from 12.2 lands on block 9 and climbs to y
        // 65, the first air. -12 lands on block -9, whose centre is -8.5. y -5 is kept, since no
        // block is set there.
        String out = run("join Alice w 0 64 0", "Alice /setborder 10", "block w 9 63 0 1", "block w 9 64 0 1",
            "move Alice 12.2 63 0", "move Alice -12 64 0", "move Alice 0 64 12", "move Alice 0 -5 -12",
            "move Alice 5 64 5");
        assertTrue(out.contains("Alice: " + REACHED + "Alice is at 9.5 65.0 0.5\n"
            + "Alice: " + REACHED + "Alice is at -8.5 64.0 0.5\n"
            + "Alice: " + REACHED + "Alice is at 0.5 64.0 9.5\n"
            + "Alice: " + REACHED + "Alice is at 0.5 -5.0 -8.5\n"
            + "Alice is at 5.0 64.0 5.0\n"), out);
    }

    @Test
    void walkingPastARoundBorderPutsThePlayerBackInside() throws Exception {
        String out = run("join Alice w 0 64 0", "Alice /setborder 10 round", "move Alice 8 64 6", "move Alice 12 64 0");
        // 8 64 6 is exactly 10 from the centre and stays; x 12 is put back at the centre of block
        // 9 64 3.
        assertTrue(out.contains("Alice is at 8.0 64.0 6.0\nAlice: " + REACHED + "Alice is at 9.5 64.0 3.5\n"), out);
    }

    @Test
    void ridingPastTheBorderMovesTheMountWithThePlayer() throws Exception {
        String out = run("join Alice w 0 64 0", "Alice /setborder 10", "ride Alice", "move Alice 0 64 15");
        // The mount is moved to the same block centre as its rider.
        assertTrue(out.contains("Alice: " + REACHED + "Alice is at 0.5 64.0 9.5\nAlice's mount is at 0.5 64.0 9.5\n"), out);
    }

    @Test
    void messageAdapterReadsColourCodesJsonAndPlainText() {
        // null gives an empty message, and text with no codes stays unstyled.
        assertEquals("", BorderGuardMessageAdapter.toMessage(null).toString());
        assertEquals("plain", BorderGuardMessageAdapter.toMessage("plain").toString());
        // &C counts as &c, red #FF5555, and &l adds bold to that colour. &r clears both, so the
        // word plain is bare. The § sign works like &, with §9 giving blue. &T is no code, so AT&T
        // stays as typed.
        assertEquals("[#FF5555]Red [/][#FF5555 bold]bold[/] plain [#5555FF]blue[/] AT&T",
            BorderGuardMessageAdapter.toMessage("&CRed &lbold&r plain \u00a79blue&r AT&T").toString());
        // A JSON object with text, color and italic becomes one styled part.
        assertEquals("[#00AA00 italic]Hi[/]",
            BorderGuardMessageAdapter.toMessage("{\"text\":\"Hi\",\"color\":\"#00AA00\",\"italic\":true}").toString());
        // This is not valid message JSON, so it is read as colour-coded text, and &a turns the
        // rest green, #55FF55.
        assertEquals("{\"size\": [#55FF55]5}[/]", BorderGuardMessageAdapter.toMessage("{\"size\": &a5}").toString());
    }
}
