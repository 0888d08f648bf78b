package github.scarsz.discordsrv.dependencies.jda.api.entities;

/** Stand-in for the Discord user of DiscordSRV's JDA: only its mention. */
public interface User {
    String getAsMention();
}
