/*
 * Drives the plug-in end to end. Each test writes settings into a temporary server folder, starts
 * a Server and feeds it console lines such as join, as, click, move, block and tick. It then
 * checks the console and player message logs, the files under plugins/Portals and the plugin's
 * portal maps. Standard output is captured for each test, so printed notices such as update and
 * sound errors can also be asserted.
 */
package plugins.aljedthelegit.portals;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Starts the plug-in as the stand-in server's console does, in a fresh server folder, and drives it by console lines.
class PortalsTest {

	/**
	 * JUnit gives each test a new empty directory, so no portals.yml or settings carry over from
	 * another test.
	 */
	@TempDir
	File folder;
	Server server;
	/**
	 * Everything printed during a test collects here, and systemOut keeps the original stream so
	 * that restoreOut can put it back.
	 */
	ByteArrayOutputStream out = new ByteArrayOutputStream();
	PrintStream systemOut = System.out;

	/**
	 * bob joins as op, takes the wand and clicks blocks (2,64,2) and (4,66,4), so his corners span
	 * the box with x and z from 2 to 4 and y from 64 to 66.
	 */
	static final String CORNERS = "join bob op;as bob /pwand;click bob left 2 64 2;click bob right 4 66 4";
	/**
	 * Adds a portal named gate over that box, then sets its destination where bob stands after his
	 * move: (10.5, 70, 10.5) with yaw 90 and pitch 10.
	 */
	static final String GATE = CORNERS + ";as bob /portal create gate;move bob 10.5 70 10.5 90 10;as bob /portal setdest gate";
	/**
	 * %1$s is the player name passed to run, and both positions, (3.5,64,3.5) and (3.5,65,3.5),
	 * lie inside the box from CORNERS.
	 */
	static final String WALK_IN = "move %1$s 3.5 64 3.5;move %1$s 3.5 65 3.5";

	@BeforeEach
	void captureOut() {
		// Autoflush makes each println reach out immediately, so assertions see it without a
		// flush.
		System.setOut(new PrintStream(out, true));
	}

	@AfterEach
	void restoreOut() {
		System.setOut(systemOut);
	}

	File file(String name) {
		return new File(folder, "plugins/Portals/" + name);
	}

	// Starts with settings.properties as shipped but for the given "Key: value" lines.
	void start(String... settings) throws Exception {
		String text = new String(getClass().getResourceAsStream("/settings.properties").readAllBytes());
		for (String setting : settings) {
			// With (?m), ^ matches at each line start, so the whole line with that key is replaced
			// and its indentation kept. For example, "Throw: true" rewrites an indented "Throw: …"
			// line. A key with no matching line changes nothing, and the key is read as a regex.
			text = text.replaceAll("(?m)^(\\s*)" + setting.split(":")[0] + ":.*", "$1" + setting);
		}
		// file("") is the data folder plugins/Portals, created so that the settings file exists
		// before the server starts.
		file("").mkdirs();
		Files.writeString(file("settings.properties").toPath(), text);
		// Each call builds a new Server, and so a new plug-in instance, over the same folder;
		// after onDisable, start acts as a restart.
		server = new Server(folder);
	}

	void run(String lines, Object... args) throws Exception {
		// lines is formatted first, so %1$s and %2$s take the names in args, and only then is it
		// split into single console lines at each semicolon.
		for (String line : String.format(lines, args).split(";")) {
			server.run(line);
		}
	}

	List<String> log(String name) {
		// null selects the console's log. Any other name must belong to a player who has joined,
		// or get returns null and reading log throws.
		return name == null ? server.console.log : server.players.get(name).log;
	}

	List<String> tail(String name, int lines) {
		// Returns the last lines messages in order, and throws when the log holds fewer lines than
		// that.
		return log(name).subList(log(name).size() - lines, log(name).size());
	}

	String last(String name) {
		return tail(name, 1).get(0);
	}

	int count(String name, String line) {
		return Collections.frequency(log(name), line);
	}

