// Paper API stand-in: only what LogPass and bStats call.
package org.bukkit.command;

public abstract class Command {
}
