/*
 * Runs a datagram link to one game server on two threads that both enter this object's run(): a
 * listener and a watcher. The listener opens the connection, pings until the server reports the
 * client's address, then receives and parses packets. The watcher sends queued packets, resends
 * unacknowledged ones, sends keep-alives and raises timeout errors. Outgoing packets sit in a
 * 16-slot ring keyed by sequence number until the server's address packet acknowledges them.
 * Incoming game packets are checked for order and session, then stored in a second 16-slot ring
 * that callers drain with nextGamePacket. Shared flags coordinate connect, close and stop with
 * both threads, and connectLock and closeLock let callers block until the listener reports.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.Datagram;
import javax.microedition.io.DatagramConnection;
import javax.microedition.lcdui.Display;

public final class UdpConnection implements Runnable {

    /**
     * When true, game messages carry type 3 and every packet is marked acknowledged as soon as it
     * is transmitted, so the watcher never resends it; when false, game messages carry type 0 and
     * stay pending until an ack arrives.
     */
    public static boolean ackEnabled = false;

    // connection information
    private DatagramConnection datagramConnection = null;
  
    // addresses
    private String ipAddress = ""; // address reported by the server
    private String newIpAddress = ""; // most recently reported address
    private String oldIpAddress;
    private String newPort;
    private String oldPort;

    
    /**
     * The four bytes of the last reported address; ipKey packs them little-endian, so bytes a, b,
     * c, d give a + (b << 8) + (c << 16) + (d << 24).
     */
    private int[] ipBytes = new int[4];
    private int ipKey = 0;
    private int port = 0;
    private String serverAddress = null;
    
    // state
    public boolean running = false;

    /**
     * True while no listener loop is running: cleared at the start of the listener and set again
     * in its finally block; connect, stop and checkTimeouts all test it.
     */
    public boolean threadIdle = true;
    /**
     * Set by stop so the listener loop ends after its current step; cleared in the listener's
     * finally block.
     */
    public boolean stopRequested = false;
    
    /**
     * Makes the listener return at its next check and ends the watcher loop; cleared by connect
     * and by a restart.
     */
    public boolean shutdown = false;
    /**
     * Set by close and cleared by connect; while set, setError records no new error.
     */
    public boolean closing = false;
    
    /**
     * True while the listener is blocked in receive; checkTimeouts uses it to decide whether a
     * stuck send forces a reconnect, and stop uses it to decide whether to ping.
     */
    private boolean inReceive = false;
    
    /**
     * True while Connector.open is in progress; checkTimeouts reports error 5 if that lasts more
     * than 18 seconds.
     */
    private boolean opening = false;
    
      
    /**
     * Non-zero while a reconnect is under way: the listener's finally restarts while the count is
     * 1 to 4, and a failing listener reports no error while it is non-zero. A newly accepted game
     * packet clears it.
     */
    private int reconnectAttempts = 0;
    
    /**
     * Set when close must wait for sends to finish; the next ack then sets shutdown.
     */
    private boolean pendingClose = false;
    
    //watcher
    private long lastReceiveStart= 0;
    private long lastPacketTime = 0;// the last time that a packet was received
    private long lastGamePacketTime = 0;// the last time that a game packet was received
    /**
     * Stays -1 until the first address arrives; used only for elapsed times in the log.
     */
    private long ipLearnedTime = -1;
    private long lastSendTime;// last Send Time
    /**
     * Counts packets dropped for being more than 18 seconds in flight; only logged.
     */
    private int oldPacketCount = 0;

    /**
     * Time of the last non-blocking send; queued work older than 3 seconds counts as stuck.
     */
    private long lastNiceSendTime = -1;
    
    /**
     * Counts received datagrams and also picks the round-trip history slot.
     */
    private int receivedCount;

    // send
    public static final byte[] ACK_PAYLOAD = {(byte)0xf8,};
    /**
     * Slot index is sequence & 0xf, so sequence 17 reuses the slot of sequence 1; a slot is
     * cleared when its packet is acked.
     */
    private byte[][] sentPackets = new byte[16][]; 
    /**
     * Slot state: 1 means built but not yet sent, each transmit adds one (so 4 means sent three
     * times), and -1 means acknowledged.
     */
    private byte[] sendAttempts = new byte[16];
    private boolean[] packetFlags = new boolean[16];
    /**
     * Time of the latest transmit per slot, used to measure round trip when the ack arrives.
     */
    private long[] sendTimes = new long[16];
    
    // latency history
    private long[] rttHistory = new long[8];
    /**
     * Local clock minus estimated server clock, set on each ack. While -1, outgoing time fields
     * are 0 and incoming times go unchecked.
     */
    private long serverTimeDelta = -1;
    private long latency = 0;
    private int rttSum = 0;
    
    /**
     * bytesIn adds the declared size of each packet that passes the size check; bytesOut adds the
     * size of every transmit, resends included.
     */
    public int bytesIn = 0;
    public int bytesOut = 0;


    // sent packet variables
    private int nextSendSeq = 0;
    /**
     * Sequence of the most recent transmit; the resend and queue scans start here.
     */
    private int lastSentSeq = 0;
    /**
     * 1 after any transmit and 0 after an ack; while 1 the listener sends no new ping, and the
     * watcher checks for resends.
     */
    private int outstanding = 0;
    /**
     * Number of non-blocking sends left for the watcher.
     */
    private int queuedCount = 0;

    /**
     * A blocking connect waits on this lock; setConnected and setError notify it.
     */
    private Object connectLock = new Object();
    /**
     * A blocking close waits on this lock until the listener clears running while holding it.
     */
    private Object closeLock = new Object();
    
    // stream buffer
    private ByteArrayOutputStream sendBuffer = new ByteArrayOutputStream();
    /**
     * sendMessage writes through this stream, and sendGameMessage wraps the same buffer; both
     * methods synchronize on this object, so only one builds a packet at a time.
     */
    private DataOutputStream sendStream = new DataOutputStream(sendBuffer);
    
    /**
     * Rebuilt on every transmit so the time field can be stamped fresh.
     */
    private ByteArrayOutputStream datagramBuffer = new ByteArrayOutputStream();
    private DataOutputStream datagramStream = new DataOutputStream(datagramBuffer);

    private ByteArrayInputStream receiveBuffer;
    private DataInputStream receiveStream;
    // session information
    private byte playerId =0;
    /**
     * Written into every game message; while 0, game packets from any session are accepted.
     */
    private int sessionId = 0;
    
    //other stuff
    public boolean connected = false;
    public int errorState = -1;
    
    /**
     * While true, the watcher posts event 4 on every pass.
     */
    public boolean uiUpdatesEnabled = true;
    
    // watcher thread state
    private boolean watcherIdle = true;
    /**
     * watcherIdle and watcherRunning decide which branch run() takes.
     */
    private boolean watcherRunning = false;
    /**
     * True while the watcher sleeps on sentPackets; sendPacketOrQueue notifies only then.
     */
    private boolean watcherWaiting = false;
    public Thread worker = null;
    
    public int lastGameSeq = -1; // highest game packet sequence seen
    /**
     * The most recently constructed connection, used by shutdownInstance.
     */
    private static UdpConnection instance;
    public String errorMessage;

    /**
     * 512 bytes is enough because accepted packets are at most 512 bytes including the 22-byte
     * game header; gameInput reads over this array.
     */
    private byte[] gameBuffer = new byte[512];
    private DataInputStream gameInput;
    
    
    /**
     * Ring of received payloads with their lengths and sequences: queueTail & 0xf picks the slot
     * to write, queueHead & 0xf the slot to read, and both counters only grow.
     */
    private byte[][] queuedGamePackets;
    private int[] queuedLengths;
    private int[] queuedSeqs;
    private int queueTail = 0;
    private Display display;
    
    private int queueHead = 0;
    
  public UdpConnection(Display d) {
    //request system time
    lastPacketTime = System.currentTimeMillis();
    lastSendTime = System.currentTimeMillis();
    lastGamePacketTime = lastPacketTime;
    gameInput = new DataInputStream(new ByteArrayInputStream(gameBuffer));
    display = d;
    
    queuedGamePackets = new byte[16][];
    queuedLengths = new int[16];
    queuedSeqs = new int[16];
    instance = this;
  }
  
  
  // connect
  public final void connect(final String host, boolean blocking) {
    // A blocking connect waits until setConnected or setError notifies connectLock. If a listener
    // is already active, the call returns without starting a thread, though the fields set below
    // are still updated.
    DebugLog.udpLog.append("Connect Called").endLine();
    if (!threadIdle && closing) { // a connection still closing ends before the new one starts
      close(true, true, false);
    }
    serverAddress = host;
    shutdown = false;
    closing = false;
    lastGameSeq = -1;
    errorState = -1;
    if (threadIdle) {
      running = true;
      worker  = new Thread(this);
    } else { // connected, or still opening
      return;
    }
    // The worker starts inside the synchronized block, so neither new thread can notify
    // connectLock before wait releases it, and the wake-up cannot be lost.
    if (blocking) {
      synchronized(connectLock) {
        worker.start();
        try {
          connectLock.wait();
        } catch (InterruptedException e) {}
      }
    } else {
      worker.start();
    }
  }
  
  public final void close(boolean killConnection, boolean blocking, boolean wait) {
    DebugLog.udpLog.append("Close Called, running: ").append(running).endLine();
    // Does nothing unless the listener is running. With wait set and a packet unacked or queued,
    // it only sets pendingClose; the close then completes when handlePacket sees the next ack.
    if (!running) return;
    closing = true;
    if (wait) {
      if ((outstanding != 0) ||
      queuedCount > 0) {
        pendingClose = true;
        return;
      }
    }
    
    shutdown = true;
    stop(killConnection);
    if (blocking) {
      synchronized (closeLock) {
        try {
          // running is read under closeLock, and the listener clears it under the same lock, so a
          // notify that already happened is not waited for.
          if (running) {
            closeLock.wait();
          }
        } catch (InterruptedException e) {
        }
      }
    }
  }
  

  
  public final void setSession(int sessionID, byte player) {
    DebugLog.udpLog.append("Setting session=").append(sessionID).append(" player=").append(player).endLine();
    // The session and player are written into every game message, and a non-zero session filters
    // incoming game packets.
    sessionId = sessionID;
    playerId = player;
  }
  
  private synchronized boolean sendMessage(byte[] payload, int type, boolean mainThread, boolean blocking) throws Exception {
    // Builds a 19-byte header (2-byte size, two fixed ints, a zeroed time int, 1-byte type, 4-byte
    // sequence) followed by the payload. The size field counts the header, so a ping with no
    // payload has size 19. Every caller here uses type 1.
    sendBuffer.reset();
      int size = 19;
      if (payload != null) {
        size += payload.length;
      }
      sendStream.writeShort(size);
      sendStream.writeInt(-699937483);
      sendStream.writeInt(-1436793537);
      sendStream.writeInt(0); //client time, not used
      sendStream.writeByte(type);
      // The sequence is taken under the object lock, so each packet gets its own number.
      int sn = nextSendSeq++;
      DebugLog.n2Log.append("Queing:").append(sn).append(" network message: ").append(System.currentTimeMillis()%100000).append(": ");
      sendStream.writeInt(sn); 

    if (payload != null) {
      sendStream.write(payload);
    }
    // Attempt 1 marks the slot as built but unsent, which the watcher's queue scan looks for.
    sendAttempts[sn & 0xf] = 1;
    sentPackets[sn & 0xf] = sendBuffer.toByteArray();
      return sendPacketOrQueue(mainThread, blocking, sn);
  }
  
  public final synchronized boolean sendGameMessage(byte[] payload, boolean blocking) {
    // Uses the same header as sendMessage plus a 2-byte session and a 1-byte player, so 22 bytes
    // come before the payload. Returns false when not connected or on any exception instead of
    // throwing.
    if (!connected) return false;
    try {
      sendBuffer.reset();
      DataOutputStream s = new DataOutputStream(sendBuffer);
      int size = 22;
      if (payload != null) {
        size += payload.length;
      }
      s.writeShort(size);
      s.writeInt(-699937483);
      s.writeInt(-1436793537);
      s.writeInt(0); //client time, not used
      if (ackEnabled) {
        s.writeByte(3);
      } else {
        s.writeByte(0);
      }

      int sn = nextSendSeq++;
      
      if (payload != null) {
        DebugLog.udpLog.append("Queuing: ").append(sn);
        DebugLog.n2Log.append("Queing:").append(sn).append(" payload: ").append(System.currentTimeMillis()%100000).append(": ");
        for (int i = 0; i < payload.length; i++) {
          DebugLog.n2Log.append(payload[i]).append(' ');
        }
        DebugLog.n2Log.endLine();
      }
      s.writeInt(sn); 
      s.writeShort(sessionId);
      s.writeByte(playerId);

    if (payload != null) {
      s.write(payload);
    }
    sendAttempts[sn & 0xf] = 1;
    sentPackets[sn & 0xf] = sendBuffer.toByteArray();   
      return sendPacketOrQueue(false, blocking, sn);
    } catch (Exception e) {
      DebugLog.udpLog.append("SendGameMsg: ").append(e.toString()).endLine();
      DebugLog.errorLog.append("SendGameMsg: ").append(e.toString()).endLine();
      return false;
    }
  }
  
  private boolean sendPacketOrQueue(boolean mainThread, boolean blocking, int sn) throws Exception {
    DebugLog.udpLog.append("send calledByMainThread=").append(mainThread).append(" block=").append(blocking).endLine();
 	  // A blocking send transmits on the calling thread and returns its result. Otherwise the
 	  // packet is only counted as queued, the watcher is woken if it is waiting, and the method
 	  // returns true without sending. mainThread is only logged.
 	  if(blocking) {
      return transmitPacket(sn);
    } else {
      // leave the packet to the watcher thread and wake it up
      queuedCount++;
      lastNiceSendTime = System.currentTimeMillis();
      if (watcherWaiting) {
        synchronized(sentPackets) {
          sentPackets.notify();
        }
      }
    }
    return true;
 
  }

  
  
  private synchronized boolean transmitPacket(int sn) throws Exception {
    try {
      // Returns false without sending when the listener is not running, and true without sending
      // when the slot is already acked.
      if (!running) {
        return false;
      }

      if (sendAttempts[sn & 0xf] == -1) {
        DebugLog.udpLog.append("Tried to send packet that was allready acked.").endLine();
        return true;
      }

      DebugLog.udpLog.append("Packet ").append(sn).append(" attempt: ").append(sendAttempts[sn & 0xf]).endLine();
      byte[] packet = null;
        packet = sentPackets[sn & 0xf];
      
      DebugLog.udpLog.append("\nOUT ip=").append(ipAddress).append(" nP=").append(nextSendSeq).append(" l:").append(inReceive);

      sendTimes[sn & 0xf] = System.currentTimeMillis();

      Datagram datagram;
      // send UDP datagram
      datagram = datagramConnection.newDatagram(packet.length);
      datagram.setAddress("datagram://" + serverAddress);
        datagramBuffer.reset();
        // Copies the size and the two fixed ints (bytes 0 to 9), writes the estimated server time
        // over bytes 10 to 13, then copies the rest. The stored packet keeps its zero time, so
        // each resend carries a fresh stamp.
        datagramStream.write(packet, 0, 10);

        // replace the time field with the estimated server time
        if (serverTimeDelta == -1) {
          datagramStream.writeInt(0);
        } else {
          datagramStream.writeInt((int)(System.currentTimeMillis() - serverTimeDelta));
        }
        datagramStream.write(packet, 14, packet.length - 14);

        // The rebuilt copy has the same length as the stored packet, so packet.length bounds it
        // exactly.
        datagram.setData(datagramBuffer.toByteArray(), 0, packet.length);
       
        byte[]copy = datagramBuffer.toByteArray();
        DebugLog.n2Log.append("OUT #").append(sn).append(" att: ").append(sendAttempts[sn & 0xf]).append(": ");
        for (int i = 0; i < copy.length; i++) {
          DebugLog.n2Log.append(copy[i]).append(' ');
        }
        DebugLog.n2Log.endLine();
        datagramConnection.send(datagram);
        datagram.reset();


        DebugLog.udpLog.append("!!").endLine();
        if (ackEnabled) {
          sendAttempts[sn & 0xf] = -1;
        } else {
          sendAttempts[sn & 0xf]++;
        }
        lastSendTime = System.currentTimeMillis();
        lastSentSeq = sn; 
        // Marks a send as awaiting an ack; handlePacket clears this when any ack arrives.
        outstanding = 1;
        bytesOut+=packet.length;
        return true;
    } catch (IOException e) {
      DebugLog.udpLog.append("SEND: IOException: ").append(e.toString()).endLine();
      e.printStackTrace();
      throw e;
    } catch (Exception e) {
      DebugLog.udpLog.append("SEND: General: ").append(e.toString()).endLine();
      e.printStackTrace();
      throw e;
    }
  }

  
  private void updateRoundTrip(long value) {
    // replace old time stamp with new and update sum
    rttSum -= rttHistory[receivedCount & 0xf >> 1]; 
    rttSum += value; 
    rttHistory[receivedCount & 0xf >> 1] = value;
    // calculate average round trip time
    latency = rttSum / 8;
  }
  
  private void handlePacket(byte[] listenBuffer) throws Exception {
    // Parses one datagram: a common header of size, two fixed ints and a server time, then a flag
    // byte that selects an address/ack packet or a game packet. Packets are dropped if their size
    // is outside 10 to 512 or exceeds the buffer, if the fixed ints don't match, or if they were
    // more than 18 seconds in flight.
    if (listenBuffer.length > 0) {
        // remember when last packet came in
      lastPacketTime = System.currentTimeMillis();
      // Used only to limit how many bytes are logged.
      int count = (listenBuffer[0]<<8) + listenBuffer[1] + 1;
      DebugLog.n2Log.append("IN #").append(receivedCount).append(": ");
      for (int j = 0; j < count && j < listenBuffer.length; j++) {
        DebugLog.n2Log.append(listenBuffer[j]).append(' ');
      }
      DebugLog.n2Log.endLine();
        receiveBuffer = new ByteArrayInputStream(listenBuffer);
        receiveStream = new DataInputStream(receiveBuffer);
        // first get length of network message
        short length;
        if ((length = receiveStream.readShort()) < 10 || length > 512 || length > listenBuffer.length) {
          DebugLog.udpLog.append(receivedCount).append(" has strange size: ").append(length).endLine();
          return;
        }
        bytesIn += length;
        int guid1 = receiveStream.readInt();
        int guid2 = receiveStream.readInt();
        if (guid1 != -699937483 ||
            guid2 != -1436793537) {
          DebugLog.udpLog.append("BAD GUID! ").append(guid1).append(" ").append(guid2).endLine();
          return;
        }
        long serverSendTime = receiveStream.readInt();
        if (serverTimeDelta != -1) {
          //only applicable if we have made a roundtrip
          long timeInFlight = (System.currentTimeMillis() - serverTimeDelta) - serverSendTime;
          DebugLog.udpLog.append("Time in Flight: ").append(timeInFlight).endLine();
          updateRoundTrip(timeInFlight);
          DebugLog.udpLog.append("latency: ").append(latency).endLine();
          if (timeInFlight > 18000L) {
            oldPacketCount++;
            DebugLog.udpLog.append("Old Packet: ").append(oldPacketCount).append(" time: ").append(timeInFlight).endLine();
            return; //drop the packet
          }
        }
        // A non-zero flag means an address packet: 4 address bytes, a 4-byte port and the sequence
        // being acknowledged.
        if (receiveStream.readByte() != 0) { //if address
          int i;
          ipKey = 0;
          StringBuffer strIp = new StringBuffer();
          for (i = 0; i < 4; i++) {
            ipBytes[i] = receiveStream.readUnsignedByte();
            strIp.append(ipBytes[i]);
            if (i < 3) {
              strIp.append('.');
            }
            ipKey += (ipBytes[i]<<(i<<3));
          }
          String strNewIp = strIp.toString();
          strIp.setLength(0);
          port = receiveStream.readInt();
          String strNewPort = strIp.append(port).toString();
          int ackSeq = receiveStream.readInt();
          DebugLog.udpLog.append("ip=").append(strNewIp).append(" p=").append(strNewPort).append(" #=").append(ackSeq).endLine();
          // The first address after each open marks the link connected. The baseline address and
          // port are recorded only outside a reconnect, so after a reconnect the new mapping is
          // compared with the one from before.
          if (ipAddress.equals("")) {//if we havnt got one this is our first time.
            ipAddress = strNewIp;
            if (reconnectAttempts == 0) {
              oldIpAddress = strNewIp;
              oldPort = strNewPort;
            }
            ipLearnedTime = System.currentTimeMillis();
            setConnected(true);
          } 
          
          // ipAddress has just been set when it was unset, so every address packet reaches this
          // comparison; a changed address or port is adopted and announced with a non-blocking
          // ACK_PAYLOAD game message.
          if (!ipAddress.equals("") || reconnectAttempts != 0) {
            newIpAddress = strNewIp;
            newPort = strNewPort;
        
            if (oldIpAddress.compareTo(newIpAddress) != 0 ||
                oldPort.compareTo(newPort) != 0) {
              DebugLog.udpLog.append("IP address changed").endLine();
              DebugLog.udpLog.append("\nnew=").append(newIpAddress).append("\nold=").append(oldIpAddress).append("\nnp=").append(newPort).append("\np=").append(oldPort).endLine();
              oldIpAddress = newIpAddress;
              oldPort = newPort;
              adoptNewIp();
              sendGameMessage(ACK_PAYLOAD, false);
            }
                 
          }
          // An ack of -1 carries no acknowledgement, and a slot already at -1 was acknowledged
          // earlier; neither changes any state.
          if (ackSeq == -1 || sendAttempts[ackSeq & 0xf] == -1) {//if we are aking a unknown package do nothing.
          DebugLog.udpLog.append("Warning: got ack for allready acked packet").endLine();
          return;
          }
          sendAttempts[ackSeq & 0xf] = -1;
          sentPackets[ackSeq & 0xf] = null;
          outstanding = 0;
          DebugLog.udpLog.append("Got Ack for ").append(ackSeq).endLine();
  
          // A packet sent at 1000 and acked at 1200 with a server stamp of 5000 gives a round trip
          // of 200 and a delta of 1200 - (5000 + 100) = -3900, so the server clock is estimated as
          // local time + 3900.
          long time = (System.currentTimeMillis() - sendTimes[ackSeq & 0xf]);
          DebugLog.udpLog.append("RoundTripTime: ").append(time).endLine();
          updateRoundTrip(time / 2);
          serverTimeDelta = System.currentTimeMillis() 
          - (serverSendTime + (time >> 1 )); 
          DebugLog.udpLog.append("ServerTimeDelta: ").append(serverTimeDelta).endLine();
          // Finishes a close that waited for sends: the listener returns at its next shutdown
          // check.
          if (pendingClose) {
            shutdown = true;
          }
        } else {// game packet
          // Game packet header after the flag: 4-byte sequence, 2-byte session and a player byte,
          // which is skipped.
          int packetSn = receiveStream.readInt();
          short sid = receiveStream.readShort();
          receiveStream.readByte();
          if (sessionId != 0 && sessionId != sid) {
            DebugLog.udpLog.append("BAD SessionID!").append(sessionId).append("!=").append(sid).endLine();
            return;
          }
          DebugLog.udpLog.append("Got Game Packet, S=").append(sid).append(" #").append(packetSn).endLine();
          // This is refreshed before the length check, so a packet that is too short still counts
          // against the 60-second game timeout.
          lastGamePacketTime = System.currentTimeMillis();
          if (length < 22) {
            DebugLog.udpLog.append("Game packet too short: ").append(length).endLine();
            return;
          }
          // Sequences must strictly increase, so duplicates and late arrivals are discarded and
          // gaps are not waited for: after 5, receiving 7 and then 6 accepts 7 and drops 6.
          if (packetSn > lastGameSeq) { //packet should be fine, queue it up
            byte[] payload = new byte[length - 22];
            System.arraycopy(listenBuffer, 22, payload, 0, payload.length);
            enqueueGamePacket(payload, packetSn, payload.length);
            lastGameSeq=packetSn;//set the lastseq we have seen
            // A new game packet proves that a reconnect worked, so the attempt count is cleared.
            if (!shutdown && reconnectAttempts != 0) {
              reconnectAttempts = 0;
            }
          } else {
            DebugLog.udpLog.append("Got old packet: ").append(packetSn).append("<=").append(lastGameSeq).endLine(); 
          }
      }
    
    }
  }

  private void checkTimeouts() throws Exception {
    // Runs on each watcher pass and acts on at most one condition per call, checked in order: 18 s
    // opening, 3 s stuck queue, 6 s unacked send, 25 s without sending, 20 s without any packet,
    // 60 s without a game packet.
    if (threadIdle) return;

    long now = System.currentTimeMillis();
    //if you dont even get one dc from the server.
    if (opening && now - lastPacketTime > 18000L) {
      DebugLog.udpLog.append("Couldnt open a DC").endLine();
      // setError comes before close because close sets closing, after which setError records
      // nothing.
      setError(5,"Couldn't open a DC");
      lastPacketTime = now;
      reconnectAttempts = 0;
      close(true, false, false);
      return;
    }
    
    // Queued sends waiting more than 3 seconds force a reconnect only while the listener is
    // blocked in receive: the connection is killed, and the listener's finally restarts it.
    if (queuedCount > 0 && now - lastNiceSendTime > 3000) {
      lastNiceSendTime = System.currentTimeMillis();
      DebugLog.udpLog.append("waited ").append(3000).append(" seconds for nice send, breaking DC").append(inReceive).endLine();
      if (inReceive) {
        reconnectAttempts++;
        shutdown = true;
        stop(true);
      }
    } else {
      // Walks from lastSentSeq through nextSendSeq, skipping acked (-1) and unsent (1) slots. The
      // first slot sent three times (attempts 4) ends the link with an error; otherwise the first
      // slot already sent is resent, and only that one.
      if (outstanding != 0 && now - lastSendTime > 6000L) {//if we havnt heard back from the server in a while
        int i = lastSentSeq;
        while (i <= nextSendSeq) {
          if (sendAttempts[i & 0xf] >= 4) {
            // Sequence 0 is the first ping, so error 1 means the server never answered at all.
            if (i == 0) {
              setError(1, "Never got a packet back from server.");
            } else {
              setError(6, new StringBuffer().append("Tried sending packet ").append(i).append(" too many times").toString());
            }
            close(true, false, false);
            return;
          } else if (sendAttempts[i & 0xf] > 1) {
            DebugLog.udpLog.append("Watcher sending packet").endLine();
            transmitPacket(i);
            return;
          }
          else i++;
        }
        return;
      }
      // keep alives
      if (now - lastSendTime > 25000L) { 
        DebugLog.udpLog.append("sending keep alive").endLine();
        if (inReceive)
          DebugLog.udpLog.append(now - lastReceiveStart).endLine();
        lastSendTime = System.currentTimeMillis(); 
        sendMessage(null, 1, false, false);
        return;
      }
      if (now - lastPacketTime > 20000L) {
        DebugLog.udpLog.append("inducing packet").endLine();
        if (inReceive)
          DebugLog.udpLog.append(now - lastReceiveStart).endLine();
        lastPacketTime = System.currentTimeMillis();
        // During a reconnect, 20 seconds of silence ends the attempt with error 7 instead of
        // another ping.
        if (reconnectAttempts != 0) {
          setError(7, "Re-aquired DC but never got another data packet");
          reconnectAttempts=0;
          close(true, false, false);
          return;
        }
        sendMessage(null, 1, false, false);
        return;
      }
      if (now - lastGamePacketTime > 60000L) {
        DebugLog.udpLog.append("Been too long since last game packet").endLine();
        if (inReceive)
          DebugLog.udpLog.append(now - lastGamePacketTime).endLine();
        lastGamePacketTime = System.currentTimeMillis(); 
        // During a reconnect this is error 8 with a forced kill; otherwise it is error 9 and a
        // graceful stop that pings and waits for the listener.
        if (reconnectAttempts != 0) {
          setError(8, "Re-aquired DC but never got another game packet");
          close(true, false, false);
          return;
        }
        setError(9, "Been too long since last game packet");
        close(false, false, false);
      }
    }
  }
  
  // repeat loop
  private void runWatcher() {
    watcherRunning = true;
    // errorCount is never reset, so the seventh exception over the whole loop triggers a
    // reconnect.
    int errorCount = 0;
    while (running && !shutdown) {
      try {
        checkTimeouts();
       if (queuedCount > 0) {
          synchronized (this) { // a send queued meanwhile waits, so the reset loses no count
            // Sends every slot still at attempt 1 from lastSentSeq through nextSendSeq, then
            // zeroes the count; sn is a local copy, so transmitPacket moving lastSentSeq does not
            // disturb the scan.
            int sn = lastSentSeq;
            while (sn <= nextSendSeq) {
              if (sendAttempts[sn & 0xf] == 1) {
                DebugLog.udpLog.append("sending queued packet").endLine();
                queuedCount--;
                transmitPacket(sn);
              }
              sn++;
            }
            queuedCount = 0;
          }
        } else {
          // The wait lasts at most 1 second, so timeouts are still checked about once a second
          // when nothing is sent.
          synchronized(sentPackets) {
            watcherWaiting = true;
            sentPackets.wait(1000L);
          }
          watcherWaiting = false;
        }
        if (uiUpdatesEnabled) {
          EventQueue.post(4, 0, 0);
        }
      }
      catch (Exception e) {
        DebugLog.errorLog.append(errorCount).append(" Watcher: ").append(e.toString()).endLine();
        if (errorCount++ > 5) {
          reconnectAttempts++;
          shutdown = true;
          stop(true);
          break;
        }
      }
    }
    watcherIdle = true;
    watcherRunning = false;
  }
  
  // the first call starts the watcher, the second one becomes the listener
  public final void run() {
    // The watcher resets the timers before starting the listener, so every timeout counts from
    // this point.
    if (watcherIdle && (!watcherRunning)) {
      DebugLog.claimThread("watch");
      DebugLog.udpLog.append("Starting Watcher").endLine();
      watcherIdle = false;
      lastPacketTime = System.currentTimeMillis();
      lastSendTime = System.currentTimeMillis();
      lastGamePacketTime = lastPacketTime;
      lastNiceSendTime = lastPacketTime;
      // watcherIdle is already false here, so the new thread takes the listener branch.
      new Thread(this).start();
      runWatcher();
    } else try {
      DebugLog.claimThread("run");
      DebugLog.udpLog.append("UDP starting");
      threadIdle = false;
      while (running && !stopRequested) {
          Thread.yield();
          // A null connection means a fresh start or a restart after a kill; opening stays true
          // during Connector.open so the watcher can time it out.
          if (datagramConnection == null) { // create an UDP connection
              lastPacketTime = System.currentTimeMillis();
              lastSendTime = System.currentTimeMillis();
              lastGamePacketTime = lastPacketTime;
              lastNiceSendTime = lastPacketTime;
            opening  = true;
              DebugLog.udpLog.append("Getting DC (client): ").append("datagram://" + serverAddress).endLine();
            datagramConnection = (DatagramConnection)Connector.open("datagram://" + serverAddress, Connector.READ_WRITE, true);
            opening = false;
              // Clearing the address makes the first address packet on this connection mark the
              // link connected.
              ipAddress = "";
            // The game canvas is shown if it isn't already, and event 4 is posted.
            if (!GameCanvasBase.getInstance().isShown()) {
              display.setCurrent(GameCanvasBase.getInstance());
              EventQueue.post(4, 0, 0);
            }
              DebugLog.udpLog.append("Got DC").endLine();
          }
        try {
          if (shutdown) { return; }
          // The ping is sent blocking from this thread, and its reply arrives through the receive
          // below. While outstanding is 1 no further ping is sent here; the watcher resends after
          // 6 seconds.
          if (ipAddress == "" && outstanding == 0) { //we havn't been pinged, lets ping
              DebugLog.udpLog.append("IPaddress == null so pinging").endLine();
              DebugLog.udpLog.append("Server Address = ").append(serverAddress).endLine();
              sendMessage(null /*ping*/, 1, true/*mainThread*/, true);
          }
          if (shutdown) { return; }
          Datagram datagram = datagramConnection.newDatagram(500);
          Thread.yield();
          DebugLog.udpLog.append("Waiting:");
          lastReceiveStart = System.currentTimeMillis();
          inReceive = true;
          // Blocks until a datagram arrives; closing the connection from another thread ends the
          // wait with an exception.
          datagramConnection.receive(datagram);
          inReceive = false;
          byte[] listenBuffer = datagram.getData();
          receivedCount++;
          DebugLog.udpLog.append(":for ").append((System.currentTimeMillis() - lastReceiveStart)).append("-");
          DebugLog.udpLog.append(listenBuffer.length).append(" @").append(receivedCount).append(" t-").append(System.currentTimeMillis()-ipLearnedTime).endLine();
          if (shutdown) { return; }
          handlePacket(listenBuffer);
          datagram.reset();
              
          if (shutdown) { return; }
        } catch (InterruptedIOException e) {
          inReceive = false;
          opening = false;
          DebugLog.udpLog.append("Interuppted:").append((System.currentTimeMillis() - lastReceiveStart)).append(" : ").append(e.toString());
          DebugLog.udpLog.append(" t-").append(System.currentTimeMillis()-ipLearnedTime).endLine();
        } catch(IOException e) {
          inReceive = false;
          opening = false;
          //set error here and reconnect
          DebugLog.udpLog.append("IOListener:").append((System.currentTimeMillis() - lastReceiveStart)).append(" : ").append(e.toString());
          DebugLog.udpLog.append(" t-").append(System.currentTimeMillis()-ipLearnedTime).endLine();
          if (reconnectAttempts == 0) {
            stop(true);
            setError(3, new StringBuffer().append("I0Exception: ").append(e.toString()).toString());
          }
        }
      }
    } catch (javax.microedition.io.ConnectionNotFoundException e) {
      inReceive = false;
      opening = false;
      if (reconnectAttempts == 0) {
        stop(true);
        setError(11, new StringBuffer().append("Not Found: ").append(e.toString()).toString());
      }
      DebugLog.udpLog.append("CNE: ").append(e.toString()); 
    } catch (java.lang.SecurityException e) {
      inReceive = false;
      opening = false;
      if (reconnectAttempts == 0) {
        stop(true);
        setError(12, new StringBuffer().append("Not Allowed: ").append(e.toString()).toString());
      }
      DebugLog.udpLog.append("SE: ").append(e.toString());
    } catch (Throwable e) {
      inReceive = false;
      opening = false;
      if (reconnectAttempts == 0) {
        stop(true);
        setError(2, new StringBuffer().append("Exception: ").append(e.toString()).toString());
      }
      e.printStackTrace();
      DebugLog.udpLog.append("General Listener: ").append((System.currentTimeMillis() - lastReceiveStart)).append(" : ").append(e.toString());
      DebugLog.udpLog.append(" t-").append(System.currentTimeMillis()-ipLearnedTime).endLine();
      
    } finally {
      // Releases the connection, marks the listener idle, and clears running under closeLock so a
      // blocking close can return.
      inReceive = false;
      DebugLog.udpLog.append("Closing gracefully.").endLine();
      if (datagramConnection != null) {
        try {
          datagramConnection.close();
        } catch (Throwable e2) {
          e2.printStackTrace();
          DebugLog.udpLog.append("Killing DC: ").append(e2.toString()).endLine();
        }
      }
      datagramConnection = null;
      threadIdle = true;
      stopRequested = false;
      connected = false;
      synchronized(closeLock) {
        running = false;
        closeLock.notify();
      }
      // A restart calls run() again on this thread: it takes the watcher branch only if the
      // watcher loop has already ended, otherwise it becomes the listener again.
      if (reconnectAttempts != 0 &&
          reconnectAttempts <= 4) {
        DebugLog.udpLog.append("Restarting").endLine();
        running = true;
        shutdown = false;
        run();
      } else {
        DebugLog.udpLog.append("Stopped").endLine();
        // A full stop resets sequences, session, timing and errors so the next connect starts from
        // scratch.
        nextSendSeq = 0; 
        lastSentSeq = 0;
        outstanding = 0;
        queuedCount = 0;
        playerId = 0;
        sessionId = 0;
        pendingClose = false;
        ipAddress = "";
        latency = 0;
        serverTimeDelta = -1;
        errorState = -1;
        // With no reconnect pending, this reports a normal disconnect; otherwise errorState is
        // cleared first so error 10 is recorded unless closing is set.
        if (reconnectAttempts == 0) {
          setConnected(false);
        } else {
          errorState = -1;
          setError(10, "Too many attempts to reconnect made.");
        }
        reconnectAttempts = 0;
      }
    }
  }
  
  private void setConnected(boolean connect) {
    // Notifying connectLock releases a blocking connect; event 17 carries 1 for connected and 0
    // for disconnected.
    connected = connect;
    synchronized(connectLock) {
      connectLock.notify();
    }
    EventQueue.post(17, connect?1:0, 0);
  } 

  private void adoptNewIp() {
    ipAddress = newIpAddress;
  }
  
  private void setError(int errState, String errMsg) {
    // Always wakes a blocking connect, but records and posts event 18 only for the first error
    // since the last reset, and not while closing.
    DebugLog.errorLog.append("Error: ").append(errState).append(" - ").append(errMsg).append(" errorstate= ").append(errorState).append(" shutdown: ").append(shutdown).endLine();
    synchronized(connectLock) {
      connectLock.notify();
    }
    if (errorState == -1 &&
        !closing) {
      errorState = errState;
      errorMessage = errMsg;
      EventQueue.post(18, errState, 0);
    }
  }
  
   public static void shutdownInstance() {
    // Does a non-blocking close that kills the connection of the most recently constructed
    // instance.
    if (instance == null) return;
    instance.close(true, false, false);
  }
  
  private void killConnection() {
    DebugLog.udpLog.append("Killing DC").endLine();
    try { // closed in receive or not, as the listener's finally finds no reference to close
      if (datagramConnection != null) {
        datagramConnection.close(); //thread will die on an interuption
      }
    } catch (Throwable e) {
      e.printStackTrace();
      DebugLog.udpLog.append("Killing DC: ").append(e.toString()).endLine();
    }
    datagramConnection = null;
  }
  
  private void stop(boolean killConnection) {
    // Returns at once when no listener runs or a stop is already under way. With killConnection
    // set, it closes the connection and returns without waiting, which lets the listener call it
    // on itself. Otherwise it pings when the listener is in receive, then polls threadIdle every
    // 50 ms and forces a kill after about 61 polls (about three seconds).
    if (threadIdle || stopRequested) return;
    stopRequested = true;
    int i = 0;
    if (killConnection) {
      DebugLog.udpLog.append("KILLING").endLine();
      killConnection();
    } else {
      try {
        if (connected) {
          if (inReceive) { // a ping wakes the listener out of receive
            sendMessage(null, 1, false, true); 
          }
        }
      } catch (Exception e) {
        DebugLog.udpLog.append("Ping from Stop: ").append(e.toString()).endLine();
      }
      //kill the thread
      DebugLog.udpLog.append("Stopping.").endLine();
      while (!threadIdle) {
        DebugLog.udpLog.append('.');
        Thread.yield();
        try {
          Thread.sleep(50);
        } catch (InterruptedException e) {}
        if (i++ >= 60) {//3 seconds tops, if this thing is still alive.
          DebugLog.udpLog.append("Forcing kill").endLine();
          killConnection();
          break;
        }
      }
      DebugLog.udpLog.append(" DONE").endLine();
    }
  }
  
  private void enqueueGamePacket(byte[] msg, int sn, int len) {
    // Event 6 carries the new tail count.
    queuedGamePackets[queueTail & 0xf] = msg;
    queuedLengths[queueTail & 0xf] = len;
    queuedSeqs[queueTail & 0xf] = sn;
    queueTail++;
    EventQueue.post(6, queueTail, 0);
  }
  
  private boolean hasQueuedPacket() {
    if (queueTail > queueHead) {
      return true;
    } else {
      return false;
    }
  }
  
  /**
   * Returns null when empty. Otherwise it copies the next payload into gameBuffer and returns the
   * shared gameInput rewound to its start, so each call overwrites what the previous stream
   * showed. The stream spans all 512 bytes, so a caller reads only as many bytes as the packet
   * holds.
   */
  public final DataInputStream nextGamePacket() {
    if (hasQueuedPacket()) {
      int location = queueHead & 0xf;
      byte[] msg = queuedGamePackets[location];
      int len = queuedLengths[location];
      queueHead++;
      return loadGamePacket(msg, len);
    } else {
      return null;
    }
  }

  private DataInputStream loadGamePacket(byte[] data, int dataLength) {
    System.arraycopy(data, 0, gameBuffer, 0, dataLength);
    try {
      // The stream was never marked, so reset rewinds to position 0 of gameBuffer.
      gameInput.reset();
    } catch (IOException e) {
      DebugLog.errorLog.append("Error resting din: ").append(e.toString()).endLine();
    }
    return gameInput;
  }

}
