package com.example.logpass;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class AccountTest extends ServerTest {

    @Test
    void createsAccountsForAdminsOnly() throws Exception {
        run("join admin", "join bob");
        login("admin", "admin");
        login("bob", "bob");
        // Opping the player admin lets them create carol, bob is refused, and the console is
        // refused both for the existing name and for "abc", below the minimum length of 4.
        has(run("console op admin", "admin: /pass create carol secret", "bob: /pass create dave secret",
                        "console pass create carol other", "console pass create erin abc"),
                "[admin] Account \"carol\" created.", "[bob] You do not have permission to create accounts.",
                "[console] An account named \"carol\" already exists.", "[console] Password must be at least 4");
    }

    @Test
    void logsInOnlyWithTheRightArguments() throws Exception {
        run("join alice", "join bob", "console pass create other secret");
        has(run("alice: /login nobody secret", "alice: /login other wrong", "alice: /login other"),
                "[alice] No such account.", "[alice] Incorrect password.", "[alice] Usage: /login");
        login("alice", "acct");
        // Once logged in, alice cannot log into a second account, and bob cannot take acct while
        // alice holds it without --force.
        has(run("alice: /login other secret", "bob: /login acct secret"), "[alice] You are already logged in with acct.",
                "[bob] You are already logged in somewhere else.");
        // --force moves acct to bob and logs alice out, which her refused /uuid then shows.
        has(run("bob: /login acct secret --force", "alice: /uuid"),
                "[alice] You were logged out because \"acct\"", "[bob] Logged in as acct.", "[alice] You must log in");
        has(run("bob: /login other secret --force"), "[bob] Logged in as other.");
    }

    @Test
    void logoutLocksThePlayerDownAgain() throws Exception {
        run("join alice");
        login("alice", "alice");
        has(run("alice: /logout", "alice break", "alice: /uuid"), "[alice] Logged out of alice.",
                "alice break cancelled", "[alice] You must log in first.");
    }

    @Test
    void changesResetsAndDeletesPasswords() throws Exception {
        run("join alice", "join bob");
        login("alice", "alice");
        has(run("alice: /pass change wrong newpass", "alice: /pass change secret newpass", "alice: /logout",
                        "alice: /login alice newpass"), "[alice] Your current password is incorrect.",
                "[alice] Password changed.", "[alice] Logged in as alice.");
        // Deleting an account logs out the player using it, and its old password no longer works.
        has(run("console pass reset alice reset1", "console pass delete alice", "alice: /uuid",
                        "alice: /login alice reset1"), "[console] Password for \"alice\" has been reset.",
                "[console] Account \"alice\" deleted.", "[alice] You must log in", "[alice] No such account.");
        login("bob", "bob");
        // A player deleting their own account must give its password.
        has(run("bob: /pass delete wrong", "bob: /pass delete secret", "bob: /login bob secret"),
                "[bob] Incorrect password.", "[bob] Your account \"bob\" has been deleted.", "[bob] No such account.");
    }

    @Test
    void printsOneUuidPerAccount() throws Exception {
        run("join alice", "join bob");
        // The account is created as "Alice", so the UUIDs for "alice", "ALICE" and the logged-in
        // player all match.
        login("alice", "Alice");
        login("bob", "bob");
        String uuid = PermissionLink.accountUuid("alice").toString();
        has(run("alice: /uuid", "console uuid ALICE", "console pass uuid alice"),
                "[alice] " + uuid, "[console] " + uuid + "\n[console] " + uuid);
        has(run("bob: /uuid alice", "bob: /pass uuid alice"), "[bob] You do not have permission to look up other",
                "[bob] You do not have permission to look up account UUIDs.");
    }

    @Test
    void migratesALegacyPlainTextPassword() throws Exception {
        // The file is written before the first run, which starts the server, so the plugin finds
        // the legacy entry when it loads.
        File accounts = new File(dir, "plugins/LogPass/accounts.yml");
        accounts.getParentFile().mkdirs();
        Files.writeString(accounts.toPath(), "old:\n  password: plain1\n");
        run("join alice");
        has(run("alice: /login old plain1", "alice: /logout"), "[alice] Logged in as old.");
        String stored = Files.readString(accounts.toPath());
        // After the first login the entry holds a salt and hash and neither the password key nor
        // the plain text, and the next login passes against the new hash.
        has(stored, "salt:", "hash:");
        lacks(stored, "password", "plain1");
        has(run("alice: /login old plain1"), "[alice] Logged in as old.");
    }
}
