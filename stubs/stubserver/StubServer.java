/*
 * Stands in for the game's servers (game, leaderboard and avatar server over HTTP, the table server
 * over UDP), which are not part of the project. Written from the client's calls as
 * ../shared/PROTOCOL.md lists them; state is kept in memory only.
 * Start: java -cp target/test-classes:target/classes stubserver.StubServer [httpPort] [udpPort]
 * (defaults 8080 5201); tests start it with main and end it with stop.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import javax.imageio.ImageIO;
import unnamed.GameConstants;

public class StubServer {
    static final String[] LEVEL_NAMES = {"Fish", "Rookie", "Rounder", "Pro", "High-Roller", "Legend"};
    static final int START_BANK = GameConstants.BUY_INS[0];
    static final long START = System.currentTimeMillis();
    static final Random RANDOM = new Random();

    static class User {
        int id;
        String name;
        int bank = START_BANK;
        int rating;
    }

    static final List<User> users = new ArrayList<User>();
    static final Map<String, User> byDevice = new HashMap<String, User>();
    static final Map<String, User> bySession = new HashMap<String, User>();
    /** Pots won at the tables: user id, leaderboard (0 table, 1 head-to-head), time, amount. */
    static final List<long[]> scores = new ArrayList<long[]>();
    static final List<StubTable> tables = new ArrayList<StubTable>();

    static HttpServer http;

    /** Stops both servers (for tests that start the stand-in in their own JVM with main). */
    public static void stop() {
        http.stop(0);
        Udp.socket.close();
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        int udpPort = args.length > 1 ? Integer.parseInt(args[1]) : 5201;
        InetAddress loopback = InetAddress.getLoopbackAddress();
        // Each level gets ring tables of six seats and head-to-head tables of two.
        for (int level = 0; level < LEVEL_NAMES.length; level++) {
            // The third ring table is full.
            for (int bots : new int[] {3, 4, 6}) {
                tables.add(new StubTable(tables.size(), 0, level, bots));
            }
            tables.add(new StubTable(tables.size(), 1, level, 1));
            tables.add(new StubTable(tables.size(), 1, level, 1));
        }
        new Udp(udpPort, loopback).start();
        http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
        http.createContext("/", StubServer::handle);
        http.start();
        System.out.println("stub: HTTP on " + loopback.getHostAddress() + ":" + httpPort + ", UDP on " + udpPort);
    }

    /** Builds a reply: a leading 0x00, then tag/value elements and containers. */
    static class Tlv {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();

        Tlv() {
            out.write(0);
        }

        Tlv put(int tag, Object value) {
            out.write(tag);
            byte[] text = String.valueOf(value).getBytes();
            out.write(text, 0, text.length);
            out.write(0);
            return this;
        }

        Tlv open(int tag) {
            out.write(tag);
            return this;
        }

        Tlv close() {
            out.write(0);
            return this;
        }
    }

    static Tlv ok() {
        return new Tlv().put(1, 0);
    }

    static Tlv error(String text) {
        return new Tlv().put(1, 1).put(2, text);
    }

    static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String[] parts = path.split("/");
        String name = parts.length == 0 ? "" : parts[parts.length - 1];
        Map<String, String> q = new HashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        byte[] body;
        try {
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            synchronized (StubServer.class) {
                body = answer(name, q, exchange.getLocalAddress().getAddress().getHostAddress());
            }
        } catch (RuntimeException e) {
            body = error("Bad request: " + e).out.toByteArray();
        }
        System.out.println("stub: " + name + " " + q + " -> " + body.length + " bytes");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream os = exchange.getResponseBody();
        os.write(body);
        os.close();
    }

    static byte[] answer(String name, Map<String, String> q, String host) {
        if (name.equals("init")) {
            // A new device has no name until create_user: tag 11 stays empty and the client offers sign-up.
            User user = byDevice.get(q.get("subid"));
            if (user == null) {
                user = newUser(null);
                byDevice.put(q.get("subid"), user);
            }
            String session = Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE);
            bySession.put(session, user);
            // Tag 5 names the host the table server answers on; tag 10 is the avatar's version.
            return ok().put(3, session).put(5, host).put(11, user.name == null ? "" : user.name).put(14, user.bank).put(9, user.id).put(10, 1).out.toByteArray();
        }
        if (name.equals("avatars")) {
            return avatars(q);
        }
        User user = bySession.get(q.get("sessionid"));
        if (user == null) {
            return error("Your session has expired. Please restart the game.").out.toByteArray();
        }
        if (name.equals("create_user")) {
            String wanted = q.get("username");
            User other = findUser(wanted);
            if (other != null && other != user || StubTable.findSeat(wanted) != null) {
                return error("The username " + wanted + " is already taken.").out.toByteArray();
            }
            user.name = wanted;
            // Tag 7 is the PIN AvatarScreen shows for the custom avatar: the user id.
            return ok().put(3, user.name).put(7, user.id).open(128).put(3, user.bank).close().out.toByteArray();
        }
        if (name.equals("reset_bank")) {
            user.bank = START_BANK;
            return ok().put(3, user.bank).out.toByteArray();
        }
        if (name.equals("get_level_list")) {
            int raised = 0;
            if (user.bank < GameConstants.BUY_INS[0]) {
                user.bank = GameConstants.BUY_INS[0];
                raised = 1;
            }
            Tlv reply = ok().put(3, raised).put(5, user.bank);
            for (int level = 0; level < LEVEL_NAMES.length; level++) {
                reply.open(128).put(1, level).put(2, LEVEL_NAMES[level]).put(3, GameConstants.BUY_INS[level])
                        .put(4, GameConstants.BET_RANGES[level][1]).put(5, 0).close();
            }
            return reply.out.toByteArray();
        }
        if (name.equals("get_table_list")) {
            Tlv reply = ok();
            for (StubTable table : tables) {
                if (table.gameType == Integer.parseInt(q.get("gametype")) && table.level == Integer.parseInt(q.get("level"))) {
                    reply.open(128).put(1, table.id).put(2, table.title()).put(3, table.seated()).put(4, table.capacity).close();
                }
            }
            return reply.out.toByteArray();
        }
        if (name.equals("find_player")) {
            StubTable table = StubTable.findSeat(q.get("username"));
            if (table == null) {
                return error(findUser(q.get("username")) == null ? "There is no player named " + q.get("username") + "."
                        : "Player " + q.get("username") + " is not at a table.").out.toByteArray();
            }
            return ok().open(128).put(1, table.id).put(8, table.id).put(3, table.title()).put(4, LEVEL_NAMES[table.level])
                    .put(5, table.seated()).put(6, table.capacity).put(7, GameConstants.BUY_INS[table.level]).close().out.toByteArray();
        }
        if (name.equals("get_leaderboard")) {
            return leaderboard(Integer.parseInt(q.get("leaderboard")), Integer.parseInt(q.get("time")));
        }
        if (name.equals("rate_game")) {
            user.rating = Integer.parseInt(q.get("rating"));
            return ok().out.toByteArray();
        }
        return error("Unknown request " + name + ".").out.toByteArray();
    }

    static User newUser(String name) {
        User user = new User();
        // User ids start at 100: a seat's avatar number of 50 or more is read as a user id.
        user.id = 100 + users.size();
        user.name = name;
        users.add(user);
        return user;
    }

    static User findUser(String name) {
        for (User user : users) {
            if (name.equalsIgnoreCase(user.name)) {
                return user;
            }
        }
        return null;
    }

    static User userById(long id) {
        for (User user : users) {
            if (user.id == id) {
                return user;
            }
        }
        return null;
    }

    /** Adds up the pots each user won on the chosen board within the time range (all, 24 h, 7 d, 30 d). */
    static byte[] leaderboard(int board, int time) {
        long[] ranges = {Long.MAX_VALUE, 86400000L, 7 * 86400000L, 30 * 86400000L};
        long since = System.currentTimeMillis() - ranges[time];
        Map<Long, Long> sums = new HashMap<Long, Long>();
        for (long[] score : scores) {
            if (score[1] == board && (time == 0 || score[2] >= since)) {
                Long sum = sums.get(score[0]);
                sums.put(score[0], (sum == null ? 0 : sum) + score[3]);
            }
        }
        List<Map.Entry<Long, Long>> rows = new ArrayList<Map.Entry<Long, Long>>(sums.entrySet());
        rows.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        Tlv reply = ok().open(131).put(5, rows.size());
        for (Map.Entry<Long, Long> row : rows) {
            reply.open(128).put(1, userById(row.getKey()).name).put(3, row.getValue()).close();
        }
        return reply.close().out.toByteArray();
    }

    /** One picture per requested user, drawn at the requested size on the requested canvas colour. */
    static byte[] avatars(Map<String, String> q) {
        User user = userById(Long.parseLong(q.get("users[]")));
        if (user == null) {
            return error("There is no user " + q.get("users[]") + ".").out.toByteArray();
        }
        int w = Integer.parseInt(q.get("width"));
        int h = Integer.parseInt(q.get("height"));
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(Integer.parseInt(q.get("canvas"), 16)));
        g.fillRect(0, 0, w, h);
        g.setColor(Color.getHSBColor((user.id * 0.13f) % 1, 0.6f, 0.9f));
        g.fillOval(w / 4, h / 8, w / 2, h / 2);
        g.fillOval(w / 8, h * 5 / 8, w * 3 / 4, h * 3 / 4);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, q.get("imageformat"), png);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        Tlv reply = ok().put(4, 1).open(128).put(1, user.id).put(10, png.size()).close().close();
        reply.out.write(png.toByteArray(), 0, png.size());
        return reply.out.toByteArray();
    }
}
