// Paper server stand-in: a command sender whose messages are printed as "[NAME] text".
package com.example.standin;

import java.io.PrintStream;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.command.CommandSender;

class Sender implements CommandSender {
    private final String name;
    private final PrintStream out;

    Sender(String name, PrintStream out) {
        this.name = name;
        this.out = out;
    }

    @Override
    public void sendMessage(String message) {
        out.println("[" + name + "] " + message);
    }

    @Override
    public void sendMessage(Component message) {
        sendMessage(PlainTextComponentSerializer.plainText().serialize(message));
    }

    @Override
    public String getName() {
        return name;
    }

    // The console has every permission.
    @Override
    public boolean hasPermission(String permission) {
        return true;
    }
}