	@Test
	void startWritesTheFilesAndAnswersWithTheVersion() throws Exception {
		// Skips start(), so the plug-in runs in an empty folder and must create all four files
		// itself.
		server = new Server(folder);
		for (String name : List.of("portals.yml", "settings.properties", "messages.yml", "listOfSounds.yml")) {
			assertTrue(file(name).exists(), name);
		}
		run("/portal;/pwand");
		// Both commands come from the console: /portal alone answers with name and version, and
		// /pwand refuses a sender that is not a player.
		assertEquals(List.of("§b§lPortal - ExampleAuthor §9Version: 1.0", "§bType /portal help for help!", "Error: Command could not be handled; invalid sender."), log(null));
	}

	@Test
	void outdatedSettingsAreMovedAsideNumbered() throws Exception {
		// Each start with version 2 moves the old file aside under the first unused number, #0 and
		// then #1, and leaves a settings file at version 3.
		for (int i = 0; i < 2; i++) {
			start("Settings-Version: 2");
			assertTrue(Files.readString(file("settings.properties.outdated#" + i).toPath()).contains("Settings-Version: 2"));
		}
		assertTrue(Files.readString(file("settings.properties").toPath()).contains("Settings-Version: 3"));
	}

	@Test
	void settingsAndMessagesAreReadAgainAndWrittenAgain() throws Exception {
		start();
		// Replaces both files while the plug-in runs, and expects the new Wand-Item and message to
		// be in use within 20 ticks.
		Files.writeString(file("settings.properties").toPath(), "Settings-Version: 3\nWand-Item: STICK\n");
		Files.writeString(file("messages.yml").toPath(), "Portal:\n  gate:\n    Message: Go away\n");
		run("tick 20;join bob op;as bob /pwand");
		assertTrue(last("bob").contains("STICK"));
		assertEquals("Go away", Main.getPlugin().getMessages().getString("Portal.gate.Message"));
		// After the files are deleted, another 20 ticks are expected to write them back.
		file("settings.properties").delete();
		file("messages.yml").delete();
		run("tick 20");
		assertTrue(file("settings.properties").exists() && file("messages.yml").exists());
	}

	@Test
	void helpTranslatesColourCodes() throws Exception {
		start();
		run("/portal help");
		// Help is ten console lines, and the second shows the &-codes turned into § codes.
		assertEquals(10, log(null).size());
		assertEquals("§1/Portal Help §9- Get help message.", log(null).get(1));
	}

	@Test
	void pwandGivesTheWandOnlyWithPermission() throws Exception {
		start();
		run("join bob op;as bob /pwand;join alice;as alice /pwand");
		// bob is op, so the default Wand-Item, BLAZE_ROD, is his first item, while alice has no
		// permissions and gets nothing.
		assertEquals("BLAZE_ROD", server.players.get("bob").getInventory().items.get(0).getType().name());
		assertEquals("§4Error: §cYou are not permitted to use this command.", last("alice"));
		assertTrue(server.players.get("alice").getInventory().items.isEmpty());
	}

	@Test
	void wandClicksSetThatPlayersCorners() throws Exception {
		start();
		// alice clicks without a wand, so only bob's corners are recorded.
		run(CORNERS + ";join alice;click alice left 5 5 5");
		assertEquals(new Location(org.bukkit.Bukkit.getWorld("world"), 2, 64, 2), Main.getPlugin().loc1.get("bob"));
		assertEquals(new Location(org.bukkit.Bukkit.getWorld("world"), 4, 66, 4), Main.getPlugin().loc2.get("bob"));
		assertNull(Main.getPlugin().loc1.get("alice"));
	}

