package com.example.logpass;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.standin.StandInServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs LogPass from the test class path in the Paper server stand-in, fed the lines a person types.
 */
abstract class ServerTest {

    @TempDir
    File dir;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private StandInServer server;

    void start(boolean luckPerms) throws Exception {
        server = new StandInServer(dir, getClass().getClassLoader(), luckPerms, new PrintStream(output, true));
    }

    // Plays the lines, starting the server first if needed, and returns what they printed.
    String run(String... lines) throws Exception {
        if (server == null) {
            start(false);
        }
        output.reset();
        for (String line : lines) {
            server.line(line);
        }
        return output.toString();
    }

    // Creates the account with the password "secret" and logs the joined player into it.
    String login(String player, String account) throws Exception {
        return run("console pass create " + account + " secret", player + ": /login " + account + " secret");
    }

    @AfterEach
    void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    static void has(String out, String... texts) {
        for (String text : texts) {
            assertTrue(out.contains(text), () -> "missing \"" + text + "\" in:\n" + out);
        }
    }

    static void lacks(String out, String... texts) {
        for (String text : texts) {
            assertFalse(out.contains(text), () -> "unexpected \"" + text + "\" in:\n" + out);
        }
    }
}
