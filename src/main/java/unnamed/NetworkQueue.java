/*
 * Runs HTTP requests one at a time on a single background thread and hands each reply to the
 * request's callback. addQuery puts a Request into a four-slot ring at queryCount & 3, numbers it,
 * and then starts the worker or wakes it through lock. run takes the slots in order at index & 3,
 * sends a GET or POST, reads the body and calls processResponse. Progress goes out as event 14
 * with stages 0 to 3, and finished requests as event 15, both keyed by the request's sequence.
 * cancelAll and shutdown stop work by marking slots cancelled, which run checks between steps.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class NetworkQueue
  implements Runnable {
  public Request[] queries;
  /**
   * Count of requests ever enqueued; it is both the next sequence number and, masked by 3, the
   * next slot.
   */
  public int queryCount = 0;
  /**
   * Sequence number of the request the worker handles next; the worker is idle when this equals
   * queryCount.
   */
  private int index = 0;
  private Object lock;
  private Thread thread;
  private boolean running = true;
  private static NetworkQueue instance = null;
  private Object owner;
  private Request pendingQuery;

  public static NetworkQueue getInstance() {
    if (instance == null) {
      instance = new NetworkQueue();
    }
    return instance;
  }

  private NetworkQueue()
  {
    lock = new Object();
    queries = new Request[4];

    for (int i = 0; i < 4; i++)
      queries[i] = new Request();
  }

  private void enqueue(int i, String s, byte[] abyte0, Filter source) {
    addQuery(i, s, abyte0, source, null);
  }

  private void addQuery(int i, String name, byte[] payload, Filter source, ChildSprite cs) {
    Request request = new Request(i, name, payload, source, cs);

    synchronized (lock) {
      DebugLog.n1Log.append("Adding query:").append(name).flush();

      // With four slots, sequence 5 lands in slot 1 and takes the place of sequence 1, whether or
      // not that request has finished.
      queries[0x3 & queryCount] = request;
      request.sequence = (queryCount++);
      if (thread != null)
        lock.notify();
      else {
        thread = new Thread(this);
        thread.start();
      }
    }
  }

  public final void query(String name, Filter source) {
    enqueue(0, name, null, source);
  }

  private void cancelAll() {
    synchronized (lock) {
      // Marking every slot cancelled makes the worker drop them. The current request gets -3 only if
      // some slot was still live and the queue is running, so shutdown never reports it.
      boolean flag = !queries[0x3 & index].cancelled;
      for (int i = 0; i < 4; i++) {
        flag = (flag) || (!queries[i].cancelled);
        queries[i].cancelled = true;
      }

      // Wakes a waiting worker so it rechecks running and index.
      lock.notify();
      if ((flag) && (index < queryCount) && (running)) {
        processResponse(queries[0x3 & index], -3, "User Canceled".getBytes());
      }
    }

    if (owner != null)
      owner.equals(this);
  }

  public final void run()
  {
    DebugLog.claimThread("NET");
    while (running) {
      String url;
      byte[] payload;

      // Set only when the success path has moved index itself. A continue inside the try still
      // runs finally, so every pass moves index by exactly one and closes the connection.
      int advanced = 0;
      if (index < queryCount) {
        byte[] abyte1 = null;

        Request request;
        url = (request = queries[0x3 & index]).url;
        payload = request.payload;
        // Append a random query parameter to the URL
        if (url.indexOf('?') != -1) {
          StringBuffer stringbuffer = new StringBuffer(5);

          Random random = new Random();
          for (int i = 0; i < 5; i++) {
            // nextInt can be negative, so the remainder runs from -11 to 11 and each char falls
            // between 98 ('b') and 120 ('x').
            stringbuffer.append((char)(random.nextInt() % 12 + 109));
          }

          url = url + "&random=" + stringbuffer.toString();
        }

        HttpConnection httpconnection = null;
        DataInputStream datainputstream = null;
        try
        {
          // A request cancelled before sending is skipped without any callback; the later checks
          // drop it the same way between steps.
          if (request.cancelled) {
            continue;
          }

          DebugLog.n1Log.append("Sending ").append(url).flush();
          reportStatus(request, 0);
          httpconnection = (HttpConnection)Connector.open(url);

          Thread.yield();
          if (httpconnection == null) {
            throw new Exception("Couldn't open connection.");
          }
          DebugLog.n1Log.append("Opened connection").flush();
          if (payload == null) {
            httpconnection.setRequestMethod("GET");
            DebugLog.n1Log.append("Method = GET").flush();
          }
          else {
            httpconnection.setRequestMethod("POST");
            DebugLog.n1Log.append("Method = POST").flush();
          }
          httpconnection.setRequestProperty("Accept_Language", "en-US");

          httpconnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
          httpconnection.setRequestProperty("Connection", "close");

          if (request.cancelled) {
            continue;
          }

          DebugLog.n1Log.append("Set Request properties ").flush();
          reportStatus(request, 1);
          DataOutputStream dataoutputstream;
          if (payload != null) {
            DebugLog.n1Log.append("Posting:\n").append(new String(payload)).append("\n------").flush();

            dataoutputstream = httpconnection.openDataOutputStream();

            dataoutputstream.write(payload);
            dataoutputstream.close();
          }
          reportStatus(request, 2);
          int j = httpconnection.getResponseCode();
          DebugLog.n1Log.append("Got ResponseCode, code= ").append(j).flush();
          // Any status other than 200 is reported as code -4, with the status in the text.
          if (j != 200)
          {
            if (request.cancelled) {
              continue;
            }

            processResponse(request, -4,
              new StringBuffer().append("Response Code: ").append(j).toString().getBytes());
            continue;
          }
          reportStatus(request, 3);

          AppProperties.sleep(1500);
          datainputstream = httpconnection.openDataInputStream();
          if (request.cancelled) {
            continue;
          }

          // Stays -2 when the header is missing and becomes -1 when it does not parse; both cases
          // take the bounded read below.
          int l = -2;
          try {
            String s1;
            if ((s1 = httpconnection.getHeaderField("Content-Length")) != null) {
              DebugLog.n1Log.append("Content-Length: ").append(s1).flush();

              l = Integer.parseInt(s1);
            }
          }
          catch (Exception _ex) {
            l = -1;
          }

          DebugLog.n1Log.append("Size=").append(l).flush();

          if (request.cancelled) {
            continue;
          }

          // Without a usable Content-Length, read up to 10000 bytes and cut at the first zero byte
          if (l <= 0) {
            int i5 = 10000;
            abyte1 = new byte[10000];
            try
            {
              abyte1 = readUpTo(datainputstream, 10000);
              i5 = abyte1.length;
            }
            catch (EOFException eofexception)
            {
              DebugLog.n1Log.append("EOF: ").append(10000).append(" e:").append(eofexception.toString()).flush();
            }

            if (i5 > 0) {
              // Only a completely full buffer is cut at the first zero byte; shorter replies keep
              // their length.
              if (i5 == 10000) {
                DebugLog.n1Log.append("Size == 10000").flush();

                int j1 = 0;
                // A full buffer whose first zero is at 812 keeps 812 bytes; with no zero it keeps
                // all 10000.
                while (j1 < i5 && abyte1[j1] != 0)
                  j1++;
                i5 = j1;
                DebugLog.n1Log.append("Found: ").append(i5).flush();
              }

              byte[] abyte2 = new byte[i5];

              System.arraycopy(abyte1, 0, abyte2, 0, i5);
              abyte1 = abyte2;
            }

            DebugLog.n1Log.append("Detected Size: ").append(i5).flush();
          }
          else
          {
            try {
              // readUpTo stops at end of stream, so the body can be shorter than the declared
              // length.
              abyte1 = readUpTo(datainputstream, l);
            }
            catch (EOFException eofexception) {
              abyte1 = new byte[0];
            }
          }
          if (request.cancelled) {
            continue;
          }

          StringBuffer stringbuffer1 = new StringBuffer();
          for (int k1 = 0; k1 < abyte1.length; k1++) {
            stringbuffer1.append((char)abyte1[k1]);
          }

          DebugLog.n2Log.append(stringbuffer1.toString()).flush();
          if (request.cancelled) {
            continue;
          }

          // finally closes again, and closeQuietly logs any exception from that second close
          // instead of throwing.
          closeQuietly(httpconnection, datainputstream);
          if (request.cancelled) {
            continue;
          }

          advanced = 1;
          // index moves before the callback runs, and advanced keeps finally from moving it a
          // second time.
          index += 1;
          processResponse(request, 0, abyte1);
        }
        catch (IOException ioexception)
        {
          DebugLog.errorLog.append("NET IOException: ").append(ioexception.toString()).flush();
          DebugLog.n1Log.append("NET IOException: ").append(ioexception.toString()).flush();

          // Result codes are 0 for success, -1 for I/O failure, -2 for any other exception, -3 for
          // cancel and -4 for a bad status; cancelled requests get no error callback.
          if (!request.cancelled) {
            processResponse(request, -1, ioexception.toString().getBytes());
          }
        }
        catch (Exception exception) {
          DebugLog.errorLog.append("NET Exception: ").append(exception.toString()).flush();

          DebugLog.n1Log.append("NET Exception: ").append(exception.toString()).flush();

          if (!request.cancelled) {
            processResponse(request, -2, exception.toString().getBytes());
          }
        } finally {
          if (advanced == 0) {
            index += 1;
          }
          closeQuietly(httpconnection, datainputstream);
        }
      }
      else {
        synchronized (lock) {
          // Loops so that a wake-up with nothing new to do waits again; shutdown ends the loop by
          // clearing running.
          while ((index >= queryCount) && (running))
            try {
              lock.wait();
            }
            catch (InterruptedException localInterruptedException2)
            {
            }
        }
      }
    }
  }

  /**
   * Reads in 1024-byte chunks until length bytes arrive or the stream ends: a length of 2500 reads
   * 1024, 1024 and then 452.
   */
  private static byte[] readUpTo(DataInputStream in, int length) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, 10000));
    byte[] chunk = new byte[1024];
    int remaining = length;
    while (remaining > 0) {
      int n = in.read(chunk, 0, Math.min(chunk.length, remaining));
      if (n < 0) {
        break;
      }
      out.write(chunk, 0, n);
      remaining -= n;
    }
    return out.toByteArray();
  }

  /**
   * Closes the stream before the connection; an exception from either is logged, not rethrown.
   */
  private static void closeQuietly(HttpConnection conn, DataInputStream dsis) {
    try {
      if (dsis != null) {
        dsis.close();
      }
      if (conn != null)
        conn.close();
    }
    catch (Exception e) {
      DebugLog.errorLog.append("Problem closing: ").append(e.toString()).flush();
    }
  }

  /**
   * running is cleared before cancelAll, so cancelAll reports no -3 and the worker leaves its loop
   * once it is woken.
   */
  public static void shutdown()
  {
    if (instance == null) {
      return;
    }
    instance.running = false;
    instance.cancelAll();
  }
  /**
   * Stores the data and code on the request, then posts event 15 with its sequence only when the
   * callback accepts it. Any Throwable from the callback is logged, so the worker thread keeps
   * running.
   */
  private static void processResponse(Request request, int retVal, byte[] data) {
    request.response = data;
    request.resultCode = retVal;
    try {
      if (request.callback.accept(request)) {
        EventQueue.post(15, request.sequence, 0);
      }
    }
    catch (Throwable t) {
      DebugLog.errorLog.append("Error in ProcessResponse!!! All errors should be caught in the DataProcessor!!").flush();

      DebugLog.errorLog.append("Error: ").append(t.toString()).flush();
      t.toString();
    }
  }

  /**
   * Stages are 0 before opening, 1 after the request properties, 2 before reading the status and 3
   * after a 200; cancelled requests post nothing.
   */
  private static void reportStatus(Request reqData, int st) {
    if (reqData.cancelled) {
      return;
    }
    EventQueue.post(14, reqData.sequence, st);
  }

  /**
   * A tag of -1 returns and clears pendingQuery. Any other tag is masked like a sequence number,
   * so 6 reads slot 2, which spawnNew refills with an empty Request.
   */
  public final Request takeQuery(int tag, boolean spawnNew)
  {
    if (tag == -1) {
      Request pq = pendingQuery;
      pendingQuery = null;

      return pq;
    }

    Request query = queries[0x3 & tag];
    if (spawnNew) {
      queries[0x3 & tag] = new Request();
    }
    return query;
  }

  /**
   * Letters and digits stay as they are and a space becomes '+'. Anything else becomes '%' plus
   * lowercase hex, padded with a zero below 16, so '&' gives %26 and a newline gives %0a. Null
   * input returns null.
   */
  public static final String encodeUrl(String url)
  {
    if (url == null) {
      return null;
    }

    int len = url.length();

    StringBuffer newVal = new StringBuffer();

    for (int i = 0; i < len; i++) {
      char c = url.charAt(i);

      if ((!Character.isDigit(c)) && (!Character.isLowerCase(c)) && (!Character.isUpperCase(c))) {
        if (c == ' ') {
          newVal.append('+');
        }
        else {
          newVal.append('%');
          if (c < '\020') {
            newVal.append('0');
          }
          newVal.append(Integer.toHexString(c));
        }
      }
      else {
        newVal.append(c);
      }
    }

    return newVal.toString();
  }
}
