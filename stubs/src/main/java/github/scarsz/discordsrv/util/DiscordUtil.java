package github.scarsz.discordsrv.util;

import github.scarsz.discordsrv.dependencies.jda.api.JDA;

/** Stand-in for DiscordSRV's DiscordUtil: its JDA knows every user id, as a mention. */
public class DiscordUtil {

    public static JDA getJda() {
        return id -> () -> "<@" + id + ">";
    }
}