	@Test
	void createMakesAPortalWithItsDefaultMessage() throws Exception {
		start();
		run("join bob op;as bob /portal create gate");
		// Creating before any corners are set answers with a tip naming the wand.
		assertEquals("§4Tip: §cThe wand is: BLAZE_ROD§c.", last("bob"));
		// Creating "Gate" is stored under "gate" with a default permission message, as the
		// duplicate error and the keySet check below confirm.
		run(CORNERS + ";as bob /portal create Gate");
		assertTrue(Files.readString(file("messages.yml").toPath()).contains("gate:\n    Message: '&4Error: &cYou are not permitted to use this portal.'"));
		// A duplicate name, a missing name, a player without permission and the console each get
		// their own error, and no portal is added.
		run("as bob /portal create gate;as bob /portal create;join alice;as alice /portal create x;/portal create x");
		assertEquals(List.of("§4Error: §cThat portal already exists.", "§4Error: §cUsage: /portal create <portalname>."), tail("bob", 2));
		assertEquals("§4Error: §cYou are not permitted to use this command.", last("alice"));
		assertEquals("Error: Command could not be handled; invalid sender.", last(null));
		assertEquals(Collections.singleton("gate"), Main.getPlugin().portals.keySet());
	}

	@Test
	void setdestIsWhereThePlayerStands() throws Exception {
		start();
		// After GATE, bob stands at (10.5,70,10.5), facing yaw 90 and pitch 10. setdest fails for
		// an unknown name, without a name, for alice and for the console.
		run(GATE + ";as bob /portal setdest none;as bob /portal setdest;join alice;as alice /portal setdest gate;/portal setdest gate");
		assertEquals(server.players.get("bob").getLocation(), Main.getPlugin().portals.get("gate").getDest());
		assertEquals(List.of("§4Error: §cThat portal doesn't exist.", "§4Error: §cUsage: /portal setdest <portalname>."), tail("bob", 2));
		assertEquals("§4Error: §cYou are not permitted to use this command.", last("alice"));
		assertEquals("Error: Command could not be handled; invalid sender.", last(null));
	}

	@Test
	void listNamesEveryPortal() throws Exception {
		start();
		run(CORNERS + ";as bob /portal create one;as bob /portal create two;/portal list");
		// Both names must appear in the single last console line.
		assertTrue(last(null).contains("§fone§b") && last(null).contains("§ftwo§b"));
	}

	@Test
	void deletedPortalStaysGoneAfterRestart() throws Exception {
		start();
		run(GATE + ";as bob /portal create keep");
		// Saves first, so the file check below shows that delete also removes gate from
		// portals.yml.
		Main.getPlugin().saveConfiguration();
		// The console may delete. The second delete finds nothing, and a bare delete gets a usage
		// line that reads /portals.
		run("/portal delete gate;/portal delete gate;/portal delete;join alice;as alice /portal delete keep");
		assertEquals(List.of("§7[§bPortal§7]: §bYou successfully deleted the portal §fgate§b.", "§4Error: §cThat portal doesn't exist.", "§4Error: §cUsage: /portals delete <portalname>."), log(null));
		assertEquals("§4Error: §cYou are not permitted to use this command.", last("alice"));
		String portals = Files.readString(file("portals.yml").toPath());
		assertTrue(!portals.contains("gate") && portals.contains("keep"));
		// onDisable followed by a new start acts as a restart, and only keep is loaded back.
		server.plugin.onDisable();
		start();
		assertEquals(Collections.singleton("keep"), Main.getPlugin().portals.keySet());
	}

	@Test
	void redefineMovesThePortal() throws Exception {
		start();
		// The redefined gate is the single block (20,64,20). Walking in the old box no longer
		// moves bob, who keeps his yaw of 90 and pitch of 10.
		run(GATE + ";click bob left 20 64 20;click bob right 20 64 20;as bob /portal redefine gate;" + WALK_IN, "bob");
		assertEquals("at world 3.5 65.0 3.5 90.0 10.0", last("bob"));
		// Moving inside block (20,64,20) sends bob to the gate's unchanged destination.
		run("move bob 20.5 64 20.5;move bob 20.5 64 20.7");
		assertEquals("at world 10.5 70.0 10.5 90.0 10.0", last("bob"));
	}

