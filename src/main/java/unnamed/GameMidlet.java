/*
 * Sets up the game on a fixed 176x208 canvas. initialize loads the first images, fonts and soft
 * keys, then shows a LoadingScreen, and loadResources later loads the table art and copies frame
 * sizes into static fields. The static instance2 lets other screens reach fonts and the backdrop.
 * Static helpers shorten text to a pixel width and format money amounts. buildInitUrl builds a
 * request from application properties, and writeOption serializes the player profile.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameMidlet extends BaseCanvas implements TextTables, Listener {

    public MIDlet midlet2;
    /**
     * initialize fills slots 0 to 3, all from resource path 0, and leaves slot 4 null.
     */
    public Font[] fonts;

    public Sprite menuIcon;
    public Sprite helpIcon;
    public Sprite soundIcon;
    public Image logoImage;
    public Image yesImage;
    public Image noImage;
    public Image backImage;
    public Image pauseImage;
    public Image exitImage;
    public Image detailsImage;
    /**
     * Drawn repeatedly by drawLetterbox; set during initialize.
     */
    public Sprite backdrop;
    public Sprite cardSprite;
    public Sprite chipSprite;
    public Sprite tableSprite;
    public Sprite seatSprite;
    public Sprite dealerSprite;
    public Sprite playerSprite;
    public Sprite timerSprite;
    public Sprite potSprite;
    public Sprite buttonSprite;
    public Sprite sliderSprite;
    public Sprite infoSprite;
    public Sprite titleSprite;
    public Sprite footerSprite;
    public String emulatorFlag;
    public Image splashImage;

    /**
     * Set in initialize and read by static code such as drawLetterbox and OptionListScreen, so
     * those need initialize to have run first.
     */
    public static GameMidlet instance2;
    public Table display;
    public Hand gameState;
    public TextPanel optionsMenu;
    public Profile playerData;

    public int headerHeight;
    public int footerHeight;
    public int bodyHeight;
    public int buttonWidth;
    public int buttonHeight;
    public String gameServer;
    public String appKey;
    public String carrier;
    public String version;

    public static int[] levels = {10, 50, 100, 200, 400, 1000};
    public static Random random;
    /**
     * Created in loadResources as a 500-byte array that backs saveIn.
     */
    public byte[] saveBuffer;
    public ByteArrayOutputStream saveOut;
    public ByteArrayInputStream saveIn;
    public Rect yesBounds;
    public Rect noBounds;
    public Style softKeyStyle;
    public boolean active = false;
    public boolean paused = false;
    /**
     * Static copies of sprite frame sizes, narrowed to short, filled by cacheSizes once
     * loadResources has loaded the sprites.
     */
    public static short timerWidth;
    public static short tableWidth;
    public static short tableHeight;
    public static short potWidth;
    public static short potHeight;
    public static short playerWidth;
    public static short playerHeight;
    public static short infoWidth;
    public static short infoHeight;
    public static short cardWidth;
    public static short cardHeight;

    public GameMidlet(MIDlet theMidlet) {
        super(theMidlet);

        this.midlet2 = theMidlet;
    }

    @Override
    public final void onShow() {
        // onShow marks the canvas active and resumes it; onHide only sets paused and leaves active
        // as it was.
        this.active = true;
        this.paused = false;
    }

    @Override
    public final void onHide() {
        this.paused = true;
    }

    @Override
    public final void initialize() {
        super.initialize();
        // The canvas size is fixed here, and initLayout, drawLetterbox and OptionListScreen rely
        // on the same 176x208 values.
        width = 176;
        height = 208;
        instance2 = this;
        playerData = new Profile();
        this.display = new Table();
        gameState = new Hand();

        // Images are loaded in the order the soft keys below need them: yesImage must exist before
        // buttonWidth and buttonHeight are read.
        ImageOverlay.setImage(loadImage(5));

        menuIcon = loadSprite(6);
        helpIcon = loadSprite(7);
        soundIcon = loadSprite(8);
        backdrop = loadSprite(34);
        yesImage = loadImage(10);
        noImage = loadImage(11);
        backImage = loadImage(12);
        splashImage = loadImage(13);

        fonts = new Font[5];
        fonts[0] = loadFont(0);
        fonts[1] = loadFont(0);
        fonts[2] = loadFont(0);
        fonts[3] = loadFont(0);

        // Slot 0 becomes the base canvas font, and softKeyStyle copies it below.
        super.screen = fonts[0];

        initLayout();
        random = new Random();
        random.setSeed(System.currentTimeMillis());
        SoftKeyBar.getInstance().init(this, false, 10);

        // The soft-key hit areas take their size from the YES image. For a 40x20 image, yesBounds
        // is (136, 188, 40, 20) in the bottom-right corner and noBounds is (0, 188, 40, 20) in the
        // bottom-left.
        buttonWidth = yesImage.getWidth();
        buttonHeight = yesImage.getHeight();

        this.yesBounds = new Rect(width - this.buttonWidth, height - this.buttonHeight, this.buttonWidth, this.buttonHeight);
        this.noBounds = new Rect(0, height - this.buttonHeight, this.buttonWidth, this.buttonHeight);

        this.softKeyStyle = new Style();
        this.softKeyStyle.screen = super.screen;
        this.softKeyStyle.foreground = -65281;
        this.softKeyStyle.background = -16777216;
        this.softKeyStyle.flags = 65536;

        SoftKeyBar.setSoftKeyLayout(this.yesBounds, this.softKeyStyle, this.noBounds, this.softKeyStyle);
        // Each key is registered under a slot index from 0 to 9; setSoftKeys later picks keys by
        // these indices.
        SoftKeyBar.addSoftKey(new SoftKey("YES", true, this.yesImage, false), 0);
        SoftKeyBar.addSoftKey(new SoftKey("NO", false, this.noImage, false), 1);
        SoftKeyBar.addSoftKey(new SoftKey("BACK", false, this.backImage, false), 3);
        SoftKeyBar.addSoftKey(new SoftKey("CANCEL", false, this.noImage, false), 2);
        SoftKeyBar.addSoftKey(new SoftKey("OK", true, this.yesImage, false), 4);
        SoftKeyBar.addSoftKey(new SoftKey("EXIT", false, this.noImage, false), 5);
        SoftKeyBar.addSoftKey(new SoftKey("PAUSE", false, this.noImage, false), 6);
        SoftKeyBar.addSoftKey(new SoftKey("MENU", true, this.yesImage, false), 7);
        SoftKeyBar.addSoftKey(new SoftKey("RESUME", false, this.noImage, false), 8);
        SoftKeyBar.addSoftKey(new SoftKey("DETAILS", false, this.noImage, false), 9);

        this.optionsMenu = new TextPanel(null, true);

        Sprite splashSprite = new Sprite();
        splashSprite.setImage(this.splashImage);
        // The splash image is wrapped in a Sprite so it can serve as the LoadingScreen's reel;
        // that screen later switches to the canvas's first screen.
        Display.showFirst(new LoadingScreen(splashSprite));
    }

    public final void loadResources() {
        this.pauseImage = loadImage(36);
        this.exitImage = loadImage(35);
        this.detailsImage = loadImage(37);

        this.logoImage = loadImage(15);
        this.titleSprite = loadSprite(42);
        this.cardSprite = loadSprite(16);
        this.chipSprite = loadSprite(18);
        // Frame counts are set right after each load, before cacheSizes reads frameWidth and
        // frameHeight.
        this.chipSprite.setFrameCount(26);
        this.tableSprite = loadSprite(19);
        this.tableSprite.setFrameCount(4);
        this.seatSprite = loadSprite(20);
        this.dealerSprite = loadSprite(21);
        this.playerSprite = loadSprite(26);
        this.playerSprite.setFrameCount(1);
        this.timerSprite = loadSprite(27);
        this.timerSprite.setFrameCount(14);
        this.potSprite = loadSprite(28);
        this.potSprite.setFrameCount(2);
        this.buttonSprite = loadSprite(30);
        this.sliderSprite = loadSprite(31);
        this.sliderSprite.setFrameCount(3);
        this.infoSprite = loadSprite(33);
        this.infoSprite.setFrameCount(2);
        this.footerSprite = loadSprite(39);
        loadSprite(41);
        loadSprite(22);
        loadSprite(23);
        loadSprite(24);
        // cacheSizes reads fields filled above, so it must stay after every sprite load.
        cacheSizes();
        // The save streams are built around a fixed 500-byte buffer, and saveIn reads from that
        // same array.
        this.saveBuffer = new byte[500];
        this.saveOut = new ByteArrayOutputStream();
        new DataOutputStream(this.saveOut);
        this.saveIn = new ByteArrayInputStream(this.saveBuffer);
        new DataInputStream(this.saveIn);
    }

    private void cacheSizes() {
        timerWidth = (short) this.timerSprite.frameWidth;
        tableWidth = (short) this.tableSprite.frameWidth;
        tableHeight = (short) this.tableSprite.frameHeight;
        potWidth = (short) this.potSprite.frameWidth;
        potHeight = (short) this.potSprite.frameHeight;
        playerWidth = (short) this.playerSprite.frameWidth;
        playerHeight = (short) this.playerSprite.frameHeight;
        infoWidth = (short) this.infoSprite.frameWidth;
        infoHeight = (short) this.infoSprite.frameHeight;
        cardWidth = (short) this.cardSprite.frameWidth;
        cardHeight = (short) this.cardSprite.frameHeight;
    }

    /**
     * Only a ConnectScreen is ever returned here.
     */
    public final BaseScreen createScreen() {
        return new ConnectScreen();
    }

    public final boolean hasSavedOptions() {
        // Passes this canvas as the writer, so OptionStore calls back into writeOption under the
        // key PHTH2Options.
        return OptionStore.save("PHTH2Options", this);
    }

    private static Font loadFont(int theIndex) {
        return Font.load(TableLayout.resourcePaths[theIndex]);
    }

    /**
     * Maps a resource index to a path in TableLayout.resourcePaths and turns a failed load into a
     * RuntimeException that names the path, so a missing asset halts startup.
     */
    private static Image loadImage(int theIndex) {
        Image img;
        try {
            img = Image.createImage(TableLayout.resourcePaths[theIndex]);
            return img;
        } catch (IOException e) {
            throw new RuntimeException(new StringBuffer().append("Unable to load Image (").append(TableLayout.resourcePaths[theIndex]).append(": ").append(e).toString());
        }
    }

    private Sprite loadSprite(int theIndex) {
        return loadSprite(TableLayout.resourcePaths[theIndex]);
    }

    /**
     * A failed load becomes a RuntimeException that holds the IOException text.
     */
    private static Sprite loadSprite(String theName) {
        Sprite sprite;
        try {
            (sprite = new Sprite()).setImage(Image.createImage(theName));
            return sprite;
        } catch (IOException e) {
            throw new RuntimeException(new StringBuffer().append("Unable to load Image: ").append(e).toString());
        }
    }

    public final void destroy() {
        // Engines are stopped before the MIDlet tells the platform it is destroyed.
        BaseCanvas.stopEngines();
        BaseCanvas.midlet.notifyDestroyed();
    }

    public static void stopAudio() {
        ImageOverlay.hide();
    }

    /**
     * The indices are the soft-key slots registered in initialize, from 0 to 9.
     */
    public static void setSoftKeys(int theRightIndex, int theLeftIndex) {
        SoftKeyBar.setCommands(theRightIndex, theLeftIndex);
    }

    public static SoftKeyBar getSoftKeys() {
        return SoftKeyBar.getInstance();
    }

    public static void notifyState(boolean theTimed2, int theEvents) {
        EventPump.setTimed(theTimed2, theEvents);
    }

    private void initLayout() {
        this.headerHeight = 43;
        this.footerHeight = 63;
        // The body gets whatever height header and footer leave: 208 - (63 + 43) = 102.
        this.bodyHeight = 208 - (this.footerHeight + this.headerHeight);
    }

    public final String buildInitUrl() {
        StringBuffer url = new StringBuffer();

        // Each property is read in its own try block. A missing property gives null, and the
        // length() call then throws NullPointerException, which applies the default. emulatorFlag
        // is null-checked first, so when it is missing it stays null.
        try {
            this.emulatorFlag = this.midlet2.getAppProperty("EMULATOR");
            if (this.emulatorFlag != null) {
                this.emulatorFlag.length();
            }
        } catch (Exception e) {
            this.emulatorFlag = "";
        }

        try {
            this.gameServer = this.midlet2.getAppProperty("GAME_SERVER");
            // A missing property is null; length() then throws so the default applies.
            this.gameServer.length();
        } catch (Exception e) {
            this.gameServer = "";
        }

        // These two properties are read, but their values are not kept.
        try {
            this.midlet2.getAppProperty("LEADERBOARD_SERVER");
        } catch (Exception e) {
        }

        try {
            this.midlet2.getAppProperty("AVATAR_SERVER");
        } catch (Exception e) {
        }

        try {
            this.appKey = this.midlet2.getAppProperty("APPKEY");
            this.appKey.length();
        } catch (Exception e) {
            this.appKey = "APPKEY_PLACEHOLDER";
        }

        try {
            this.carrier = this.midlet2.getAppProperty("CARRIER");
            this.carrier.length();
        } catch (Exception e) {
            this.carrier = "cing";
        }

        try {
            // No length() check follows, so the default applies only when getAppProperty itself
            // throws.
            this.version = this.midlet2.getAppProperty("MIDlet-Version");
        } catch (Exception e) {
            this.version = "1.0.0";
        }

        // A stored device id is kept unless it is blank, empty or -1. Only then is it read from
        // CarrierDeviceId, falling back to -1.
        if (this.playerData.deviceId.equals(" ") || this.playerData.deviceId.equals("") || this.playerData.deviceId.equals("-1")) {
            try {
                this.playerData.deviceId = this.midlet2.getAppProperty("CarrierDeviceId");
                this.playerData.deviceId.length();
            } catch (Exception e) {
                this.playerData.deviceId = "-1";
            }
        }

        // With server S, key K, carrier C and version V the result is S
        // K/init/?auth=&carrier=C&os=j2me&ver=V with no space between S and K. The auth value is
        // left empty.
        url.append(this.gameServer).append(this.appKey).append("/init/?auth=");
        url.append("&carrier=").append(this.carrier);
        url.append("&os=j2me");
        url.append("&ver=").append(this.version);

        return url.toString();
    }

    public static String truncateText(String theText, int theMaxWidth, Font theFont, int theFlags) {
        String text = theText;
        int labelWidth;
        // Text is returned unchanged when it fits. Otherwise characters are dropped from the end
        // until the text plus ".." fits, and ".." is then appended.
        if ((labelWidth = theFont.stringWidth(theText, theFlags)) > theMaxWidth) {
            int ellipsisWidth = theFont.stringWidth("..", theFlags);
            int i = text.length();

            do {
                text = text.substring(0, text.length() - 1);
                labelWidth = theFont.stringWidth(text, theFlags);
                --i;
            } while (labelWidth + ellipsisWidth > theMaxWidth && i > 0);

            text = new StringBuffer().append(text).append("..").toString();
            return text;
        } else {
            return text;
        }
    }

    private static StringBuffer formatGrouped(long value) {
        boolean negative;
        if (negative = value < 0L) {
            value = -value;
        }

        StringBuffer buffer;
        // Commas are inserted from the right every three digits, so earlier insert positions stay
        // valid. For 1234567 the digits become 1234,567 at index 4, then 1,234,567 at index 1.
        for (int i = (buffer = new StringBuffer().append(value)).length() - 3; i > 0; i -= 3) {
            buffer.insert(i, ',');
        }

        if (negative) {
            return buffer.insert(0, '-');
        }

        return buffer;
    }

    public static final String formatCompact(long theWinnings) {
        boolean million = false;
        boolean hundredK = false;
        long amount = theWinnings;
        // Amounts of 1,000,000 or more, and those from 100,000 up, are divided by 1000 before
        // grouping. Smaller amounts, negatives included, keep full digits, so 99999 gives $99,999.
        if (theWinnings >= 1000000L) {
            million = true;
            amount /= 1000L;
        } else if (theWinnings >= 100000L) {
            hundredK = true;
            amount /= 1000L;
        }

        StringBuffer buffer = formatGrouped(amount).insert(0, '$');
        if (million) {
            // For millions, the commas after the dollar sign are turned into points. For example,
            // 2500000 becomes 2500 and then $2,500, which gives $2.500M, while 250000 gives $250K.
            for (byte i = 1; i < buffer.length() - 3; ++i) {
                if (buffer.charAt(i) == ',') {
                    buffer.setCharAt(i, '.');
                }
            }

            buffer.append('M');
        } else if (hundredK) {
            buffer.append('K');
        }

        return buffer.toString();
    }

    public static void drawLetterbox(Graphics theGraphics) {
        // Calls backdrop.draw for every second y from 0 to 206, 104 calls in all, with instance2
        // as the source of the sprite.
        for (int y = 0; y < 208; y += 2) {
            instance2.backdrop.draw(theGraphics, 0, 0, y);
        }

    }

    @Override
    public final boolean writeOption(String theName, DataOutputStream theOut) throws Exception {
        // Only the PHTH2Options key writes anything; any other name returns false and writes
        // nothing.
        if (theName == "PHTH2Options") {
            return writeProfile(theOut);
        }
        return false;
    }

    /**
     * The field order here is the record format, so a reader must take, in this order: a byte of
     * option flags, the UTF name and device id, three ints, three more UTF strings, then an int
     * rank. A null string makes writeUTF throw NullPointerException.
     */
    private boolean writeProfile(DataOutputStream theOut) throws Exception {
        theOut.writeByte(this.playerData.optionFlags);
        theOut.writeUTF(this.playerData.player.name);
        theOut.writeUTF(this.playerData.deviceId);
        theOut.writeInt(this.playerData.balance);
        theOut.writeInt(this.playerData.bestBalance);
        theOut.writeInt(this.playerData.handsPlayed);
        theOut.writeUTF(this.playerData.login);
        theOut.writeUTF(this.playerData.token);
        theOut.writeUTF(this.playerData.avatar);
        theOut.writeInt(this.playerData.rank);
        return true;
    }

    public final void openProfile() {
        Display.show(new PokerScreen(this.playerData.player));
    }
}
