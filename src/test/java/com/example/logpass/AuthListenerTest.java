/*
 * Checks what a player who has not logged in may do: kicked by 60 seconds but not at 58, every
 * action cancelled, chat and commands other than login refused, and chat seen only by logged-in
 * players and the console.
 */
package com.example.logpass;

import org.junit.jupiter.api.Test;

class AuthListenerTest extends ServerTest {

    @Test
    void kicksOnlyPlayersNotLoggedInAfterTheTimeout() throws Exception {
        run("join bob", "join alice");
        login("alice", "alice");
        lacks(run("wait 58"), "kicked");
        String out = run("wait 2", "bob status", "alice status");
        has(out, "[bob] kicked: You took too long to log in.", "Unknown line: bob status", "status alice");
        lacks(out, "[alice] kicked");
    }

    @Test
    void locksDownPlayersNotLoggedIn() throws Exception {
        String out = run("join bob", "bob move 1 64 1", "bob break", "bob place", "bob interact", "bob damage 5",
                "bob: hi", "bob: /uuid", "bob status");
        // The status still shows the start point and full health, so the move and the damage were
        // undone.
        has(out, "bob break cancelled", "bob place cancelled", "bob interact cancelled", "bob damage cancelled",
                "[bob] Please log in first", "[bob] You must log in first.",
                "status bob location=world,0.0,64.0,0.0 health=20.0");
        // A command that only begins with /login is still refused.
        has(run("bob: /loginx"), "[bob] You must log in first.");
        has(login("bob", "bob"), "[bob] Logged in as bob.");
        has(run("bob move 1 64 1", "bob break", "bob status"), "bob break done", "location=world,1.0,64.0,1.0");
    }

    @Test
    void showsChatOnlyToLoggedInPlayersWithTheAccount() throws Exception {
        run("join alice", "join bob", "join carol");
        login("alice", "acct");
        login("carol", "carol");
        String out = run("alice: hello");
        has(out, "[carol] alice [acct] hello", "[alice] alice [acct] hello", "[console] alice [acct] hello");
        lacks(out, "[bob] alice");
    }
}
