// Paper API stand-in: only what LogPass and bStats call.
package io.papermc.paper.event.player;

import io.papermc.paper.chat.ChatRenderer;
import java.util.Set;
import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerEvent;

public class AsyncChatEvent extends PlayerEvent {
    private final Set<Audience> viewers;
    /**
     * Final, with no setter; Paper's message(Component) lets handlers replace the text.
     */
    private final Component message;
    private ChatRenderer renderer;

    public AsyncChatEvent(Player player, Set<Audience> viewers, Component message, ChatRenderer renderer) {
        super(player);
        this.viewers = viewers;
        this.message = message;
        this.renderer = renderer;
    }

    public Set<Audience> viewers() {
        return viewers;
    }

    public Component message() {
        return message;
    }

    public ChatRenderer renderer() {
        return renderer;
    }

    public void renderer(ChatRenderer renderer) {
        this.renderer = renderer;
    }
}
