/*
 * Keeps ten named TextLog channels in static fields, shows an on-device menu for inspecting and
 * toggling them, saves their flags to a record store and uploads their text over HTTP POST. init
 * must run before anything else, because the constructor builds the logs, and that step also reads
 * the "DEBUG-LOG" settings record and writes it back. rememberScreen opens a List of the logs, and
 * commandAction handles the commands of both that List and the Form for a single log. Uploads run
 * on a new Thread with the single instance as its Runnable. The fields skipRun, hasPending,
 * pendingLogs and singleLog are set before the thread starts and tell run which job to do.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

public final class DebugLog implements Runnable, CommandListener
{

    /**
     * initLogs creates these ten logs. getLog maps indices 0-9 to them in the order ERR, EVT, N1,
     * N2, UDP, UDP2, V1, SND, MEM, GAME, which is also the order of the list rows and of the
     * settings record.
     */
    public static TextLog errorLog;
    public static TextLog v1Log;
    public static TextLog memLog;
    public static TextLog n1Log;
    public static TextLog udpLog;
    public static TextLog n2Log;
    public static TextLog udp2Log;
    public static TextLog soundLog;
    public static TextLog evtLog;
    public static TextLog gameLog;
    private static Command sendCommand;
    private static Command backCommand;
    private static Command bufferCommand;
    private static Command stdoutCommand;
    private static Command clearCommand;
    private static Command dumpCommand;
    private static Command checkHeadersCommand;
    private static Command lockSizeCommand;
    private static Command saveRmsCommand;
    private static Command loadRmsCommand;
    private static Command traceCommand;
    private static Command apisCommand;
    private static Command biggerCommand;
    private static Command smallerCommand;
    private static Command tailCommand;
    private static Command contentTypeCommand;
    private static Form logForm;
    private static List logList;
    /**
     * Read from the settings record and raised by one at each load, then written back by
     * saveSettings; resetLogs sets it to 0 in memory only.
     */
    private static int sessionCount = 0;
    /**
     * Only read from and written to the settings record in this class.
     */
    private static int filterLevel = -1;
    private TextLog selectedLog = null;
    private static Display display = null;
    private static Displayable previousScreen;
    /**
     * Maps Thread objects to the names given by claimThread.
     */
    private static Hashtable threadNames = new Hashtable();
    private static DebugLog instance;
    private boolean tailMode = false;
    private int contentType = 0;
    private boolean hasPending = false;
    /**
     * Filled by queueLog from sendAll; pendingCount is the next free slot, and run clears both
     * after uploading.
     */
    private TextLog[] pendingLogs = new TextLog[12];
    private int pendingCount = 0;
    /**
     * Set by the CHECKHEADERS command so that the thread it starts returns from run at once and
     * clears the flag.
     */
    private static boolean skipRun;
    /**
     * The log that sendSingle hands to run for a single-log upload.
     */
    private static TextLog singleLog;
    public static boolean debugMode;
    private static boolean traceThreads;

    static
    {
        // traceThreads starts equal to debugMode (false); loadSettings later sets both from the
        // stored trace flag.
        Runtime.getRuntime();
        skipRun = false;

        debugMode = false;
        traceThreads = debugMode;

    }

    /**
     * Private, so only init creates the instance. All commands use type 1 (Command.SCREEN) and
     * differ only in label and priority.
     */
    private DebugLog()
    {
        initLogs();
        checkHeadersCommand = new Command("CHECKHEADERS", 1, 4);
        sendCommand = new Command("SEND", 1, 2);
        backCommand = new Command("BACK", 1, 1);
        bufferCommand = new Command("BUFFER", 1, 2);
        stdoutCommand = new Command("STDOUT", 1, 2);
        clearCommand = new Command("CLEAR", 1, 3);
        lockSizeCommand = new Command("LOCKSIZE", 1, 2);
        saveRmsCommand = new Command("SAVETORMS", 1, 2);
        loadRmsCommand = new Command("LOADRMS", 1, 2);
        dumpCommand = new Command("DUMP ALL RECORDS", 1, 3);
        traceCommand = new Command("TRACE THREADS", 1, 3);
        apisCommand = new Command("CHECK APIS", 1, 3);
        biggerCommand = new Command("BIGGER", 1, 3);
        smallerCommand = new Command("SMALLER", 1, 3);
        tailCommand = new Command("TAIL", 1, 3);
        contentTypeCommand = new Command("CONTENT TYPE", 1, 3);
    }

    /**
     * Only the first call creates the instance and stores the Display; later calls change nothing,
     * even when they pass a different Display.
     */
    public static void init(Display display)
    {
        if (instance == null)
        {
            DebugLog.instance = new DebugLog();
            DebugLog.display = display;
        }
    }

    /**
     * Record 1 holds an int session count, then four booleans per log (enabled, echo, limited,
     * persist) for indices 0-9, then the trace flag and the filter level. The field order must
     * match saveSettings exactly. A missing store, or a record too short to read, lands in the
     * catch; the failure goes to errorLog and the values already in memory stay in place.
     */
    private static void loadSettings()
    {
        RecordStore rs = null;
        TextLog log;
        try
        {
            // The false argument makes a missing store throw instead of being created, so the
            // first run ends in the catch.
            rs = RecordStore.openRecordStore("DEBUG-LOG", false);
            byte[] d = rs.getRecord(1);
            rs.closeRecordStore();
            DataInputStream i = new DataInputStream(new ByteArrayInputStream(d, 0, d.length));
            sessionCount = i.readInt();
            sessionCount++;
            for (int j = 0; j < 10; j++)
            {
                log = getLog(j);
                log.enabled = i.readBoolean();
                log.echo = i.readBoolean();
                log.limited = i.readBoolean();
                log.persist = i.readBoolean();
            }
            traceThreads = i.readBoolean();
            // debugMode is set from the stored trace flag here and nowhere else in this class.
            debugMode = traceThreads;
            filterLevel = i.readInt();
        }
        catch (Exception e)
        {
            errorLog.append6("Couldn't load log settings: ").append6(e.toString()).flush();
            if (rs != null)
            {
                try
                {
                    rs.closeRecordStore();
                }
                catch (Exception e1)
                {
                }
            }
        }
        // This loop runs even when reading failed, using whatever persist flags the logs hold at
        // that point.
        for (int j = 0; j < 10; j++)
        {
            log = getLog(j);
            if (log.persist)
            {
                log.load();
                // The dashed line separates restored text from entries written in this session.
                log.append6("----------\n");
            }
        }
        // Writing back stores the raised session count, and on the first run it also creates the
        // store.
        saveSettings();
    }

    /**
     * Writes the same layout that loadSettings reads; a failure goes to errorLog and the store is
     * closed.
     */
    private static void saveSettings()
    {
        RecordStore rs = null;
        try
        {
            rs = RecordStore.openRecordStore("DEBUG-LOG", true);
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bo);
            dos.writeInt(sessionCount);
            for (int j = 0; j < 10; j++)
            {
                TextLog log = getLog(j);
                dos.writeBoolean(log.enabled);
                dos.writeBoolean(log.echo);
                dos.writeBoolean(log.limited);
                dos.writeBoolean(log.persist);
            }
            dos.writeBoolean(traceThreads);
            dos.writeInt(filterLevel);
            byte[] d = bo.toByteArray();
            // A new store has no records, and its first addRecord gets ID 1, which is the ID that
            // loadSettings and setRecord use.
            if (rs.getNumRecords() == 0)
            {
                rs.addRecord(d, 0, d.length);
            }
            else
            {
                rs.setRecord(1, d, 0, d.length);
            }
            rs.closeRecordStore();
        }
        catch (Exception e)
        {
            errorLog.append6("Error saving log settings: ").append6(e.toString()).flush();
            if (rs != null)
            {
                try
                {
                    rs.closeRecordStore();
                }
                catch (Exception e1)
                {
                }
            }
        }
    }

    /**
     * Saves the screen now showing so that BACK on the list can return to it; display must already
     * be set by init.
     */
    public static void rememberScreen()
    {
        previousScreen = display.getCurrent();
        showLogList();
    }

    /**
     * The first name claimed for a thread is kept; a second claim is logged to errorLog and
     * ignored.
     */
    public static void claimThread(String name)
    {
        Thread thread = Thread.currentThread();
        if (!threadNames.containsKey(thread))
        {
            threadNames.put(thread, name);
        }
        else
        {
            DebugLog.errorLog.append6(name).append6(" cannot be assigned as it is allready assigned to ").append6((String) threadNames.get(thread)).flush();
        }
    }

    /**
     * Threads with no claimed name fall back to Thread.toString.
     */
    public static String currentThreadName()
    {
        Thread thread = Thread.currentThread();
        if (threadNames.containsKey(thread))
        {
            return (String) threadNames.get(thread);
        }
        else
        {
            return thread.toString();
        }
    }

    /**
     * Rebuilds the List on each call so the rows show current flags and lengths; row i is
     * getLog(i), and commandAction relies on this when it maps the selected row. In each row, b:
     * is enabled, c: is echo and l= is the length.
     */
    private static void showLogList()
    {
        logList = new List("LOG", List.IMPLICIT);
        logList.setCommandListener(instance);
        int id = 0;
        for (int i = 0; i < 10; i++)
        {
            TextLog tl = getLog(id);
            logList.append(new StringBuffer().append(tl.name).append(" b:").append(tl.enabled).append(" c:").append(tl.echo).append(" l=").append(tl.length()).toString(), null);
            id++;
        }
        logList.addCommand(sendCommand);
        logList.addCommand(backCommand);
        logList.addCommand(clearCommand);
        logList.addCommand(dumpCommand);
        logList.addCommand(checkHeadersCommand);
        logList.addCommand(traceCommand);
        logList.addCommand(apisCommand);
        logList.addCommand(tailCommand);
        logList.addCommand(contentTypeCommand);
        display.setCurrent(logList);
    }

    public final void commandAction(Command command, Displayable screen)
    {
        // SEND, BACK and CLEAR do different things depending on whether the screen argument is the
        // log Form or the List.
        if (command == List.SELECT_COMMAND)
        {
            // The selected row index equals the getLog index because showLogList added the rows in
            // that order.
            selectedLog = getLog(logList.getSelectedIndex());
            logForm = new Form(selectedLog.name);
            logForm.append(selectedLog.toString());
            logForm.addCommand(backCommand);
            logForm.addCommand(sendCommand);
            logForm.addCommand(bufferCommand);
            logForm.addCommand(stdoutCommand);
            logForm.addCommand(clearCommand);
            logForm.addCommand(lockSizeCommand);
            logForm.addCommand(saveRmsCommand);
            logForm.addCommand(biggerCommand);
            logForm.addCommand(smallerCommand);
            // LOADRMS is offered only when the log reports a stored copy.
            if (selectedLog.exists())
            {
                logForm.addCommand(loadRmsCommand);
            }
            logForm.setCommandListener(this);
            display.setCurrent(logForm);
        }
        else if (command == sendCommand)
        {
            // From a log's Form, SEND uploads only that log; from the List it queues every
            // non-empty log.
            if (screen == logForm)
            {
                DebugLog.sendSingle(selectedLog);
            }
            else
            {
                DebugLog.sendAll();
            }

        }
        else if (command == backCommand)
        {
            // BACK on the List saves the settings and returns to the remembered screen; if no
            // screen was remembered, it clears and deletes every log and the List stays up.
            if (screen == logForm)
            {
                showLogList();
            }
            else
            {
                saveSettings();
                if (previousScreen == null)
                {
                    resetLogs();
                }
                else
                {
                    display.setCurrent(previousScreen);
                }
            }
        }
        else if (command == bufferCommand)
        {
            // Toggling buffering also throws away the current text by putting in a new empty
            // buffer with capacity 10.
            selectedLog.enabled = !selectedLog.enabled;
            selectedLog.buffer = new StringBuffer(10);
            logForm.append(new StringBuffer().append("Buffered changed to: ").append(selectedLog.enabled).toString());
        }
        else if (command == stdoutCommand)
        {
            selectedLog.echo = !selectedLog.echo;
            logForm.append(new StringBuffer().append("Stdout changed to: ").append(selectedLog.echo).toString());
        }
        else if (command == clearCommand)
        {
            if (screen == logForm)
            {
                selectedLog.setLength(0);
                showLogList();
            }
            else
            {
                resetLogs();
            }
        }
        else if (command == lockSizeCommand)
        {
            selectedLog.limited = !selectedLog.limited;
            logForm.append(new StringBuffer().append("LockSize changed to: ").append(selectedLog.limited).toString());
        }
        else if (command == biggerCommand)
        {
            selectedLog.limit *= 2;
            logForm.append(new StringBuffer().append("Max Size now: ").append(selectedLog.limit).toString());
        }
        else if (command == smallerCommand)
        {
            // This uses integer division, so an odd limit loses its remainder, e.g. 5 becomes 2.
            selectedLog.limit /= 2;
            logForm.append(new StringBuffer().append("Max Size now: ").append(selectedLog.limit).toString());
        }
        else if (command == saveRmsCommand)
        {
            selectedLog.persist = !selectedLog.persist;
            logForm.append(new StringBuffer().append("SaveToRMS changed to: ").append(selectedLog.persist).toString());
        }
        else if (command == loadRmsCommand)
        {
            selectedLog.load();
            logForm.append(selectedLog.toString());
        }
        else if (command == dumpCommand)
        {
            // Deletes every record store of this MIDlet suite, including the DEBUG-LOG settings.
            deleteAllRecords();
        }
        else if (command == tailCommand)
        {
            // TAIL makes uploadLog send the chunks in reverse order.
            tailMode = !tailMode;
        }
        else if (command == contentTypeCommand)
        {
            // Cycles 0, 1, 2, 0: 1 adds ct=text/plain to upload URLs, 2 adds ct=text/html, 0 adds
            // nothing.
            contentType++;
            if (contentType > 2)
            {
                contentType = 0;
            }
        }
        else if (command == checkHeadersCommand)
        {
            // The thread sees skipRun set and returns without uploading.
            skipRun = true;
            new Thread(instance).start();
        }
        else if (command == traceCommand)
        {
            // The new flag is saved by the next saveSettings; debugMode picks it up only at the
            // next loadSettings.
            traceThreads = !traceThreads;
        }
    }

    /**
     * Deletion stops at the first store that throws, with no report, and any later stores are
     * left.
     */
    private static void deleteAllRecords()
    {
        try
        {
            String[] storeNames = null;
            if ((storeNames = RecordStore.listRecordStores()) == null)
            {
                return;
            }
            for (int i = 0; i < storeNames.length; i++)
            {
                RecordStore.deleteRecordStore(storeNames[i]);
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Clears each log in memory and deletes its stored copy; the zeroed session count reaches the
     * store only at the next saveSettings.
     */
    private static void resetLogs()
    {
        sessionCount = 0;
        for (int i = 0; i < 10; i++)
        {
            getLog(i).setLength(0);
            getLog(i).delete();
        }
    }

    /**
     * Any index outside 0-9 returns null; the callers in this class loop over 0-9.
     */
    private static TextLog getLog(int index)
    {
        switch (index)
        {
            case 0:
                return errorLog;
            case 1:
                return DebugLog.evtLog;
            case 2:
                return n1Log;
            case 3:
                return n2Log;
            case 4:
                return udpLog;
            case 5:
                return udp2Log;
            case 6:
                return v1Log;
            case 7:
                return soundLog;
            case 8:
                return memLog;
            case 9:
                return gameLog;
        }
        return null;
    }

    private static void initLogs()
    {
        // errorLog must exist before loadSettings, because its catch writes to errorLog.
        errorLog = new TextLog("ERR", true, true, false, false);
        v1Log = new TextLog("V1", false, false, false, false);
        n1Log = new TextLog("N1", false, true, false, false);
        n2Log = new TextLog("N2", false, false, false, false);
        memLog = new TextLog("MEM", true, true, false, false);
        udpLog = new TextLog("UDP", false, false, false, false);
        udp2Log = new TextLog("UDP2", false, true, false, false);
        soundLog = new TextLog("SND", false, true, false, false);
        evtLog = new TextLog("EVT", false, false, false, false);
        gameLog = new TextLog("GAME", false, true, false, false);
        loadSettings();
        // The MEM header row is written after settings load, so it follows any restored text. It
        // names comma-separated columns: label, deltaMem, freeMem, deltaTime, totalMem.
        memLog.append6("label").append6(" ,").append6("deltaMem").append6(" ,");
        memLog.append6("freeMem").append6(" ,").append6("deltaTime").append6(" ,");
        memLog.append6("totalMem").flush();
    }

    // Posts the log buffer to the log server in 1024-character chunks.
    private void uploadLog(TextLog log)
            throws Exception
    {
        // One chunk more than the whole kilobytes before the last character: 2500 characters give
        // 2 + 1 = 3 chunks, covering 0-1024, 1024-2048 and 2048-2500; exactly 1024 give 0 + 1 = 1.
        int chunks = (log.buffer.length() - 1) / 1024;
        chunks++;
        for (int i = 0; i < chunks; i++)
        {
            HttpConnection conn = null;
            DataInputStream in = null;
            try
            {
                // In tail mode the chunk index counts down, so with 3 chunks the passes i = 0, 1,
                // 2 send chunks 2, 1, 0.
                int chunk = !tailMode ? i : chunks - 1 - i;
                Random random = new Random();
                // For example a 2500-character ERR buffer names its last chunk ERR-2500-2; any
                // colons become hyphens.
                String name = new StringBuffer().append(log.name).append("-").append(log.buffer.length()).append("-").append(chunk).toString().replace(':', '-');
                StringBuffer buf = new StringBuffer(new StringBuffer().append("http://debug.example/logs/index.php?name=").append(name).toString());
                buf.append("&r=");
                // The r parameter gets five characters computed from a new Random for each chunk.
                for (int j = 0; j < 5; j++)
                {
                    buf.append((char) (random.nextInt() % 12 + 109));
                }
                if (contentType == 1)
                {
                    buf.append("&ct=text/plain");
                }
                else if (contentType == 2)
                {
                    buf.append("&ct=text/html");
                }
                // The full request URL goes to N1 before the connection opens.
                n1Log.append6("LOG: ").append6(buf.toString()).flush();
                conn = (HttpConnection) Connector.open(buf.toString());
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Accept", "*/*");
                conn.setRequestProperty("Accept_Language", "en-US");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencode");
                DataOutputStream out = conn.openDataOutputStream();
                String s = log.buffer.toString();
                // A buffer of at most 1024 characters is sent whole as its single chunk. For 2500
                // characters, chunk 2 gets hi = 3072, which is cut to 2500, so it sends 2048-2500.
                if (s.length() > 1024)
                {
                    int hi = (chunk + 1) * 1024;
                    if ((chunk + 1) * 1024 > s.length())
                    {
                        hi = s.length();
                    }
                    s = s.substring(1024 * chunk, hi);
                }
                // writeUTF puts a two-byte length before the modified UTF-8 text.
                out.writeUTF(s);
                out.close();
                n1Log.append6("Response").append3(conn.getResponseCode()).flush();
                in = conn.openDataInputStream();
                StringBuffer inBuf = new StringBuffer();
                try
                {
                    // Reads the response one byte at a time until the stream ends; the
                    // EOFException ends the loop and the body goes to N1.
                    for (;;)
                    {
                        inBuf.append((char) in.readByte());
                    }


                }
                catch (EOFException e)
                {
                    n1Log.append6(inBuf.toString()).flush();
                }
            }
            catch (Exception e)
            {
                // The failure is logged and rethrown, so run skips any chunks and queued logs
                // still left.
                e.printStackTrace();
                errorLog.append6(new StringBuffer().append("LOG dump:\n").append(e.toString()).toString()).flush();
                throw e;
            }
            finally
            {
                // Each chunk's connection is closed, whether or not its upload succeeded.
                try
                {
                    if (in != null)
                    {
                        in.close();
                    }
                    if (conn != null)
                    {
                        conn.close();
                    }
                }
                catch (Exception e)
                {
                }
            }
        }
    }

    private static void sendAll()
    {
        // An upload from an earlier SEND still holds the queue until its thread clears it.
        if (instance.hasPending)
        {
            return;
        }
        // Every non-empty log is queued, in getLog order.
        for (int i = 0; i < 10; i++)
        {
            if (getLog(i).length() > 0)
            {
                queueLog(getLog(i));
            }
        }
        // With every log empty nothing is queued, and no thread is started.
        if (instance.hasPending)
        {
            new Thread(instance).start();
        }
    }

    private static void queueLog(TextLog log)
    {
        // Marks the queue as pending and adds the log at pendingCount.
        instance.hasPending = true;
        instance.pendingLogs[instance.pendingCount++] = log;
    }

    /**
     * Checks in order: a skip request, then queued logs from sendAll, and otherwise the single log
     * from sendSingle.
     */
    public final void run()
    {
        if (skipRun)
        {
            skipRun = false;
            return;
        }
        if (hasPending)
        {
            try
            {
                for (int i = 0; i < pendingCount; i++)
                {
                    uploadLog(pendingLogs[i]);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            // The queue is cleared and the flag dropped even after a failed upload, so a new SEND
            // is accepted.
            pendingCount = 0;
            pendingLogs = new TextLog[10];
            hasPending = false;
        }
        else
        {
            try
            {
                uploadLog(singleLog);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    private static void sendSingle(TextLog log)
    {
        // While a SEND from the list is uploading, a new thread would upload its queue again.
        if (instance.hasPending)
        {
            return;
        }
        // singleLog is a shared static, so a second SEND before the thread reads it replaces the
        // log that thread will upload.
        singleLog = log;
        new Thread(instance).start();
    }

    /**
     * Throws and catches an Exception only to print a stack trace with the message "At: " plus the
     * given text; nothing is written to a TextLog.
     */
    public static final void logStackTrace(String at)
    {
        try
        {
            throw new Exception(new StringBuffer().append("At: ").append(at).toString());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
