/*
 * Plays a session through join, login, chat, a command, logout and quit, then reads the three log
 * files the plugin wrote under its logs folder.
 */
package com.example.logpass;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class ActivityLoggerTest extends ServerTest {

    @Test
    void logsEachJoinLoginChatCommandLogoutAndQuit() throws Exception {
        run("join alice");
        login("alice", "acct");
        run("alice: hello there", "alice: /uuid", "alice: /logout", "quit alice");
        Path logs = dir.toPath().resolve("plugins/LogPass/logs");
        String stats = Files.readString(logs.resolve("stats.log"));
        has(stats, "alice [not logged in] JOIN uuid=", "alice [acct] LOGIN uuid=", "alice [acct] LOGOUT uuid=",
                "location=world,0.0,64.0,0.0 health=20.0");
        has(Files.readString(logs.resolve("chat.log")), "alice [acct] hello there");
        String commands = Files.readString(logs.resolve("commands.log"));
        // The /login line is logged with its password masked, and "secret" appears nowhere in the
        // commands log.
        has(commands, "alice [not logged in] /login acct ****", "alice [acct] /uuid", "alice [acct] /logout");
        lacks(commands, "secret");
        run("join carol");
        login("carol", "carol");
        run("quit carol");
        // Quitting while logged in still puts the account name on the QUIT line.
        has(Files.readString(logs.resolve("stats.log")), "carol [carol] QUIT");
    }
}
