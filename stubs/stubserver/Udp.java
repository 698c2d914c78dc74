/*
 * Stands in for the datagram side of the game's table server: acks every client packet by its
 * sequence number, keeps the joined clients' sessions and hands their messages to the tables.
 */
package stubserver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class Udp extends Thread {
    static final int MAGIC1 = 0xD647CD35, MAGIC2 = 0xAA5C453F;
    static DatagramSocket socket;
    static final Map<Integer, Session> sessions = new ConcurrentHashMap<Integer, Session>();
    /** Sequence numbers handled, per session id or (before the join) per client address. */
    static final Map<String, Set<Integer>> seen = new HashMap<String, Set<Integer>>();
    static int lastSessionId;

    static class Session {
        int id;
        int seq;
        InetSocketAddress address;
        StubServer.User user;
        StubTable table;
        int seat;
    }

    Udp(int port, InetAddress host) throws IOException {
        socket = new DatagramSocket(port, host);
    }

    public void run() {
        byte[] buffer = new byte[600];
        while (!socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
                receive(packet);
            } catch (Exception e) {
                if (!socket.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    static synchronized void receive(DatagramPacket packet) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(packet.getData(), 0, packet.getLength()));
        int length = in.readShort();
        if (in.readInt() != MAGIC1 || in.readInt() != MAGIC2) {
            return;
        }
        in.readInt();
        int type = in.readByte();
        int seq = in.readInt();
        InetSocketAddress from = (InetSocketAddress) packet.getSocketAddress();
        send(from, 27, 1, from.getAddress().getAddress(), from.getPort(), seq);
        int sessionId = type == 1 ? 0 : in.readShort();
        String key = sessionId != 0 ? "session " + sessionId : from.toString();
        // A connection starts with ping 0; a new connection from a reused port starts over.
        if (type == 1 && seq == 0) {
            seen.remove(key);
        }
        Set<Integer> handled = seen.computeIfAbsent(key, k -> new HashSet<Integer>());
        if (!handled.add(seq) || type == 1) {
            return;
        }
        in.readByte();
        byte[] payload = new byte[length - 22];
        in.readFully(payload);
        DataInputStream message = new DataInputStream(new ByteArrayInputStream(payload));
        int kind = message.readByte();
        if (kind == -10) {
            join(from, message.readShort(), message.readInt(), message.readUTF());
            return;
        }
        Session session = sessions.get(sessionId);
        if (session == null) {
            return;
        }
        session.address = from;
        // A payload of the single byte 0xF8 only reports the client's new address.
        if (payload.length > 1 || kind != -8) {
            session.table.message(session, kind, message);
        }
    }

    static void join(InetSocketAddress from, int gameId, int avatar, String token) throws IOException {
        Session session = new Session();
        session.address = from;
        synchronized (StubServer.class) {
            session.user = StubServer.bySession.get(token);
        }
        String refusal;
        if (session.user == null) {
            refusal = "Please log in again to play online.";
        } else if (gameId < 0 || gameId >= StubServer.tables.size()) {
            refusal = "That table does not exist.";
        } else {
            session.table = StubServer.tables.get(gameId);
            lastSessionId = lastSessionId % 32767 + 1;
            session.id = lastSessionId;
            refusal = session.table.join(session, avatar);
        }
        if (refusal != null) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeByte(-10);
            out.writeByte(-1);
            out.writeUTF(refusal);
            send(from, 22 + bytes.size(), 0, 0, (short) 0, (byte) 0, bytes.toByteArray());
        } else {
            sessions.put(session.id, session);
        }
    }

    /** Sends a game packet: header, the session's next sequence number, session id, seat, payload. */
    static void send(Session session, byte[] payload) {
        synchronized (session) {
            send(session.address, 22 + payload.length, 0, session.seq++, (short) session.id, (byte) session.seat, payload);
        }
    }

    /** Sends the 15-byte header (length, the two magic numbers, ms since start, kind) and the fields. */
    static void send(InetSocketAddress to, int length, int kind, Object... fields) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeShort(length);
            out.writeInt(MAGIC1);
            out.writeInt(MAGIC2);
            out.writeInt((int) (System.currentTimeMillis() - StubServer.START));
            out.writeByte(kind);
            for (Object field : fields) {
                if (field instanceof byte[]) {
                    out.write((byte[]) field);
                } else if (field instanceof Byte) {
                    out.writeByte((Byte) field);
                } else if (field instanceof Short) {
                    out.writeShort((Short) field);
                } else {
                    out.writeInt((Integer) field);
                }
            }
            socket.send(new DatagramPacket(bytes.toByteArray(), bytes.size(), to));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
