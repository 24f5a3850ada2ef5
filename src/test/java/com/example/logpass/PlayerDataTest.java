/*
 * Checks that inventory, health and location belong to the account, surviving logout, quit,
 * --force and server restarts, that the join spawn set by an admin persists, and that deleting an
 * account removes its data file.
 */
package com.example.logpass;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;

class PlayerDataTest extends ServerTest {

    @Test
    void liveDataFollowsTheAccount() throws Exception {
        run("join alice", "join bob");
        login("alice", "acct");
        run("alice give DIAMOND 2", "alice damage 5", "alice move 3 64 3", "alice: /logout");
        // Logging out empties the inventory and restores full health.
        has(run("alice status"), "health=20.0 op=false permissions=- inventory=-");
        login("alice", "other");
        has(run("alice status"), "inventory=-");
        // bob gets the location, the 15 health left after 5 damage, and the diamonds alice had on
        // acct.
        has(run("bob: /login acct secret", "bob status"), "location=world,3.0,64.0,3.0 health=15.0", "inventory=DIAMOND*2");
        run("bob give BREAD 1", "quit bob", "alice: /login acct secret --force", "alice give STONE 1");
        has(run("alice status"), "inventory=DIAMOND*2,BREAD*1,STONE*1");
        run("alice: /login other secret --force", "alice: /login acct secret --force", "alice give DIRT 1");
        // stop() ends the server with alice still on acct and the next run starts a new one, so
        // DIRT surviving shows the data was written when the server stopped.
        stop();
        has(run("join carol", "carol: /login acct secret", "carol status"), "inventory=DIAMOND*2,BREAD*1,STONE*1,DIRT*1");
    }

    @Test
    void joiningPlayersLandOnTheSpawnAdminsSet() throws Exception {
        run("join admin", "join bob");
        login("admin", "admin");
        login("bob", "bob");
        has(run("console pass setspawn", "bob: /pass setspawn", "console op admin", "admin move 7 64 7",
                        "admin: /pass setspawn", "join carol", "carol status"),
                "[console] Only players can set the spawn", "[bob] You do not have permission to set the spawn.",
                "[admin] Join spawn set", "status carol location=world,7.0,64.0,7.0");
        stop();
        has(run("join dave", "dave status"), "status dave location=world,7.0,64.0,7.0");
    }

    @Test
    void deletingAnAccountDeletesItsPlayerData() throws Exception {
        run("join alice");
        login("alice", "alice");
        // The file is named after the lower-cased account name.
        File data = new File(dir, "plugins/LogPass/playerdata/alice.yml");
        run("alice give DIAMOND 1", "alice: /logout");
        assertTrue(data.exists());
        run("console pass delete alice");
        assertFalse(data.exists());
        login("alice", "alice");
        has(run("alice status"), "inventory=-");
    }
}
