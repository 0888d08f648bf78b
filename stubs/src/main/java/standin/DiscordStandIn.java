/*
 * Serves JDA's login, message posts and role removals from fixed JSON for guild 100, channel 200,
 * role 300 and bot 400, and prints each post and removal; any other request gets 404, unlike
 * Discord.
 */
package standin;

import java.io.IOException;
import java.io.PrintStream;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for Discord's REST API and gateway, enough for JDA to log in: one guild with one text
 * channel and a ban role, the bot as its owner. It prints every message and role removal it gets.
 */
public final class DiscordStandIn extends Dispatcher {

    private static final String SELF = json("{'id':'400','username':'bot'}");
    private static final String GUILD_CREATE = json("""
            {'op':0,'t':'GUILD_CREATE','d':{'id':'100','owner_id':'400','afk_timeout':300,'member_count':1,
            'members':[{'user':SELF,'roles':[]}],'roles':[
            {'id':'100','name':'@everyone','position':0,'permissions':'0','color':0},
            {'id':'300','name':'banned','position':1,'permissions':'0','color':0}],
            'channels':[{'id':'200','type':0,'name':'bans','position':0,'permission_overwrites':[]}],
            'threads':[],'guild_scheduled_events':[],'emojis':[],'voice_states':[]}}""").replace("SELF", SELF);

    private final PrintStream out;

    private DiscordStandIn(PrintStream out) {
        this.out = out;
    }

    /** Listens on the port (0 for a free one) and prints to out. */
    public static MockWebServer start(int port, PrintStream out) throws IOException {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new DiscordStandIn(out));
        server.start(port);
        return server;
    }

    public static void main(String[] args) throws IOException {
        MockWebServer server = start(Integer.parseInt(args[0]), System.out);
        System.out.println("discord-api-url " + server.url("/") + ", guild 100, text channel 200, role 300, bot 400");
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String path = request.getPath();
        String[] parts = path.split("/");
        if (path.startsWith("/?")) {
            return new MockResponse().withWebSocketUpgrade(new Gateway());
        } else if (path.equals("/users/@me")) {
            return answer(SELF);
        } else if (path.matches("/channels/\\d+/messages")) {
            out.println("message in channel " + parts[2] + ": " + request.getBody().readUtf8());
            // Every post gets the same reply, message id 1 in channel 200, whatever channel or
            // body it had.
            return answer(json("{'id':'1','type':0,'channel_id':'200','mentions':[],'mention_roles':[],'author':") + SELF + "}");
        } else if (path.matches("/guilds/\\d+/members/\\d+/roles/\\d+")) {
            // Any guild, member or role id gets 204, with no check that they exist.
            out.println("role " + parts[6] + " removed from " + parts[4]);
            return new MockResponse().setResponseCode(204);
        }
        out.println("not served: " + request.getMethod() + " " + path);
        return new MockResponse().setResponseCode(404);
    }

    /** JSON written with ' for ". */
    private static String json(String text) {
        return text.replace('\'', '"');
    }

    private static MockResponse answer(String body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body);
    }

    /** The gateway: HELLO on open, READY and the guild after IDENTIFY, an ack for each heartbeat. */
    private static final class Gateway extends WebSocketListener {

        @Override
        public void onOpen(WebSocket socket, Response response) {
            socket.send(json("{'op':10,'d':{'heartbeat_interval':45000}}"));
        }

        @Override
        public void onMessage(WebSocket socket, String text) {
            String op = text.replaceFirst("(?s).*?\"op\":(\\d+).*", "$1");
            if (op.equals("1")) {
                socket.send(json("{'op':11}"));
            } else if (op.equals("2")) {
                socket.send(json("{'op':0,'t':'READY','d':{'session_id':'1','guilds':[{'id':'100'}],'private_channels':[],'user':") + SELF + "}}");
                socket.send(GUILD_CREATE);
            }
        }

        @Override
        public void onClosing(WebSocket socket, int code, String reason) {
            socket.close(code, null);
        }
    }
}
