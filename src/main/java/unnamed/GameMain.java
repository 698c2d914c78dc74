/*
 * Runs the poker client's canvas: it loads assets, keeps the player's options, saves records,
 * builds server request URLs and formats text for the screens. initDimensions must run before
 * initButtons, because initButtons uses gameData, which initDimensions creates. initDimensions
 * loads the splash, fonts, soft-key labels and saved options, then pushes a LoadingScreen.
 * initButtons loads the table sprites and sounds and copies frame sizes into static fields.
 * RecordStoreUtil calls back writeRecord and readRecord with a record name, and those methods pick
 * the serialiser for that name. instance2 lets static helpers reach the object once initDimensions
 * has set it.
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

public final class GameMain extends GameCanvasBase
implements GameStrings, ChipTable, GameConstants {

    public MIDlet appMidlet;
    public BitmapFont[] fontSets;
    public SpriteSheet titleSprite;
    public SpriteSheet nameBarSprite;
    public SpriteSheet bigChipSprite;
    public Image chipAnimationImage;
    public Image checkIcon;
    public Image crossIcon;
    public Image backIcon;
    public Image redCheckIcon;
    public Image redCrossIcon;
    public Image redBackIcon;
    public SpriteSheet checkerboardSprite;
    public SpriteSheet footerSprite;
    public SpriteSheet rankSprite;
    public SpriteSheet suitSprite;
    public SpriteSheet dealerButton;
    public SpriteSheet cardBack;
    public SpriteSheet chipSprite;
    public SpriteSheet avatarSprite;
    public SpriteSheet digitSprite;
    public SpriteSheet potSprite;
    public SpriteSheet dealingCard;
    public SpriteSheet roundLabels;
    public SpriteSheet advertSprite;
    public SpriteSheet bannerSprite;
    public SpriteSheet betBoxSprite;
    public SpriteSheet headsUpAvatar;
    public SpriteSheet armBarSprite;
    public SpriteSheet headsUpBgSprite;
    public SpriteSheet adTileSprite;
    public SpriteSheet ownAvatarSprite;
    public SpriteSheet tableTopSprite;
    public SpriteSheet topGreenSprite;
    public SpriteSheet bubbleTailSprite;
    public String emulatorFlag;
    public boolean isEmulator;
    /**
     * Created in loadSounds, so it stays null until initButtons runs. onShown, onHidden,
     * stopSounds, playSoundEffect and vibrate all check it for null.
     */
    public static SoundPlayer soundPlayer;
    /**
     * Set by onHidden before sounds are stopped, and read by onShown to decide whether to replay.
     */
    private boolean soundWasPlaying;
    public boolean optionsLoaded;
    public boolean vibrationAvailable;
    public Image logoImage;
    /**
     * Assigned in initDimensions. drawLetterbox, saveTourney and the subscriber id in
     * buildServerUrl all go through this field rather than through this.
     */
    public static GameMain instance2;
    public PokerTable activeTable;
    public TableSettings tableSettings;
    public GameState tableState;
    public byte[] avatarBytes;
    public DialogPanel dialogState;
    public GameOptions gameData;
    /**
     * bottomPanelHeight, gameAreaTop and gameAreaHeight are fixed by layoutSizes. Screens place
     * their widgets inside the band that starts at gameAreaTop.
     */
    public int bottomPanelHeight;
    public int gameAreaTop;
    public int gameAreaHeight;
    public int buttonWidth;
    public int buttonHeight;
    public String gameServerUrl;
    public String leaderboardServerUrl;
    public String avatarServerUrl;
    public String appKey;
    public String carrierName;
    public String appVersion;
    public static int serverPort = 5201;
    /**
     * Big blind of each level 0 to 5 (Fish to Legend); the offline buy-in is 100 times it.
     */
    public static int[] blindValues = new int[] {
        10, 50, 100, 200, 400, 1000 };
    public String pendingUrl;
    public String pendingText;
    public int tickCount;
    public int maxTicks;
    public boolean loaded;
    public boolean running;
    public static Random randomGenerator;
    public String authToken;
    public byte[] bufferData;
    /**
     * dataWriter writes into byteBuffer. byteReader reads over bufferData. All three are created
     * in initButtons.
     */
    public ByteArrayOutputStream byteBuffer;
    public DataOutputStream dataWriter;
    public ByteArrayInputStream byteReader;
    public Rect leftSoftKeyArea;
    public Rect rightSoftKeyArea;
    public TextStyle keyAreaStyle;
    public byte soundSetupStep;
    public boolean soundMuted;
    public boolean wasPaused;
    public boolean redrawRequested = false;
    public boolean initialized = false;
    public int pendingAvatarIndex = -1;
    public boolean hidden = false;
    /**
     * These static sizes are copied from sprite frames by readFrameSizes. They stay 0 until
     * initButtons has run.
     */
    public static short chipW;
    public static short chipH;
    public static short digitW;
    public static short suitW;
    public static short suitH;
    public static short potLabelW;
    public static short potLabelH;
    public static short avatarW;
    public static short avatarH;
    public static short advertW;
    public static short advertH;
    public static short bannerW;
    public static short bannerH;
    public static short armBarW;
    public static short armBarH;
    public static short headsUpBgW;
    public static short headsUpBgH;
    public static short adTileW;
    public static short adTileH;
    public static short footerW;
    public static short footerH;
    /**
     * Records whether a tourney record existed when initDimensions ran. readRecord reads tourney
     * state only while this is true.
     */
    public boolean tourneySaved;
    public boolean refreshPending = false;
    public SeatTable seatTable;
    public boolean resumeTourney;
    public boolean skipTourneyLoad;
    public short gameId;
    public String serverHost;
    public boolean useProxy;
    public String proxyHost;
    public static int timerIdCounter = 0x1451;
    public String sessionId;
    public boolean carrierSupported;
    public boolean guestMode;
    public boolean gameActive;
    public boolean avatarRequested;
    public boolean stopSoundsPending;
    public boolean avatarPending;
    public int selectedBuyIn;

    /**
     * The MIDlet goes to the superclass first and is then kept in appMidlet, which buildServerUrl
     * uses for its property reads.
     */
    public GameMain(MIDlet midlet) {
        super(midlet);
        appMidlet = midlet;
        // Carrier "spri" selects soundSetupStep 2; any other value leaves it at 0.
        String carrier = AppProperties.getStringProperty(appMidlet, "CARRIER");
        if (carrier.equals("spri"))
            soundSetupStep = 2;
    }

    /**
     * Sets redrawRequested and resumes playback only if sound is enabled and something was playing
     * when the canvas was hidden. An exception from replay is printed and swallowed, so showing
     * the canvas goes on regardless.
     */
    public final void onShown() {
        redrawRequested = true;
        int retries = 0;

        try {
            if (soundPlayer != null && (gameData.soundMode > 0) && soundWasPlaying == true) {
                soundPlayer.replay();
            }
        } catch (Exception exc) {
            System.out.println("probably haven't played sound yet");
            exc.printStackTrace();
        }
        hidden = false;
    }

    /**
     * isPlaying has to be read before stopSounds, because stopping makes it report false and
     * onShown would then never replay. If isPlaying throws, soundWasPlaying keeps its previous
     * value.
     */
    public final void onHidden() {
        try {
            if (soundPlayer != null) {
                if (soundPlayer.isPlaying()) {
                    soundWasPlaying = true;
                } else {
                    soundWasPlaying = false;
                }
            } else {
                soundWasPlaying = false;
            }
        } catch (Exception exc) {
        }
        stopSounds();
        hidden = true;
    }

    /**
     * The logical size is fixed at 240 by 320, and layoutSizes uses the same 320. gameData is
     * created here before loadOptions, which resets it and then fills it from the record store.
     */
    public final void initDimensions() {
        super.initDimensions();
        logicalWidth = 240;
        logicalHeight = 320;
        instance2 = this;
        gameData = new GameOptions();
        tableSettings = new TableSettings();
        tableState = new GameState();
        seatTable = new SeatTable();

        SplashScreen.setImage(loadImage(5));

        this.titleSprite = loadSprite(6);
        this.nameBarSprite = loadSprite(7);
        this.bigChipSprite = loadSprite(8);
        this.checkerboardSprite = loadSprite(34);
        this.checkIcon = loadImage(10);
        this.crossIcon = loadImage(11);
        this.backIcon = loadImage(12);
        this.logoImage = loadImage(13);
        loadImage(14);

        // The array has five slots, but only indexes 0 to 3 are filled, from asset entries 0, 2, 3
        // and 4. fontSets[0] also becomes the default font.
        fontSets = new BitmapFont[5];
        fontSets[0] = loadFont(0);
        fontSets[1] = loadFont(2);
        fontSets[2] = loadFont(3);
        fontSets[3] = loadFont(4);
        this.defaultFont = fontSets[0];

        // Must run before any screen reads gameAreaTop or gameAreaHeight.
        layoutSizes();

        // Seeded from the clock, so each run gives a different sequence.
        randomGenerator = new Random();
        randomGenerator.setSeed(System.currentTimeMillis());

        // The bar is initialised here, before setPositions and setSlot below configure it.
        SoftKeyBar.getInstance().init(this, false, 10);

        // Both soft-key areas take their size from checkIcon. With a 40 by 30 icon,
        // leftSoftKeyArea is at (200, 290) in the bottom-right corner and rightSoftKeyArea is at
        // (0, 290) in the bottom-left.
        buttonWidth = checkIcon.getWidth();
        buttonHeight = checkIcon.getHeight();
        leftSoftKeyArea = new Rect(logicalWidth - buttonWidth, logicalHeight
                                   - buttonHeight, buttonWidth, buttonHeight);
        rightSoftKeyArea = new Rect(0, logicalHeight - buttonHeight,
                                    buttonWidth, buttonHeight);
        keyAreaStyle = new TextStyle();
        keyAreaStyle.font = this.defaultFont;
        keyAreaStyle.backgroundColor = -65281;
        keyAreaStyle.foregroundColor = -16777216;
        keyAreaStyle.textFlags = 65536;

        SoftKeyBar.setPositions(leftSoftKeyArea, keyAreaStyle, rightSoftKeyArea, keyAreaStyle);
        // Each label is stored in the slot given by the second argument, not in the order of these
        // calls. This is why CANCEL is placed in slot 2 after BACK in slot 3.
        SoftKeyBar.setSlot(new LabelItem("YES", true, checkIcon, false), 0);
        SoftKeyBar.setSlot(new LabelItem("NO", false, crossIcon, false), 1);
        SoftKeyBar.setSlot(new LabelItem("BACK", false, backIcon, false), 3);
        SoftKeyBar.setSlot(new LabelItem("CANCEL", false, crossIcon, false), 2);
        SoftKeyBar.setSlot(new LabelItem("OK", true, checkIcon, false), 4);
        SoftKeyBar.setSlot(new LabelItem("EXIT", false, crossIcon, false), 5);
        SoftKeyBar.setSlot(new LabelItem("PAUSE", false, crossIcon, false), 6);
        SoftKeyBar.setSlot(new LabelItem("MENU", true, checkIcon, false), 7);
        SoftKeyBar.setSlot(new LabelItem("RESUME", false, crossIcon, false), 8);
        SoftKeyBar.setSlot(new LabelItem("DETAILS", false, crossIcon, false), 9);

        this.dialogState = new DialogPanel(null, true);
        // Only checks whether the tourney record exists; the record's contents are not read here.
        this.loadTourneyFlag();

        // If loading fails, loadOptions has already reset gameData, so the defaults stay in place
        // and optionsLoaded is false.
        optionsLoaded = loadOptions();

        SpriteSheet splashSprite;
        (splashSprite = new SpriteSheet()).setImage(logoImage);

        StateManager.push(new LoadingScreen(splashSprite));

    }

    /**
     * Each frame count is set right after its sheet is loaded. readFrameSizes runs only after
     * every setFrameCount call, so it reads each sheet with its final frame count.
     */
    public final void initButtons() {
        this.redCheckIcon = loadImage(36);
        this.redCrossIcon = loadImage(35);
        this.redBackIcon = loadImage(37);

        this.chipAnimationImage = loadImage(15);

        this.betBoxSprite = loadSprite(42);

        this.footerSprite = loadSprite(16);
        this.rankSprite = loadSprite(18);
        this.rankSprite.setFrameCount(26);
        this.suitSprite = loadSprite(19);
        this.suitSprite.setFrameCount(4);
        this.dealerButton = loadSprite(20);
        this.cardBack = loadSprite(21);
        this.chipSprite = loadSprite(25);
        this.chipSprite.setFrameCount(20);
        this.avatarSprite = loadSprite(26);
        this.avatarSprite.setFrameCount(8);
        this.digitSprite = loadSprite(27);
        this.digitSprite.setFrameCount(14);
        this.potSprite = loadSprite(28);
        this.potSprite.setFrameCount(2);
        this.dealingCard = loadSprite(30);
        this.roundLabels = loadSprite(31);
        this.roundLabels.setFrameCount(3);
        this.advertSprite = loadSprite(32);
        this.bannerSprite = loadSprite(33);
        this.bannerSprite.setFrameCount(2);
        this.armBarSprite = loadSprite(39);
        loadSprite(41);
        this.headsUpBgSprite = loadSprite(40);
        this.adTileSprite = loadSprite(17);
        this.headsUpAvatar = loadSprite(49);
        this.headsUpAvatar.setFrameCount(1);
        // Heads-up and details load the same asset into two separate sheets, so an avatar written
        // into ownAvatarSprite leaves headsUpAvatar unchanged.
        this.ownAvatarSprite = loadSprite(49);
        this.ownAvatarSprite.setFrameCount(1);
        this.tableTopSprite = loadSprite(22);
        loadSprite(23);
        this.topGreenSprite = loadSprite(24);
        this.bubbleTailSprite = loadSprite(29);
        this.bubbleTailSprite.setFrameCount(4);

        // loadSounds may clear gameData.vibration, so gameData must already exist from
        // initDimensions.
        loadSounds();
        readFrameSizes();

        // byteReader reads straight from this 500-byte array, so whatever is copied into
        // bufferData is what it returns.
        bufferData = new byte[500];
        byteBuffer = new ByteArrayOutputStream();
        dataWriter = new DataOutputStream(byteBuffer);
        byteReader = new ByteArrayInputStream(bufferData);
        new DataInputStream(byteReader);
    }

    /**
     * Caches frame sizes as shorts in static fields, so drawing code can read them without a
     * sprite reference.
     */
    private void readFrameSizes() {
        chipW = (short) chipSprite.frameWidth;
        chipH = (short) chipSprite.frameHeight;
        digitW = (short) digitSprite.frameWidth;
        suitW = (short) suitSprite.frameWidth;
        suitH = (short) suitSprite.frameHeight;
        potLabelW = (short) potSprite.frameWidth;
        potLabelH = (short) potSprite.frameHeight;
        avatarW = (short) avatarSprite.frameWidth;
        avatarH = (short) avatarSprite.frameHeight;
        advertW = (short) advertSprite.frameWidth;
        advertH = (short) advertSprite.frameHeight;
        bannerW = (short) bannerSprite.frameWidth;
        bannerH = (short) bannerSprite.frameHeight;
        armBarW = (short) armBarSprite.frameWidth;
        armBarH = (short) armBarSprite.frameHeight;
        headsUpBgW = (short) headsUpBgSprite.frameWidth;
        headsUpBgH = (short) headsUpBgSprite.frameHeight;
        adTileW = (short) adTileSprite.frameWidth;
        adTileH = (short) adTileSprite.frameHeight;
        footerW = (short) footerSprite.frameWidth;
        footerH = (short) footerSprite.frameHeight;
    }

    /**
     * The first screen handed out is always a ConnectScreen.
     */
    public final Form2 getFirstScreen() {
        return new ConnectScreen();
    }

    /**
     * Resets gameData first, so a missing or unreadable record leaves the defaults in place.
     * RecordStoreUtil calls back readRecord with "PHTH2Options".
     */
    private boolean loadOptions() {
        gameData.reset();
        return RecordStoreUtil.load("PHTH2Options", this);
    }

    /**
     * The write goes back through writeRecord, which hands it to writeOptions.
     */
    public final boolean saveOptions() {
        return RecordStoreUtil.save("PHTH2Options", this);
    }

    /**
     * Ends up in activeTable.writeState through writeRecord, so activeTable must be set before
     * this is called.
     */
    public final boolean saveTourney() {
        return RecordStoreUtil.save("PHTH2Tourney", instance2);
    }

    /**
     * An id of 0 picks the table avatar record, and any other id picks the head-to-head record.
     * Both are written from avatarBytes by writeAvatar.
     */
    public final boolean saveAvatar(int id) {
        if (id == 0)
            return RecordStoreUtil.save("PHTH2TableAvatar", this);
        else
            return RecordStoreUtil.save("PHTH2H2HAvatar", this);
    }

    /**
     * Either record ends up loaded into ownAvatarSprite, because readAvatar and readH2HAvatar do
     * the same thing.
     */
    public final boolean loadAvatar(int id) {
        if (id == 0)
            return RecordStoreUtil.load("PHTH2TableAvatar", this);
        else
            return RecordStoreUtil.load("PHTH2H2HAvatar", this);
    }

    private static BitmapFont loadFont(int index) {
        return BitmapFont.loadFont(Assets.imagePaths[index]);
    }

    /**
     * A failed load becomes a RuntimeException naming the asset path, so a missing image stops
     * startup rather than giving back null.
     */
    private static Image loadImage(int index) {
        try {
            return Image.createImage(Assets.imagePaths[index]);
        } catch (IOException ioExc) {
            throw new RuntimeException(
                "Unable to load Image (" + Assets.imagePaths[index]
                + ": " + ioExc);
        }
    }

    public final SpriteSheet loadSprite(int index) {
        return createSprite(Assets.imagePaths[index]);
    }

    /**
     * Works like loadImage, but the error message holds only the IOException, without the path.
     */
    private static SpriteSheet createSprite(String filePath) {
        SpriteSheet sprite = new SpriteSheet();
        try {
            sprite.setImage(Image.createImage(filePath));
        } catch (IOException ex) {
            throw new RuntimeException("Unable to load Image: " + ex);
        }
        return sprite;
    }

    /**
     * cleanup runs before notifyDestroyed, so it finishes while the MIDlet is still active.
     */
    public final void exitApp() {
        cleanup();
        midlet.notifyDestroyed();
    }

    public static void showSplash() {
        SplashScreen.show();
    }

    public static void hideSplash() {
        SplashScreen.hide();
    }

    public static void setSoftKeys(int index1, int index2) {
        SoftKeyBar.setSoftKeys(index1, index2);
    }

    public static NetworkQueue getNetworkQueue() {
        return NetworkQueue.getInstance();
    }

    public static SoftKeyBar getSoftKeyBar() {
        return SoftKeyBar.getInstance();
    }

    public static void setTimed(boolean state, int value) {
        EventQueue.setTimed(state, value);
    }

    public static void flushInput() {
        // Drops any key still held in the direct key flags.
        BitFlags.clearFlags(-1);
    }

    /**
     * Its only effect is the NetworkQueue.getInstance call; the result is thrown away.
     */
    public static void prepareNetwork() {
        getNetworkQueue();
    }

    private void layoutSizes() {
        bottomPanelHeight = 82;
        gameAreaTop = 101;
        // 320 - (101 + 82) gives a game area 137 pixels high.
        gameAreaHeight = 320 - (gameAreaTop + bottomPanelHeight);
    }

    /**
     * Reads the JAD properties into fields, falling back to a default where a read fails, then
     * signs a token from appKey. It returns the init URL: gameServerUrl and appKey joined
     * directly, then "/init/?auth=", carrier, subid, os and ver.
     */
    public final String buildServerUrl() {
        StringBuffer urlBuffer = new StringBuffer();

        try {
            // Each property has its own try, so one failure does not skip the rest. A default
            // applies when the call throws; a missing property comes back as null, and length()
            // then throws too.
            emulatorFlag = appMidlet.getAppProperty("EMULATOR");
            // isEmulator ends up true only for a non-empty EMULATOR value.
            isEmulator = true;
            if (emulatorFlag == null || emulatorFlag.length() == 0)
                isEmulator = false;
        } catch (Exception excepWha) { emulatorFlag = ""; isEmulator = false; }
        try {
            gameServerUrl = appMidlet.getAppProperty("GAME_SERVER");
            gameServerUrl.length();
        } catch (Exception exception) {
            gameServerUrl = "";
        }
        try {
            leaderboardServerUrl = appMidlet.getAppProperty("LEADERBOARD_SERVER");
            leaderboardServerUrl.length();
        } catch (Exception exception) {
            leaderboardServerUrl = "";
        }
        try {
            appMidlet.getAppProperty("AVATAR_SERVER");
        } catch (Exception exception) {
        }
        try {
            appKey = appMidlet.getAppProperty("APPKEY");
            appKey.length();
        } catch (Exception exception) {
            appKey = "YOUR_APP_KEY";
        }
        try {
            carrierName = appMidlet.getAppProperty("CARRIER");
        } catch (Exception exception) {
            carrierName = "cing";
        }
        try {
            appVersion = appMidlet.getAppProperty("MIDlet-Version");
        } catch (Exception exception) {
            appVersion = "1.0.0";
        }

        // The device id is fetched again only while the stored subscriberId is " ", empty or "-1".
        if (gameData.subscriberId.equals(" ") || gameData.subscriberId.equals("")
                || gameData.subscriberId.equals("-1")) {
            try {
                gameData.subscriberId = appMidlet.getAppProperty("CarrierDeviceId");
                gameData.subscriberId.length();
            } catch (Exception exception) {
                gameData.subscriberId = "-1";
            }
        }

        // If signing throws, authToken becomes "x" and the URL is still built.
        try {
            authToken = SignedTokens.buildSignedToken(appKey,
                        "YOUR_SIGNING_SECRET");
        } catch (Exception exception) {
            authToken = "x";
        }

        // gameServerUrl and appKey are joined with no separator, so GAME_SERVER must end with
        // whatever separator the path needs.
        urlBuffer.append(gameServerUrl).append(appKey).append("/init/?auth=");
        urlBuffer.append(NetworkQueue.encodeUrl(authToken));
        urlBuffer.append("&carrier=").append(carrierName);
        urlBuffer.append("&subid=").append(NetworkQueue.encodeUrl(
                                               instance2.gameData.subscriberId));
        urlBuffer.append("&os=j2me");
        urlBuffer.append("&ver=").append(appVersion);

        return urlBuffer.toString();
    }

    /**
     * 40 and 41 are the char codes for '(' and ')'. The text is cut at the first '(' only when
     * both characters appear, so "Ann (2)" becomes "Ann " and "Ann (2" is returned unchanged.
     */
    public static String stripParenthesis(String input) {
        if (input.indexOf(40) != -1 && input.indexOf(41) != -1) {
            input = input.substring(0, input.indexOf(40));
        }
        return input;
    }

    /* Shortens the text until it fits with a trailing ".." */
    public static String truncateText(String sourceText, int maxWidth,
                                      BitmapFont font, int style) {
        // Text that already fits comes back unchanged, with no "..". Otherwise one character is
        // dropped per pass until the text plus ".." fits. remainingChars counts down from the
        // original length, so at worst the text empties and the result is ".." alone.
        int origWidth;

        if ((origWidth = font.stringWidthWithFlags(sourceText, style))
                > maxWidth) {
            int ellipsisWidth = font.stringWidthWithFlags("..", style);
            int remainingChars = sourceText.length();

            int textWidth;
            do {
                sourceText = sourceText.substring(0, sourceText.length() - 1);
                textWidth = font.stringWidthWithFlags(sourceText, style);
                --remainingChars;
            }
            while (textWidth + ellipsisWidth > maxWidth && remainingChars > 0);

            sourceText = sourceText + "..";
        }

        return sourceText;
    }

    /**
     * Works on the absolute value and adds the sign back after grouping. Commas go in from the
     * right so earlier positions stay valid: for 1234567 the length is 7, so a comma goes in at 4
     * and then at 1, giving "1,234,567".
     */
    private static StringBuffer formatDigits(long moneyAmount) {
        boolean isNegative = false;
        if (moneyAmount < 0L) {
            isNegative = true;
            moneyAmount = -moneyAmount;
        }
        StringBuffer writer = (new StringBuffer()).append(moneyAmount);
        for (int digitCount = writer.length(), pos = digitCount - 3;
                pos > 0; pos -= 3)
            writer.insert(pos, ',');

        if (isNegative) {
            return writer.insert(0, '-');
        } else {
            return writer;
        }
    }

    /**
     * From 1,000,000 up the value is shown in thousands with dots and "M". For example, 2,500,000
     * becomes 2500, then "$2,500", then "$2.500M". From 100,000 it is shown in thousands with "K",
     * so 150,000 gives "$150K". Smaller values keep their commas, so 99,999 gives "$99,999".
     * Negative values fall into neither band, so -5000 gives "$-5,000".
     */
    public static final String formatMoney(long moneyAmount) {
        boolean isThousands = false;
        boolean isMillions = false;
        if (moneyAmount >= 1000000L) {
            isMillions = true;
            moneyAmount /= 1000L;
        } else if (moneyAmount >= 100000L) {
            isThousands = true;
            moneyAmount /= 1000L;
        }
        StringBuffer formatBuffer = formatDigits(moneyAmount).insert(0, '$');
        if (isMillions) {
            // The loop starts at 1 to skip the '$' and stops three characters from the end. Every
            // comma has at least three digits after it, so all commas are replaced: "$12,345"
            // becomes "$12.345".
            for (byte index = 1; index < formatBuffer.length() - 3; ++index) {
                if (formatBuffer.charAt(index) == ',') {
                    formatBuffer.setCharAt(index, '.');
                }
            }
            formatBuffer.append('M');
        } else if (isThousands) {
            formatBuffer.append('K');
        }
        return formatBuffer.toString();
    }

    /**
     * Static, and draws through instance2, so initDimensions must have loaded checkerboardSprite
     * first.
     */
    public static void drawLetterbox(Graphics g) {
        // Draws checkerboardSprite on every second row from 0 to 318, which is 160 calls.
        for (int row = 0; row < 320; row += 2) {
            instance2.checkerboardSprite.drawFrame(g, 0, 0, row);
        }
    }

    /**
     * "virg" gives "Players Club", "ampd" gives "Games Connect", and every other carrier,
     * including "cing" and "spri", gives "Community".
     */
    public final String getCarrierLabel() {
        if (!carrierName.equals("cing") && !carrierName.equals("spri")) {
            if (carrierName.equals("virg")) {
                return "Players Club";
            } else {
                if (carrierName.equals("ampd")) {
                    return "Games Connect";
                } else {
                    return "Community";
                }
            }
        } else {
            return "Community";
        }
    }

    /**
     * Called from initDimensions. The flag is not updated later by saveTourney.
     */
    private void loadTourneyFlag() {
        this.tourneySaved = RecordStoreUtil.exists("PHTH2Tourney");
    }

    /**
     * Names are matched with ==, which relies on callers passing these same string literals. Java
     * interns literals, so a name built at runtime with the same text matches nothing and gives
     * false.
     */
    public final boolean writeRecord(String name,
                                     DataOutputStream writeStream) throws Exception {
        if (name == "PHTH2Tourney") {
            return activeTable.writeState(writeStream);
        } else if (name == "PHTH2Options") {
            return this.writeOptions(writeStream);
        } else if (name == "PHTH2TableAvatar") {
            return this.writeAvatar(writeStream);
        } else if (name == "PHTH2H2HAvatar") {
            return this.writeAvatar(writeStream);
        }
        return false;
    }

    /**
     * The checks are separate ifs on the same name, so at most one of them reads, and an unknown
     * name reads nothing.
     */
    public final void readRecord(String name,
                                 DataInputStream readStream) throws Exception {
        // The tourney record is read only if it existed at start-up and activeTable is set.
        if (name == "PHTH2Tourney" && tourneySaved && activeTable != null) {
            activeTable.readState(readStream);
        }
        if (name == "PHTH2Options") {
            this.readOptions(readStream);
        }
        if (name == "PHTH2TableAvatar") {
            this.readAvatar(readStream);
        }
        if (name == "PHTH2H2HAvatar") {
            this.readH2HAvatar(readStream);
        }
    }

    private boolean writeOptions(DataOutputStream writer) throws Exception {
        // Record layout is four bytes (soundMode, vibration, soundPrompt, avatarIndex) then two ints, 12 bytes in
        // all. readOptions must keep the same order.
        writer.writeByte(gameData.soundMode);
        writer.writeByte(gameData.vibration);
        writer.writeByte(gameData.soundPrompt);
        writer.writeByte(gameData.avatarIndex);
        writer.writeInt(gameData.bank);
        writer.writeInt(gameData.tableChips);
        return true;
    }

    private void readOptions(DataInputStream reader) throws Exception {
        gameData.soundMode = reader.readByte();
        gameData.vibration = reader.readByte();
        gameData.soundPrompt = reader.readByte();
        gameData.avatarIndex = reader.readByte();
        gameData.bank = reader.readInt();
        // tableChips restarts at 0 and the stored tableChips is added into bank, so a stored 5 and 3
        // read back as bank 8 and tableChips 0.
        gameData.tableChips = 0;
        gameData.bank += reader.readInt();
    }

    /**
     * The leading length int is read and not used further, and ImageLoader reads the image from
     * the rest of the stream. Like readAvatar, it replaces the image in ownAvatarSprite.
     */
    private boolean readH2HAvatar(DataInputStream imageReader)
    throws Exception {
        int imageBytes = imageReader.readInt();
        ownAvatarSprite.setImage(ImageLoader.createImage(imageReader));
        return true;
    }

    private boolean readAvatar(DataInputStream imageReader) throws Exception {
        int imageBytes = imageReader.readInt();
        ownAvatarSprite.setImage(ImageLoader.createImage(imageReader));
        return true;
    }

    /**
     * Writes a length prefix and then the raw bytes, the layout the two avatar readers expect.
     * avatarBytes must be set before a save.
     */
    private boolean writeAvatar(DataOutputStream writer) throws Exception {
        writer.writeInt(avatarBytes.length);
        writer.write(avatarBytes);
        return true;
    }

    /**
     * Type 0 asks for a 50 by 50 head crop on the "ffffff" canvas. Any other type asks for a full
     * 105 by 148 image on the "0" canvas. Both ask for png, and authToken must have been built by
     * buildServerUrl first.
     */
    public final String buildAvatarUrl(String query, byte avatarType) {
        StringBuffer buffer;
        (buffer = new StringBuffer()).append(AppProperties.getStringProperty(
                GameCanvasBase.midlet, "AVATAR_SERVER"));
        buffer.append("?auth=");
        // As in buildServerUrl, the token is URL-encoded. The query is appended as-is, so it needs
        // its own leading '&'.
        buffer.append(NetworkQueue.encodeUrl(authToken));
        buffer.append("&imageformat=png");
        if (avatarType == 0) {
            buffer.append("&canvas=").append("ffffff").append("&width=");
            buffer.append(50).append("&height=");
            buffer.append(50);
            buffer.append("&crop_type=head");
        } else {
            buffer.append("&canvas=").append("0").append("&width=");
            buffer.append(105).append("&height=");
            buffer.append(148);
        }
        buffer.append(query);
        return buffer.toString();
    }

    /**
     * Status 0 and 201 both return the parsed tree. Any other status throws with the text of child
     * tag 2. The tree is printed to standard output first.
     */
    public static TlvNode parseResponse(Request pollRequest)
    throws Exception {
        // A negative resultCode means the request failed, and response holds the error text rather
        // than a reply.
        if (pollRequest.resultCode < 0) {
            throw new Exception(new String(pollRequest.response));
        } else {
            TlvNode response = TlvNode.parse(pollRequest.response);
            System.out.println(response.toString());
            int status;
            if ((status = response.getChildByTag(1).getIntValue()) != 0) {
                if (status == 201) {
                    return response;
                } else {
                    throw new Exception(response.getChildByTag(2).value);
                }
            } else {
                return response;
            }
        }
    }

    /**
     * The test compares two different literals, so extension is always ".mid" and the MIME type is
     * always "audio/sp-midi". Three files are loaded, in the order YourTurn, Showdown, Theme.
     */
    private void loadSounds() {
        String extension;
        soundPlayer = new SoundPlayer();
        if (".mid".equals(".amr")) {
            extension = ".amr";
        } else {
            extension = ".mid";
        }
        String mimeType;
        if (extension.equals(".amr")) {
            mimeType = "audio/amr";
        } else {
            mimeType = "audio/sp-midi";
        }
        soundPlayer.load("/YourTurn" + extension, 0, mimeType);
        soundPlayer.load("/Showdown" + extension, 0, mimeType);
        soundPlayer.load("/Theme" + extension, 0, mimeType);
        vibrationAvailable = true;
        // A false result disables vibration: vibration is forced to 0, and OptionsScreen then greys
        // out that row.
        if (!SoundPlayer.stopVibrate()) {
            this.gameData.vibration = 0;
            this.vibrationAvailable = false;
        }
    }

    /**
     * Does nothing until loadSounds has created the player.
     */
    public static void stopSounds() {
        if (soundPlayer != null) {
            soundPlayer.stopAll();
        }
    }

    /**
     * Any soundMode above 0 plays, so both ON (1) and IN-GAME (2) let effects through.
     */
    public final void playSoundEffect(int index, int loop) {
        if (gameData.soundMode > 0 && soundPlayer != null) {
            soundPlayer.play(index, loop);
        }
    }

    /**
     * Vibrates for 500 only when vibration is exactly 1, and only after the player exists, even
     * though the vibrate call itself is static.
     */
    public final void vibrate() {
        if (gameData.vibration == 1 && soundPlayer != null) {
            SoundPlayer.vibrate(500);
        }
    }

    /**
     * Replaces the current state rather than pushing, passing gameData.tourney to the new
     * PokerTable.
     */
    public final void showTable() {
        StateManager.change(new PokerTable(gameData.tourney));
    }

}
