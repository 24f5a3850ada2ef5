/*
 * Checks that op status and extra nodes belong to the account, not the player: /pass op and /pass
 * perm act at once on whoever holds the account, they move with it on logout, login, --force and
 * quit, op and deop are recorded on the account, deletion clears them, and with LuckPerms they
 * come from the account UUID's user.
 */
package com.example.logpass;

import org.junit.jupiter.api.Test;

class PermissionLinkTest extends ServerTest {

    @Test
    void passOpSetsTheAccountsOpAtOnce() throws Exception {
        run("join alice");
        login("alice", "acct");
        // The value must read true or false in any case: "maybe" gives the usage, "TRUE" is
        // accepted, and alice's status shows op without her logging in again.
        has(run("console pass op nobody true", "console pass op acct maybe", "console pass op acct TRUE",
                        "alice status"), "[console] No account named \"nobody\".", "[console] Usage: /pass op",
                "[console] Account \"acct\" is now OP.", "op=true");
        has(run("console pass op acct false", "alice status"), "op=false");
    }

    @Test
    void passPermAddsListsAndRemovesNodes() throws Exception {
        run("join alice");
        login("alice", "acct");
        // The second add is refused as a duplicate, and the node takes effect at once, letting
        // alice create an account.
        has(run("console pass perm add acct logpass.admin", "console pass perm add acct logpass.admin",
                        "console pass perm list acct", "alice status", "alice: /pass create bob secret"),
                "[console] \"acct\" already has", "[console] \"acct\" permissions: logpass.admin",
                "permissions=logpass.admin", "[alice] Account \"bob\" created.");
        has(run("console pass perm remove acct logpass.admin", "console pass perm remove acct logpass.admin",
                        "alice: /pass create carol secret"), "[console] Removed \"logpass.admin\"",
                "[console] \"acct\" doesn't have", "[alice] You do not have permission");
    }

    @Test
    void permissionsAndOpFollowTheAccount() throws Exception {
        run("join alice", "join bob", "console pass create other secret");
        login("alice", "acct");
        run("console pass perm add acct some.node", "console pass op acct true", "alice: /logout");
        // After /logout the player keeps neither the op nor the node.
        has(run("alice status"), "op=false permissions=-");
        run("alice: /login acct secret");
        has(run("alice: /login other secret --force", "alice status"), "op=false permissions=-");
        has(run("bob: /login acct secret", "bob status"), "op=true permissions=some.node");
        // Forcing acct back moves its op and node from bob to alice, leaving bob with none.
        has(run("alice: /login acct secret --force", "bob status", "alice status"), "status bob location=world,0.0,64.0,0.0 health=20.0 op=false permissions=-",
                "status alice location=world,0.0,64.0,0.0 health=20.0 op=true permissions=some.node");
        has(run("quit alice", "join alice", "alice status"), "op=false permissions=-");
    }

    @Test
    void opAndDeopAreMirroredOntoTheAccount() throws Exception {
        run("join alice", "join admin");
        login("alice", "acct");
        login("admin", "admin");
        // Opping the player records op on acct, so it returns after logging in again.
        run("console op alice", "alice: /logout", "alice: /login acct secret");
        has(run("alice status"), "op=true");
        // The admin account is opped so the player on it can use /deop, and that deop is recorded
        // on acct too.
        run("console pass op admin true", "admin: /deop alice", "alice: /logout", "alice: /login acct secret");
        has(run("alice status"), "op=false");
    }

    @Test
    void deletingAnAccountDeletesItsPermissions() throws Exception {
        run("console pass create acct secret", "console pass perm add acct some.node", "console pass op acct true",
                "console pass delete acct", "console pass create acct secret");
        has(run("console pass perm list acct", "join alice", "alice: /login acct secret", "alice status"),
                "\"acct\" has no extra permission nodes.", "op=false permissions=-");
    }

    @Test
    void luckPermsHoldsTheAccountsPermissionsAndOp() throws Exception {
        // LuckPerms must be chosen before the first run, since run starts the server only when
        // none is running.
        start(true);
        String uuid = PermissionLink.accountUuid("acct").toString();
        run("join alice");
        has(login("alice", "acct"), "created. LuckPerms UUID: " + uuid);
        // With LuckPerms, /pass op and /pass perm only point to the lp command for the account
        // UUID and change nothing.
        has(run("console pass op acct true", "console pass perm add acct x", "alice status"),
                "manage this with /lp user " + uuid + " permission set logpass.op true",
                "manage permissions with /lp user " + uuid, "op=false permissions=-");
        run("console lp user " + uuid + " permission set some.node true", "console lp user " + uuid
                + " permission set logpass.op true", "alice: /logout", "alice: /login acct secret");
        has(run("alice status"), "op=true permissions=", "some.node");
        // Deop and op on the player are written to the account's user in LuckPerms, as the status
        // after each relogin shows.
        run("console deop alice", "alice: /logout", "alice: /login acct secret");
        has(run("alice status"), "op=false");
        run("console op alice", "alice: /logout", "alice: /login acct secret");
        has(run("alice status"), "op=true");
    }
}
