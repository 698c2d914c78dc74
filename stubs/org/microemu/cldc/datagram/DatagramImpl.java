/*
 * Stands in for MicroEmulator 2.0.4's org.microemu.cldc.datagram.DatagramImpl, the Datagram its
 * DatagramConnection hands out. That one's setAddress("datagram://host:port") splits at the first
 * ':' and looks up the host "datagram"; this one also takes the address with its "datagram://"
 * prefix, as MIDP allows. It must come ahead of the MicroEmulator jar on the class path. Written
 * against the javax.microedition.io.Datagram interface: the library's Connection calls the two
 * constructors and getDatagramPacket(), the client setAddress, setData, getData and reset.
 */
package org.microemu.cldc.datagram;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.InetAddress;
import javax.microedition.io.Datagram;

public class DatagramImpl implements Datagram {
    private final DatagramPacket packet;
    private DataInputStream in;
    private DataOutputStream out;

    DatagramImpl(int size) {
        this(new byte[size], size);
    }

    DatagramImpl(byte[] buffer, int size) {
        packet = new DatagramPacket(buffer, size);
        reset();
    }

    DatagramPacket getDatagramPacket() {
        return packet;
    }

    public void setAddress(String address) throws IOException {
        if (address.startsWith("datagram://")) {
            address = address.substring("datagram://".length());
        }
        int colon = address.lastIndexOf(':');
        packet.setAddress(InetAddress.getByName(address.substring(0, colon)));
        packet.setPort(Integer.parseInt(address.substring(colon + 1)));
    }

    public void setAddress(Datagram reference) {
        packet.setSocketAddress(((DatagramImpl) reference).packet.getSocketAddress());
    }

    public String getAddress() {
        return "datagram://" + packet.getAddress().getHostAddress() + ":" + packet.getPort();
    }

    public byte[] getData() {
        return packet.getData();
    }

    public int getLength() {
        return packet.getLength();
    }

    public int getOffset() {
        return packet.getOffset();
    }

    public void setData(byte[] buffer, int offset, int length) {
        packet.setData(buffer, offset, length);
    }

    public void setLength(int length) {
        packet.setLength(length);
    }

    /** Reads start again from the data's start; writes fill the data from its start. */
    public void reset() {
        in = new DataInputStream(new ByteArrayInputStream(packet.getData(), packet.getOffset(), packet.getLength()));
        // MIDP's Datagram.reset also zeroes the offset and length; this one keeps both, so reads
        // cover the current offset and length, and each byte written goes at offset plus the count
        // so far and sets the length to that count.
        out = new DataOutputStream(new OutputStream() {
            private int written;

            public void write(int b) {
                packet.getData()[packet.getOffset() + written++] = (byte) b;
                packet.setLength(written);
            }
        });
    }

    public void readFully(byte[] b) throws IOException { in.readFully(b); }
    public void readFully(byte[] b, int off, int len) throws IOException { in.readFully(b, off, len); }
    public int skipBytes(int n) throws IOException { return in.skipBytes(n); }
    public boolean readBoolean() throws IOException { return in.readBoolean(); }
    public byte readByte() throws IOException { return in.readByte(); }
    public int readUnsignedByte() throws IOException { return in.readUnsignedByte(); }
    public short readShort() throws IOException { return in.readShort(); }
    public int readUnsignedShort() throws IOException { return in.readUnsignedShort(); }
    public char readChar() throws IOException { return in.readChar(); }
    public int readInt() throws IOException { return in.readInt(); }
    public long readLong() throws IOException { return in.readLong(); }
    public float readFloat() throws IOException { return in.readFloat(); }
    public double readDouble() throws IOException { return in.readDouble(); }
    @SuppressWarnings("deprecation")
    public String readLine() throws IOException { return in.readLine(); }
    public String readUTF() throws IOException { return in.readUTF(); }
    public void write(int b) throws IOException { out.write(b); }
    public void write(byte[] b) throws IOException { out.write(b); }
    public void write(byte[] b, int off, int len) throws IOException { out.write(b, off, len); }
    public void writeBoolean(boolean v) throws IOException { out.writeBoolean(v); }
    public void writeByte(int v) throws IOException { out.writeByte(v); }
    public void writeShort(int v) throws IOException { out.writeShort(v); }
    public void writeChar(int v) throws IOException { out.writeChar(v); }
    public void writeInt(int v) throws IOException { out.writeInt(v); }
    public void writeLong(long v) throws IOException { out.writeLong(v); }
    public void writeFloat(float v) throws IOException { out.writeFloat(v); }
    public void writeDouble(double v) throws IOException { out.writeDouble(v); }
    public void writeBytes(String s) throws IOException { out.writeBytes(s); }
    public void writeChars(String s) throws IOException { out.writeChars(s); }
    public void writeUTF(String s) throws IOException { out.writeUTF(s); }
}
