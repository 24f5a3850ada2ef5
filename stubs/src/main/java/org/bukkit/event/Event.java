// Paper API stand-in: only what LogPass and bStats call.
package org.bukkit.event;

// Holds the cancel flag for every event, cancellable or not.
public abstract class Event {
    private boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
