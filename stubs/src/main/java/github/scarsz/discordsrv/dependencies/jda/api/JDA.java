package github.scarsz.discordsrv.dependencies.jda.api;

import github.scarsz.discordsrv.dependencies.jda.api.entities.User;

/** Stand-in for the JDA that DiscordSRV ships: only the user lookup. */
public interface JDA {
    User getUserById(String id);
}