	@Test
	void setmessageIsShownWithoutPermission() throws Exception {
		start();
		// The words after the name are joined with a trailing space, giving "&cNo entry ". alice
		// has no node, so she sees the message once, translated, and is not moved.
		run(GATE + ";as bob /portal setmessage gate &cNo entry;join alice;" + WALK_IN, "alice");
		assertTrue(Files.readString(file("messages.yml").toPath()).contains("Message: '&cNo entry '"));
		assertEquals(List.of("at world 3.5 64.0 3.5 0.0 0.0", "§cNo entry ", "at world 3.5 65.0 3.5 0.0 0.0"), log("alice"));
		// A player without permission cannot change the message, and the file keeps the old one.
		run("as alice /portal setmessage gate Come in");
		assertEquals("§4Error: §cYou are not permitted to use this command.", last("alice"));
		assertTrue(Files.readString(file("messages.yml").toPath()).contains("Message: '&cNo entry '"));
	}

	@Test
	void walkingInMovesAndPlaysTheSoundThreeTicksLater() throws Exception {
		// The two numbers logged with the sound are 0.5 and 2.0, the values given here for Pitch1
		// and Pitch2.
		start("Pitch1: 0.5", "Pitch2: 2");
		// Two ticks after bob walks in, he is at the destination but has heard nothing; the third
		// tick plays the sound.
		run(GATE + ";" + WALK_IN + ";tick 2", "bob");
		assertEquals("at world 10.5 70.0 10.5 90.0 10.0", last("bob"));
		run("tick");
		assertEquals("sound ENTITY_ENDERMAN_TELEPORT 0.5 2.0", last("bob"));
		// An unknown sound name set at run time is expected to print an invalid-sound line rather
		// than throw out of run.
		Main.getPlugin().getSettings().set("SoundManager.Sound", "NOISE");
		run(WALK_IN + ";tick 3", "bob");
		assertTrue(out.toString().contains("[Portal]: Invalid sound: NOISE"));
	}

	@Test
	void noDestinationErrorIsHeldBackFortyTicks() throws Exception {
		start();
		run(CORNERS + ";as bob /portal create gate;move bob 3.5 64 3.5");
		// The portal has no destination and bob stays inside it for 100 ticks. Only 3 errors are
		// sent, at the first move and after 40 and 80 ticks.
		for (int i = 0; i < 100; i++) {
			run("move bob 3.5 64 3.5;tick");
		}
		assertEquals(3, count("bob", "§4Error: §cThat portal doesn't have a destination."));
	}

	@Test
	void usePermissionsMovesOnlyWithTheNodeAndHoldsTheMessageBack() throws Exception {
		start();
		// carl holds only portal.use.gate, and his second log line must be the destination.
		// Replacing %1 with %2 makes the second walk use alice, who has neither op nor the node.
		run(GATE + ";join carl;perm carl portal.use.gate;join alice;" + WALK_IN + ";" + WALK_IN.replace("%1", "%2"), "carl", "alice");
		assertEquals("at world 10.5 70.0 10.5 90.0 10.0", log("carl").get(1));
		// As with the missing destination, 100 ticks inside give alice only 3 permission errors.
		for (int i = 0; i < 100; i++) {
			run("move alice 3.5 64 3.5;tick");
		}
		assertEquals(3, count("alice", "§4Error: §cYou are not permitted to use this portal."));
	}

	@Test
	void throwPushesUpOrBackAndBackAgainTwentyTicksLater() throws Exception {
		start("Throw: true");
		// Expects an upward push of 1.5 before STONE is placed at (3,65,3), and after it a push of
		// (0,0,-1), the reverse of alice's facing at yaw 0 and pitch 0. Nineteen ticks add
		// nothing, and the twentieth repeats that push.
		run(GATE + ";join alice;move alice 3.5 64 3.5;move alice 3.5 64 3.5;block 3 65 3 STONE;move alice 3.5 64 3.5;tick 19");
		assertEquals(List.of("velocity 0.0 1.5 0.0", "§4Error: §cYou are not permitted to use this portal.", "at world 3.5 64.0 3.5 0.0 0.0", "velocity 0.0 0.0 -1.0", "at world 3.5 64.0 3.5 0.0 0.0"), tail("alice", 5));
		run("tick");
		assertEquals("velocity 0.0 0.0 -1.0", last("alice"));
	}

