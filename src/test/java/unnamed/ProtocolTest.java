/*
 * Checks three parts of the client against hand-built input: TlvNode parsing of raw reply bytes,
 * NetworkQueue reading whole HTTP bodies from a loopback com.sun HttpServer, and the token
 * SignedTokens builds. The bytes helper assembles raw replies, and reply() sends a GET through the
 * NetworkQueue singleton and polls until its callback has stored a Request.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Base64;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

/** The server reply format (TLV), its transport and the auth token, as ../shared/PROTOCOL.md describes them. */
public class ProtocolTest {

    /**
     * Each String is written as its default-charset bytes, cut to String.length(), so only
     * single-byte text comes out whole; each Integer becomes one byte (its low 8 bits), so 0x80
     * adds the single byte 0x80.
     */
    private static byte[] bytes(Object... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object p : parts) {
            if (p instanceof String)
                out.write(((String) p).getBytes(), 0, ((String) p).length());
            else
                out.write((Integer) p);
        }
        return out.toByteArray();
    }

    @Test
    public void parsesNestedContainersAndStopsBeforeTrailingImageBytes() throws Exception {
        // header, status 0, a container 0x80 with user id and length, end marker, then PNG bytes
        byte[] reply = bytes("HDR", 0, 1, "0", 0, 4, "1", 0, 0x80, 1, "42", 0, 10, "3", 0, 0, 0,
                0x89, "PNG", 1, 2);
        // The "HDR" bytes ahead of the first 0 are not read as a child: the root's first children
        // are tag 1 and tag 4.
        TlvNode root = TlvNode.parse(reply);
        assertEquals(0, root.getChildByTag(1).getIntValue());
        assertEquals(1, root.getChildByTag(4).getIntValue());
        TlvNode image = root.getChildByTag(0x80);
        // Tag lookups are per node, so the container's tag 1 ("42") does not clash with the root's
        // tag 1 ("0").
        assertEquals(42, image.getChildByTag(1).getIntValue());
        // After "3" and its terminator, the first 0 closes the 0x80 container and the second 0 is
        // the end marker.
        assertEquals(3, image.getChildByTag(10).getIntValue());
        // The PNG bytes after the end marker are not read as elements, so its 0x89 byte yields no
        // child.
        assertNull(root.getChildByTag(0x89));
        // The reply holds one 0x80 container, so there is none after it.
        assertNull(root.getNextChildByTag(0x80, image));
    }

    @Test
    public void emptyValueReadsAsMinusOne() throws Exception {
        // A leading 0, tag 1 with "0", then tag 5 whose terminating 0 follows at once, so tag 5's
        // value has no characters.
        TlvNode root = TlvNode.parse(bytes(0, 1, "0", 0, 5, 0));
        assertEquals(-1, root.getChildByTag(5).getIntValue());
    }

    /** What NetworkQueue hands its caller for a GET on this server's path. */
    private static byte[] reply(HttpServer server, String path) throws Exception {
        // A one-element array lets the lambda store the Request, since a captured local must be
        // effectively final.
        Request[] got = new Request[1];
        NetworkQueue.getInstance().query("http://127.0.0.1:" + server.getAddress().getPort() + path, r -> {
            got[0] = r;
            return false;
        });
        // Waits at most 150 × 100 ms = 15 s; if the callback never runs, got[0] stays null and the
        // next line fails the test with a NullPointerException.
        for (int i = 0; i < 150 && got[0] == null; i++)
            Thread.sleep(100);
        assertEquals(0, got[0].resultCode);
        return got[0].response;
    }

    @Test
    public void aReplyWithoutContentLengthIsReadToItsEndAndAnEmptyOneStaysEmpty() throws Exception {
        // Assigns one TextLog to all four DebugLog fields before NetworkQueue runs.
        DebugLog.n1Log = DebugLog.n2Log = DebugLog.errorLog = DebugLog.evtLog = new TextLog("T", false, false, false, false);
        // Port 0 lets the system choose a free port; reply() reads it back from getAddress().
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/empty", ex -> {
            // A length of -1 tells HttpServer there is no body, so the reply has zero bytes.
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        // Chunked, the second part after the client has begun to read (1.5 s after the 200).
        server.createContext("/parts", ex -> {
            // A length of 0 makes HttpServer send a chunked body with no Content-Length.
            ex.sendResponseHeaders(200, 0);
            OutputStream out = ex.getResponseBody();
            out.write(bytes(0, 1, "hello", 0));
            out.flush();
            try {
                // Holds the connection open between the parts, so the client has to keep reading
                // until the stream is closed rather than stop after the first part.
                Thread.sleep(2500);
            } catch (InterruptedException e) {
            }
            out.write(bytes(2, "world", 0));
            out.close();
        });
        server.start();
        try {
            assertEquals(0, reply(server, "/empty").length);
            // Both writes joined in order: 0,1,"hello",0 then 2,"world",0, 14 bytes in all.
            assertEquals("\0\1hello\0\2world\0", new String(reply(server, "/parts")));
        } finally {
            // In finally, so the server stops even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void signedTokenIsKeyAndTimestampXoredWithSecretInHexAndBase64() {
        // The same string is passed as the signing secret and used below as the XOR key.
        String key = "YOUR_SIGNING_SECRET";
        // The Base64 decodes to hex text in which each pair of digits is one byte.
        String hex = new String(Base64.getDecoder().decode(SignedTokens.buildSignedToken("APPKEY", key)));
        StringBuilder clear = new StringBuilder();
        // Byte i is XORed with key character i modulo the key length; the 19-character key means
        // byte 19 reuses character 0.
        for (int i = 0; i < hex.length() / 2; i++)
            clear.append((char) (Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16)
                    ^ key.charAt(i % key.length())));
        // The clear text must be APPKEY, a '|', then 14 digits: a year from 2000 to 2099, a month
        // from 01 to 12 and eight further digits; the text is passed as the failure message.
        assertTrue(clear.toString(), clear.toString().matches("APPKEY\\|20\\d\\d(0[1-9]|1[0-2])\\d{8}"));
    }
}
