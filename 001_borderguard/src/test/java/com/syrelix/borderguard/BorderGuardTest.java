package com.syrelix.borderguard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Server;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Drives BorderGuard through the Bukkit stand-in host, as its console would.
 */
class BorderGuardTest {
	/**
	 * Relative to the working directory, so the plugin and the tests share this file; restart
	 * removes it and its folder before each test.
	 */
	static final Path PROPERTIES = Path.of("plugins/BorderGuard/BorderGuard.properties");

	@BeforeEach
	void restart() throws IOException {
		// A server restart loads the plugin anew, so its static maps start empty.
		BorderGuard.worldinfo.clear();
		BorderGuard.playerpositioncheck.clear();
		// The file goes first, because deleteIfExists throws DirectoryNotEmptyException on a
		// folder that still holds it.
		Files.deleteIfExists(PROPERTIES);
		Files.deleteIfExists(PROPERTIES.getParent());
	}

	static String run(String... lines) throws Exception {
		PrintStream console = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Autoflush with UTF-8, matching the decode at the return, keeps the § colour sign in
		// player messages intact.
		System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
		try {
			Server server = new Server();
			server.load(BorderGuardTest.class.getClassLoader());
			server.run(new BufferedReader(new StringReader(String.join("\n", lines))));
		} finally {
			// Restored in finally, so a server that throws still gives System.out back to the test
			// runner.
			System.setOut(console);
		}
		return out.toString(StandardCharsets.UTF_8);
	}

	@Test
	void enableMakesTheFileAndReadsBordersBackAfterARestart() throws Exception {
		// A run with no input lines only enables and disables the plugin, which is enough to
		// create the empty file.
		assertTrue(run().contains("BorderGuard version 1.0 is enabled!"));
		assertEquals("", Files.readString(PROPERTIES));

		run("join Alice w 0 64 0", "Alice /setborder 10");
		// Each saved border holds the owner, the setter's x, y and z, the size, the world and the
		// shape, with a trailing comma.
		assertEquals("borderdata=Alice,0.0,64.0,0.0,10,w,square,\n", Files.readString(PROPERTIES));

		// Without this the static map would still hold Alice's border, and the next run would not
		// prove that the border was read from the file.
		BorderGuard.worldinfo.clear();
		String out = run("join Bob w 0 64 0", "move Bob 5 64 0", "move Bob 12 64 0");
		// Bob's step to x 5 stays inside; x 12 passes the edge at 0 + 10, so he is put back at
		// 9.0, one block inside it.
		assertTrue(out.contains("Bob: §cYou have reached the border.\nBob is at 9.0 64.0 0.0"), out);
	}

	@Test
	void setborderChecksTheSizeAndTheOwner() throws Exception {
		// In order: no size, a non-number, 4 under the minimum of 5, and 5 round accepted. Then
		// Bob in the same world and Carl in w2 are both refused, since Alice owns the border, and
		// Alice resets it to 7.
		String out = run("join Alice w 0 64 0", "join Bob w 0 64 0", "join Carl w2 0 64 0",
				"Alice /setborder", "Alice /setborder abc", "Alice /setborder 4", "Alice /setborder 5 round",
				"Bob /setborder 10", "Carl /setborder 10", "Alice /setborder 7");
		assertTrue(out.contains("Alice: §cYou did not specify the border size.\n"
				+ "Alice: §cThe border size must be numeric.\n"
				+ "Alice: The border size must be at least a value of 5.\n"
				+ "Alice: §eThe border for this world has been set.\n"
				+ "Bob: §cYou do not have permissions to change the border.\n"
				+ "Carl: §cYou do not have permissions to change the border.\n"
				+ "Alice: §eThe border for this world has been set.\n"), out);
		// Only the latest set is kept, and it also replaced the earlier round shape with square.
		assertEquals("borderdata=Alice,0.0,64.0,0.0,7,w,square,\n", Files.readString(PROPERTIES));

		// With Bob's border in another world, Alice may not reset hers, and it stays in force.
		String saved = "borderdata=Alice,0.0,64.0,0.0,10,w,square,\nborderdata=Bob,0.0,64.0,0.0,10,w2,square,\n";
		Files.writeString(PROPERTIES, saved);
		BorderGuard.worldinfo.clear();
		// Alice's reset is refused, so her border of 10 still applies: x 5 passes and x 12 is put
		// back at 9.0.
		out = run("join Alice w 0 64 0", "Alice /setborder 20", "move Alice 5 64 0", "move Alice 12 64 0");
		assertTrue(out.contains("Alice: §cYou do not have permissions to change the border.\n"
				+ "Alice is at 5.0 64.0 0.0\nAlice: §cYou have reached the border.\nAlice is at 9.0 64.0 0.0\n"), out);
		// The refused command leaves the file exactly as written.
		assertEquals(saved, Files.readString(PROPERTIES));
	}

