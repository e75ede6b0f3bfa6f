package org.syvovel.lunarstaffvelocity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lunarclient.apollo.module.staffmod.StaffModModule;
import com.lunarclient.apollo.module.transfer.TransferModule;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.StandInProxy;

// Runs the plug-in in the stand-in proxy and reads what its console prints; the log goes to standard error.
class LunarStaffVelocityTest {

    /**
     * The leading space makes each concatenation a separate join word, and the proxy takes every
     * word after the name as a permission, so "join D" + PERMISSION + "enable" gives D the node
     * lunarstaffvelocity.command.enable.
     */
    private static final String PERMISSION = " lunarstaffvelocity.command.";
    private static final String NOT_LUNAR = "That player is not using Lunar Client or Apollo did not detect them.";

    /**
     * Captured when JUnit builds the instance for each test, before start replaces the streams, so
     * restore puts back the real ones.
     */
    private final PrintStream out = System.out;
    private final PrintStream err = System.err;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();
    private StandInProxy proxy;

    @BeforeEach
    void start() throws Exception {
        System.setOut(new PrintStream(this.printed, true));
        System.setErr(new PrintStream(this.log, true));
        start(new StaffModModule(), new TransferModule());
    }

    @AfterEach
    void restore() {
        System.setOut(this.out);
        System.setErr(this.err);
    }

    /**
     * Each call installs a new Apollo and proxy, dropping earlier commands and players, but the
     * log buffer is never reset, so log assertions also see every earlier start.
     */
    private void start(Object... apolloModules) throws Exception {
        this.proxy = new StandInProxy(LunarStaffVelocity.class, apolloModules);
        run("join Alex lunar", "join Bob",
                "join Mod lunar" + PERMISSION + "enable" + PERMISSION + "disable" + PERMISSION + "transfer");
    }

    private List<String> run(String... lines) {
        this.printed.reset();
        Stream.of(lines).forEach(this.proxy::console);
        // An empty buffer gives an empty list, which the self-transfer checks expect.
        return this.printed.toString().lines().toList();
    }

    @Test
    void startLogsSuccess() {
        assertTrue(this.log.toString().contains("LunarStaff-Velocity enabled successfully."));
    }

    @Test
    void startWithoutAModuleLogsItAndLeavesLsvUnregistered() throws Exception {
        start(new TransferModule());
        assertTrue(this.log.toString().contains("StaffModModule not found."));
        start(new StaffModModule());
        assertTrue(this.log.toString().contains("TransferModule not found."));
        // The last start lacks TransferModule and no lsv command is registered, so the console
        // line ends in Unknown command.
        assertEquals(List.of("Unknown command: lsv"), run("lsv enable Alex"));
    }

    @Test
    void enableTurnsXrayOnAndTellsSenderAndTarget() {
        assertEquals(List.of("[Lunar Client of Alex] staff mods on: [XRAY]", "Enabled Lunar staff mod for Alex.",
                "[to Alex] Your Lunar staff mod has been enabled."), run("lsv enable Alex"));
        // When the sender is the target, only the target message appears, and the proxy strips the
        // leading slash.
        assertEquals(List.of("[Lunar Client of Mod] staff mods on: [XRAY]", "[to Mod] Your Lunar staff mod has been enabled."),
                run("as Mod /lsv enable Mod"));
    }

    @Test
    void disableTurnsXrayOffAndTellsSenderAndTarget() {
        run("lsv enable Alex", "lsv enable Mod");
        assertEquals(List.of("[Lunar Client of Alex] staff mods on: []", "Disabled Lunar staff mod for Alex.",
                "[to Alex] Your Lunar staff mod has been disabled."), run("lsv disable Alex"));
        assertEquals(List.of("[Lunar Client of Mod] staff mods on: []", "[to Mod] Your Lunar staff mod has been disabled."),
                run("as Mod lsv DISABLE Mod"));
    }

    @Test
    void transferReachesTheClientAndTellsTheSenderItsAnswer() {
        assertEquals(List.of("[Lunar Client of Alex] transfer requested to lobby.example"), run("lsv transfer Alex lobby.example"));
        // The proxy turns accept into ACCEPTED and completes the pending transfer, whose answer
        // goes to the console that sent it.
        assertEquals(List.of("Transfer accepted for Alex to lobby.example."), run("answer Alex accept"));
    }

    @Test
    void transferRejectionAndFailureReachTheSenderButNotAPlayerTransferringThemselves() {
        run("lsv transfer Alex lobby.example");
        assertEquals(List.of("Transfer rejected by Alex."), run("answer Alex reject"));
        run("lsv transfer Alex lobby.example");
        // Quitting completes the pending request exceptionally, which reaches the sender as this
        // line and the log as a failure.
        assertEquals(List.of("Internal error while transferring Alex."), run("quit Alex"));
        assertTrue(this.log.toString().contains("Transfer failed for Alex"));
        run("as Mod lsv transfer Mod lobby.example");
        // Mod sent the request to himself, so his answer prints nothing.
        assertEquals(List.of(), run("answer Mod accept"));
        run("as Mod lsv transfer Mod lobby.example");
        assertEquals(List.of(), run("quit Mod"));
        assertTrue(this.log.toString().contains("Transfer failed for Mod"));
    }

    @Test
    void suggestsSubcommandsThenPlayersByPrefixAndNothingForTheAddress() {
        // In order: no argument and an empty argument both list every subcommand, TR matches
        // transfer ignoring case, a matches only Alex among Alex, Bob and Mod, and the empty
        // address slot gets nothing.
        assertEquals(List.of("[enable, disable, transfer]", "[enable, disable, transfer]", "[transfer]", "[Alex]", "[]"),
                run("suggest lsv", "suggest lsv ", "suggest lsv TR", "suggest lsv enable a", "suggest lsv transfer Alex "));
    }

    @Test
    void wrongUseAnswersWithUsageOrTheReason() {
        // Each input gives one line in order: missing player, missing address, an extra word, two
        // unknown players, three commands on Bob, who is not on Lunar, and an unknown subcommand.
        assertEquals(List.of("Usage: /lsv <enable|disable> <player> OR /lsv transfer <player> <serverip>",
                "Usage: /lsv transfer <player> <serverip>", "Usage: /lsv <enable|disable> <player>",
                "Player not found.", "Player not found.",
                NOT_LUNAR, NOT_LUNAR, NOT_LUNAR,
                "Usage: /lsv <enable|disable|transfer> <player> [serverip]"),
                run("lsv enable", "lsv transfer Alex", "lsv enable Alex now", "lsv enable Nobody", "lsv transfer Nobody x",
                        "lsv enable Bob", "lsv disable Bob", "lsv transfer Bob x", "lsv foo Alex"));
    }

    @Test
    void eachSubcommandNeedsItsOwnPermission() {
        run("join E" + PERMISSION + "disable" + PERMISSION + "transfer", "join D" + PERMISSION + "enable" + PERMISSION + "transfer",
                "join T" + PERMISSION + "enable" + PERMISSION + "disable");
        // E, D and T each lack only the node their command needs, and the refusal goes to the
        // player, not the console.
        assertEquals(List.of("[to E] You do not have permission.", "[to D] You do not have permission.",
                "[to T] You do not have permission."), run("as E lsv enable Alex", "as D lsv disable Alex", "as T lsv transfer Alex x"));
    }
}
