/*
 * Stands in for one table of the game's table server. It seats the joined clients and stand-in
 * players, runs the hands with the project's own engine (unnamed.SeatTable, which also judges the
 * showdown) and sends every state to the clients in the layout PokerTable.readGameState reads.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import unnamed.GameConstants;
import unnamed.GameState;
import unnamed.PlayerProfile;
import unnamed.SeatTable;

class StubTable implements Runnable {
    static final int TURN_SECONDS = 20;
    static final int WARN_SECONDS = 30;
    static final String[] BOT_NAMES = {"Bertram", "Clover", "Dimitri", "Esmeralda", "Fergus", "Gretchen", "Horatio", "Isolde"};
    static int botsMade;

    final int id, gameType, level, capacity;
    final SeatTable engine = new SeatTable();
    final GameState state = new GameState();
    /** Per seat: the player's name (null when free), avatar, chips while not in the engine. */
    final String[] names = new String[6];
    final int[] avatars = new int[6];
    final int[] chips = new int[6];
    final boolean[] inEngine = new boolean[6];
    final Udp.Session[] clients = new Udp.Session[6];
    /** Per seat: the user (a client's or a stand-in player's) whose pots go to the leaderboard. */
    final StubServer.User[] users = new StubServer.User[6];
    final boolean[] leaving = new boolean[6];
    final int[] missed = new int[6];
    final long[] warnedAt = new long[6];
    Integer action;
    boolean running;

    StubTable(int id, int gameType, int level, int bots) {
        this.id = id;
        this.gameType = gameType;
        this.level = level;
        capacity = gameType == 1 ? 2 : 6;
        engine.reset();
        engine.setBlinds(GameConstants.BET_RANGES[level][0], GameConstants.BET_RANGES[level][1]);
        // Picks the first dealer; the hands start from phase 1.
        engine.advance();
        for (int i = 0; i < bots; i++) {
            seatBot((i + 1) % capacity);
        }
    }

    void seatBot(int seat) {
        names[seat] = BOT_NAMES[botsMade % BOT_NAMES.length] + (botsMade < BOT_NAMES.length ? "" : "" + botsMade / BOT_NAMES.length);
        botsMade++;
        synchronized (StubServer.class) {
            users[seat] = StubServer.newUser(names[seat]);
        }
        // Every other stand-in player shows a photo (its user id, fetched over HTTP), the rest a built-in avatar.
        avatars[seat] = users[seat].id % 2 == 0 ? users[seat].id : StubServer.RANDOM.nextInt(7);
        chips[seat] = GameConstants.BUY_INS[level];
        inEngine[seat] = false;
    }

    int seated() {
        int n = 0;
        for (String name : names) {
            n += name == null ? 0 : 1;
        }
        return n;
    }

    String title() {
        return StubServer.LEVEL_NAMES[level] + (gameType == 1 ? " Heads-Up " : " Table ") + (id + 1);
    }

    static StubTable findSeat(String name) {
        for (StubTable table : StubServer.tables) {
            for (String seatName : table.names) {
                if (seatName != null && seatName.equalsIgnoreCase(name)) {
                    return table;
                }
            }
        }
        return null;
    }

    /** Seats a client until it leaves; returns the reason when it cannot. */
    synchronized String join(Udp.Session session, int avatar) {
        // A player joining again before the seat was let go keeps it; others take the first free seat.
        int seat = -1;
        for (int i = 0; i < capacity; i++) {
            if (clients[i] != null && clients[i].user == session.user) {
                seat = i;
                break;
            }
            if (names[i] == null && seat < 0) {
                seat = i;
            }
        }
        int buyIn = GameConstants.BUY_INS[level];
        if (seat < 0) {
            return "This table is full.";
        }
        if (names[seat] == null) {
            synchronized (StubServer.class) {
                if (session.user.bank < buyIn) {
                    return "You do not have enough money in your Online Bank to join this table.";
                }
                session.user.bank -= buyIn;
            }
            names[seat] = session.user.name;
            users[seat] = session.user;
            chips[seat] = buyIn;
            inEngine[seat] = false;
        } else {
            Udp.sessions.remove(clients[seat].id);
        }
        avatars[seat] = avatar;
        session.seat = seat;
        clients[seat] = session;
        leaving[seat] = false;
        Udp.send(session, message((byte) -10, (byte) seat, (short) session.id, players()));
        broadcast(message((byte) 2, players()));
        if (!running) {
            running = true;
            new Thread(this, "table " + id).start();
        }
        return null;
    }

    /** A message from a seated client: chat, leave, a betting action or "still here". */
    synchronized void message(Udp.Session session, int kind, DataInputStream in) throws IOException {
        int seat = session.seat;
        System.out.println("stub: table " + id + " seat " + seat + " sends " + kind);
        missed[seat] = 0;
        warnedAt[seat] = 0;
        if (kind == -8) {
            broadcast(message((byte) -8, (byte) seat, in.readUTF()));
        } else if (kind == -2) {
            leaving[seat] = true;
            notifyAll();
        } else if (kind == 1) {
            int amount = in.readInt();
            if (state.waitingForAction && state.activeSeat == seat) {
                action = amount;
                notifyAll();
            }
        }
    }

    public synchronized void run() {
        try {
            while (true) {
                if (engine.phase == 1 && !between()) {
                    running = false;
                    return;
                }
                if (engine.advance()) {
                    engine.writeTo(state);
                    action = null;
                    broadcast(stateMessage());
                    if (state.round == 12) {
                        keepScores();
                    }
                    pause(state.round == 3 || state.round == 5 || state.round == 7 || state.round == 9 ? 300 : 1200);
                } else if (state.handOver) {
                    // The engine holds the result until told to go on.
                    pause(3000);
                    engine.holdShowdown = false;
                } else if (state.waitingForAction) {
                    turn(state.activeSeat);
                } else {
                    pause(1000);
                }
            }
        } catch (InterruptedException e) {
            running = false;
        }
    }

    /** Between hands: lets leavers go, replaces broke players, seats newcomers; false when no client is left. */
    boolean between() {
        boolean anyClient = false;
        for (int i = 0; i < 6; i++) {
            if (names[i] == null) {
                continue;
            }
            if (inEngine[i]) {
                chips[i] = engine.slots[i].stack;
            }
            boolean broke = inEngine[i] && !engine.slots[i].occupied;
            if (clients[i] != null && warnedAt[i] != 0 && System.currentTimeMillis() - warnedAt[i] > WARN_SECONDS * 1000) {
                leaving[i] = true;
            }
            if (clients[i] != null && (leaving[i] || broke)) {
                if (!leaving[i]) {
                    Udp.send(clients[i], message((byte) -6, "You have no chips left."));
                }
                synchronized (StubServer.class) {
                    clients[i].user.bank += broke ? 0 : chips[i];
                }
                Udp.sessions.remove(clients[i].id);
                clients[i] = null;
                names[i] = null;
                users[i] = null;
                engine.slots[i].occupied = false;
                inEngine[i] = false;
            } else if (broke) {
                seatBot(i);
            }
            if (names[i] != null && !inEngine[i]) {
                engine.slots[i].sit(names[i], (byte) (clients[i] == null ? 2 : 0), chips[i]);
                inEngine[i] = true;
            }
            anyClient |= clients[i] != null;
        }
        for (int i = 0; i < 6; i++) {
            engine.slots[i].occupied = names[i] != null;
        }
        broadcast(message((byte) 3, players()));
        return anyClient;
    }

    /** Waits for the seat's action: a stand-in player checks or calls, a client gets TURN_SECONDS. */
    void turn(int seat) throws InterruptedException {
        PlayerProfile player = state.players[seat];
        if (clients[seat] == null) {
            pause(700);
            if (!engine.act(Math.min(state.currentBet - player.bet, player.chips))) {
                engine.act(-1);
            }
            return;
        }
        long end = System.currentTimeMillis() + (TURN_SECONDS + 2) * 1000;
        while (action == null && !leaving[seat] && System.currentTimeMillis() < end) {
            wait(end - System.currentTimeMillis());
        }
        if (action != null && engine.act(action)) {
            System.out.println("stub: table " + id + " seat " + seat + " acts " + action);
            return;
        }
        if (action != null) {
            // Not an amount the engine takes: the state goes out again and the turn goes on.
            action = null;
            broadcast(stateMessage());
            return;
        }
        engine.act(-1);
        if (!leaving[seat] && ++missed[seat] == 2) {
            warnedAt[seat] = System.currentTimeMillis();
            Udp.send(clients[seat], message((byte) 5, WARN_SECONDS, "Are you still there? Press OK to stay at the table."));
        }
    }

    void keepScores() {
        synchronized (StubServer.class) {
            for (int i = 0; i < 6; i++) {
                if (users[i] != null && state.players[i].winnings > 0) {
                    StubServer.scores.add(new long[] {users[i].id, gameType, System.currentTimeMillis(), state.players[i].winnings});
                }
            }
        }
    }

    void pause(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            wait(Math.max(1, end - System.currentTimeMillis()));
        }
    }

    void broadcast(byte[] payload) {
        for (int i = 0; i < 6; i++) {
            if (clients[i] != null && !leaving[i]) {
                Udp.send(clients[i], payload);
            }
        }
    }

    /** The player list: count, then per seat its number, name, chips and avatar. */
    byte[] players() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bytes.write(seated());
        for (int i = 0; i < 6; i++) {
            if (names[i] != null) {
                byte[] player = message((byte) i, names[i], inEngine[i] ? engine.slots[i].stack : chips[i], avatars[i]);
                bytes.write(player, 0, player.length);
            }
        }
        return bytes.toByteArray();
    }

    /** Writes a payload: each Byte, Short and Integer as such, a String as UTF, a byte[] as it is. */
    static byte[] message(Object... fields) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            for (Object field : fields) {
                if (field instanceof String) {
                    out.writeUTF((String) field);
                } else if (field instanceof byte[]) {
                    out.write((byte[]) field);
                } else if (field instanceof Short) {
                    out.writeShort((Short) field);
                } else if (field instanceof Byte) {
                    out.writeByte((Byte) field);
                } else {
                    out.writeInt((Integer) field);
                }
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return bytes.toByteArray();
    }

    /** A game state (type 1), the mirror of PokerTable.readGameState. */
    byte[] stateMessage() {
        GameState s = state;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeByte(1);
            out.writeInt(TURN_SECONDS);
            out.writeByte((s.betsCollected ? 4 : 0) | (s.waitingForAction ? 2 : 0) | (s.cardsShown ? 1 : 0));
            out.writeByte(s.dealer);
            out.writeByte(s.round);
            out.writeByte(s.playerCount);
            out.writeByte(s.dealtCount);
            out.writeInt(s.raiseStep);
            out.writeByte(s.waitingForAction ? s.activeSeat : -1); // -1: no seat must act
            out.writeInt(s.currentBet);
            out.write(s.dealOrder);
            out.writeByte(s.sidePotCount);
            for (int pot : s.pots) {
                out.writeInt(pot);
            }
            out.writeByte(0);
            out.write(s.board);
            for (PlayerProfile p : s.players) {
                out.writeByte((p.seated ? 4 : 0) | (p.inHand ? 2 : 0) | (p.winner ? 1 : 0));
                out.writeInt(p.chips);
                out.writeInt(p.bet);
                out.writeInt(p.winnings);
                out.writeByte(p.lastAction);
                out.write(p.holeCards, 0, 2);
                int options = 0;
                for (byte option : p.options) {
                    options |= option > 0 ? 1 << option - 1 : 0;
                }
                out.writeByte(options);
                out.writeByte(p.handRank);
                out.write(p.handCards, 0, 5);
            }
            for (int pot = 0; pot < 5; pot++) {
                out.writeByte(s.winnerCounts[pot]);
                out.write(s.winners[pot]);
            }
            for (int seat = 0; seat < 6; seat++) {
                int hits = (s.holeHits[seat][0] ? 2 : 0) | (s.holeHits[seat][1] ? 1 : 0);
                for (int card = 0; card < 5; card++) {
                    hits |= s.boardHits[seat][card] ? 2 << 5 - card : 0;
                }
                out.writeByte(hits);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return bytes.toByteArray();
    }
}