	@Test
	void bungeeCordPortalsConnectToTheServerNamedAfterThem() throws Exception {
		// Runs once with permissions on and once with them off. Deleting portals.yml first stops
		// the second round from loading hub from the first.
		for (String usePermissions : List.of("true", "false")) {
			file("portals.yml").delete();
			start("BungeeCord: true", "Use-Permissions: " + usePermissions);
			run(CORNERS + ";as bob /portal create hub;" + WALK_IN, "bob");
			assertTrue(log("bob").contains("§1Since 'BungeeCord' is true. This is a notification."));
			// hub gets a destination with x 0.0. Walking in sends exactly one Connect message for
			// a server named hub and leaves bob where he walked.
			assertEquals(0.0, Main.getPlugin().portals.get("hub").getDest().getX());
			assertEquals(List.of("plugin message BungeeCord: Connect hub", "at world 3.5 65.0 3.5 0.0 0.0"), tail("bob", 2));
			assertEquals(1, count("bob", "plugin message BungeeCord: Connect hub"));
		}
		// A portal made before BungeeCord was turned on has no destination, and connects too.
		file("portals.yml").delete();
		start();
		run(CORNERS + ";as bob /portal create lobby");
		server.plugin.onDisable();
		start("BungeeCord: true");
		// carl holds only portal.use.lobby, not op, and his second log line must be the Connect
		// message.
		run("join carl;perm carl portal.use.lobby;" + WALK_IN, "carl");
		assertEquals("plugin message BungeeCord: Connect lobby", log("carl").get(1));
	}

	@Test
	void stopSavesPortalsAndTheNextStartLoadsThem() throws Exception {
		start();
		run(GATE);
		// onDisable is expected to save, so the next start loads gate with its exact coordinates,
		// yaw and pitch, and bob is moved there.
		server.plugin.onDisable();
		start();
		assertEquals(new Location(org.bukkit.Bukkit.getWorld("world"), 10.5, 70, 10.5, 90, 10), Main.getPlugin().portals.get("gate").getDest());
		run("join bob op;" + WALK_IN, "bob");
		assertEquals("at world 10.5 70.0 10.5 90.0 10.0", last("bob"));
	}

	@Test
	void updateLinesOnlyForANewerVersion() throws Exception {
		for (String version : List.of("2.0", "1.0")) {
			// Updater-URL becomes the folder's file: URI, and the test expects the appended
			// resource id to name this file. "2.0" must give the notice, while "1.0", equal to the
			// version, must not.
			Files.writeString(new File(folder, "75748").toPath(), version + "\n");
			// Clears captured output, so each round sees only what its own start printed.
			out.reset();
			start("Updater: true", "Updater-URL: " + folder.toURI());
			run("join bob op;join alice");
			boolean newer = version.equals("2.0");
			assertEquals(newer, out.toString().contains("There is a new update available for lPortals!"));
			// When an update exists, an op gets five lines on joining, and alice, who is not op,
			// never gets any.
			assertEquals(newer ? 5 : 0, log("bob").size());
			assertTrue(log("alice").isEmpty());
		}
		// Port 1 on the loopback address is expected to refuse the connection. There is then no
		// notice, and the plug-in still answers commands.
		start("Updater: true", "Updater-URL: http://127.0.0.1:1/");
		assertFalse(out.toString().contains("There is a new update available"));
		run("/portal list");
		assertEquals(1, log(null).size());
	}

	@Test
	void unknownSubCommandIsInvalid() throws Exception {
		start();
		run("/portal foo");
		assertEquals("§cError: §cInvalid sub-command, type /portal help for help.", last(null));
	}
}