	@Test
	void disableborderAnswersAsTheCodeHasIt() throws Exception {
		String out = run("join Alice w 0 64 0", "join Bob w 0 64 0", "join Ann w2 0 64 0",
				"Alice /disableborder", "Alice /setborder 10", "Ann /disableborder", "Bob /disableborder",
				"join Alice w2 0 64 0", "Alice /disableborder", "join Alice w 0 64 0", "Alice /disableborder",
				"Alice /disableborder");
		// Ann's line gets no reply: she is not the owner and w2 has no border, so nothing is
		// printed between Alice's set and Bob's refusal. Alice in w2 is told the border is already
		// disabled. Her first disable in w removes the only border, so her second finds none.
		assertTrue(out.contains("Alice: §cThere are no borders presently set.\n"
				+ "Alice: §eThe border for this world has been set.\n"
				+ "Bob: §cYou do not have permissions to disable the border.\n"
				+ "Alice: §cThe border is already disabled in this world.\n"
				+ "Alice: §eThe border for this world has been disabled.\n"
				+ "Alice: §cThere are no borders presently set.\n"), out);
		assertEquals("", Files.readString(PROPERTIES));
	}

	@Test
	void walkingPastASquareBorderPutsThePlayerBackOnAir() throws Exception {
		// Solid blocks (id 1) at 9 64 0 and 9 65 0 sit where the push back from x 12 lands.
		String out = run("join Alice w 0 64 0", "Alice /setborder 10", "block w 9 64 0 1", "block w 9 65 0 1",
				"move Alice 5 64 0", "move Alice 12 64 0", "move Alice -12 64 0", "move Alice 0 64 12",
				"move Alice 0 64 -12", "move Alice 5 64 5");
		// Crossing at x 12 lands at x 9 and climbs past both solid blocks to y 66, the first air.
		// The other three crossings land on open ground at x -9, z 9 and z -9. 5 64 5 is inside,
		// so nothing happens.
		assertTrue(out.contains("Alice is at 5.0 64.0 0.0\n"
				+ "Alice: §cYou have reached the border.\nAlice is at 9.0 66.0 0.0\n"
				+ "Alice: §cYou have reached the border.\nAlice is at -9.0 64.0 0.0\n"
				+ "Alice: §cYou have reached the border.\nAlice is at 0.0 64.0 9.0\n"
				+ "Alice: §cYou have reached the border.\nAlice is at 0.0 64.0 -9.0\n"
				+ "Alice is at 5.0 64.0 5.0\n"), out);
	}

	@Test
	void walkingPastARoundBorderPutsThePlayerBackInside() throws Exception {
		String out = run("join Alice w 0 64 0", "Alice /setborder 10 round", "block w 9 64 3 1",
				"move Alice 5 64 0", "move Alice 8 64 6", "move Alice 12 64 0");
		// 8 64 6 lies exactly 10 from the centre (64 + 36 = 100), so a point on the circle is not
		// pushed back. The push from x 12 lands at 9 65 3, one above the solid block put at 9 64
		// 3.
		assertTrue(out.contains("Alice is at 5.0 64.0 0.0\nAlice is at 8.0 64.0 6.0\n"
				+ "Alice: §cYou have reached the border.\nAlice is at 9.0 65.0 3.0\n"), out);
	}

	@Test
	void ridingPastTheBorderPutsTheVehicleBackAndStopsIt() throws Exception {
		String out = run("join Alice w 0 64 0", "Alice /setborder 10", "ride Alice", "move Alice 0 64 5",
				"move Alice 0 64 15");
		// After ride, Alice's moves also print her vehicle's position and velocity, and the
		// in-bounds move keeps the velocity 0 0 5.
		assertTrue(out.contains("Alice's vehicle is at 0.0 64.0 5.0, velocity 0.0 0.0 5.0\n"), out);
		// Crossing at z 15 puts rider and vehicle at z 9 and zeroes the vehicle's velocity.
		assertTrue(out.contains("Alice: §cYou have reached the border.\nAlice is at 0.0 64.0 9.0\n"
				+ "Alice's vehicle is at 0.0 64.0 9.0, velocity 0.0 0.0 0.0\n"), out);
	}
}
