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

/**
 * Application canvas: loads assets, keeps the options record, builds server URLs and formats money
 * for the poker screens.
 */
public final class GameMain extends GameCanvasBase
implements GameStrings, ChipTable, GameConstants {

    public MIDlet appMidlet;
    public BitmapFont[] fontSets;
    public SpriteSheet backgroundSprite;
    public SpriteSheet buttonSprite;
    public SpriteSheet listSprite;
    public Image panelImage;
    public Image buttonImage;
    public Image smallButtonImage;
    public Image cursorImage;
    public Image tableKey;
    public Image tableKeyRight;
    public Image tableKeyCenter;
    public SpriteSheet checkerboardSprite;
    public SpriteSheet chipSprite;
    public SpriteSheet raiseSprite;
    public SpriteSheet betSprite;
    public SpriteSheet dealerButton;
    public SpriteSheet cardBack;
    public SpriteSheet allInSprite;
    public SpriteSheet checkSprite;
    public SpriteSheet sliderSprite;
    public SpriteSheet bankSprite;
    public SpriteSheet dealingCard;
    public SpriteSheet roundLabels;
    public SpriteSheet exitSprite;
    public SpriteSheet helpSprite;
    public SpriteSheet tourneySprite;
    public SpriteSheet headsUpAvatar;
    public SpriteSheet rebuySprite;
    public SpriteSheet resumeSprite;
    public SpriteSheet soundSprite;
    public SpriteSheet detailsSprite;
    public SpriteSheet leftHandSprite;
    public SpriteSheet rightHandSprite;
    public SpriteSheet sideSprite;
    public String emulatorFlag;
    public boolean isEmulator;
    public static SoundPlayer soundPlayer;
    private boolean soundWasPlaying;
    public boolean optionsLoaded;
    public boolean soundAvailable;
    public Image logoImage;
    public static GameMain instance2;
    public PokerTable tourneyState;
    public TableSettings tableSettings;
    public GameState tableState;
    public byte[] avatarBytes;
    public DialogPanel dialogState;
    public GameOptions gameData;
    public int leftPanelWidth;
    public int gameAreaX;
    public int gameAreaWidth;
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
    public ByteArrayOutputStream byteBuffer;
    public DataOutputStream dataWriter;
    public ByteArrayInputStream byteReader;
    public Rect leftSoftKeyArea;
    public Rect rightSoftKeyArea;
    public TextStyle keyAreaStyle;
    public byte carrierMode;
    public boolean soundMuted;
    public boolean wasPaused;
    public boolean redrawRequested = false;
    public boolean initialized = false;
    public int pendingAvatarIndex = -1;
    public boolean hidden = false;
    public static short chipW;
    public static short optionsVibrateCode;
    public static short digitW;
    public static short betCode;
    public static short betCodeAlt;
    public static short potLabelW;
    public static short potLabelH;
    public static short avatarW;
    public static short avatarH;
    public static short exitCode;
    public static short exitCodeAlt;
    public static short helpCode;
    public static short bannerH;
    public static short rebuyCode;
    public static short rebuyCodeAlt;
    public static short resumeCode;
    public static short resumeCodeAlt;
    public static short soundCode;
    public static short soundCodeAlt;
    public static short chipCode;
    public static short footerH;
    public boolean tourneyEnabled;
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

    public GameMain(MIDlet midlet) {
        super(midlet);
        appMidlet = midlet;
        // Carrier "spri" selects carrierMode 2; any other value leaves it at 0.
        String carrier = AppProperties.getStringProperty(appMidlet, "CARRIER");
        if (carrier.equals("spri"))
            carrierMode = 2;
    }

    public final void onShown() {
        redrawRequested = true;
        int retries = 0;

        try {
            // Resumes sound only if it was playing when hidden and sound mode is still on; a
            // failure here is logged and ignored.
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
     * The playing state must be read before stopSounds, or onShown could never tell that sound was
     * running.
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

    public final void initDimensions() {
        super.initDimensions();
        // All layout uses a fixed 240x320 logical screen.
        logicalWidth = 240;
        logicalHeight = 320;
        // Set early because static helpers such as drawLetterbox and buildServerUrl reach the
        // canvas through instance2.
        instance2 = this;
        gameData = new GameOptions();
        tableSettings = new TableSettings();
        tableState = new GameState();
        seatTable = new SeatTable();

        SplashScreen.setImage(loadImage(5));

        this.backgroundSprite = loadSprite(6);
        this.buttonSprite = loadSprite(7);
        this.listSprite = loadSprite(8);
        this.checkerboardSprite = loadSprite(34);
        this.buttonImage = loadImage(10);
        this.smallButtonImage = loadImage(11);
        this.cursorImage = loadImage(12);
        this.logoImage = loadImage(13);
        loadImage(14);

        // Five slots, but only 0..3 are filled, so fontSets[4] stays null. Font slots 1..3 load
        // asset paths 2..4.
        fontSets = new BitmapFont[5];
        fontSets[0] = loadFont(0);
        fontSets[1] = loadFont(2);
        fontSets[2] = loadFont(3);
        fontSets[3] = loadFont(4);
        this.renderer = fontSets[0];

        // Must run before any screen reads gameAreaX or gameAreaWidth.
        layoutSizes();

        randomGenerator = new Random();
        randomGenerator.setSeed(System.currentTimeMillis());

        SoftKeyBar.getInstance().init(this, false, 10);

        buttonWidth = buttonImage.getWidth();
        buttonHeight = buttonImage.getHeight();
        leftSoftKeyArea = new Rect(logicalWidth - buttonWidth, logicalHeight
                                   - buttonHeight, buttonWidth, buttonHeight);
        rightSoftKeyArea = new Rect(0, logicalHeight - buttonHeight,
                                    buttonWidth, buttonHeight);
        keyAreaStyle = new TextStyle();
        keyAreaStyle.font = this.renderer;
        keyAreaStyle.textColor = -65281;
        keyAreaStyle.backgroundColor = -16777216;
        keyAreaStyle.padding = 65536;

        SoftKeyBar.setPositions(leftSoftKeyArea, keyAreaStyle, rightSoftKeyArea, keyAreaStyle);
        SoftKeyBar.setSlot(new LabelItem("YES", true, buttonImage, false), 0);
        SoftKeyBar.setSlot(new LabelItem("NO", false, smallButtonImage, false), 1);
        SoftKeyBar.setSlot(new LabelItem("BACK", false, cursorImage, false), 3);
        SoftKeyBar.setSlot(new LabelItem("CANCEL", false, smallButtonImage, false), 2);
        SoftKeyBar.setSlot(new LabelItem("OK", true, buttonImage, false), 4);
        SoftKeyBar.setSlot(new LabelItem("EXIT", false, smallButtonImage, false), 5);
        SoftKeyBar.setSlot(new LabelItem("PAUSE", false, smallButtonImage, false), 6);
        SoftKeyBar.setSlot(new LabelItem("MENU", true, buttonImage, false), 7);
        SoftKeyBar.setSlot(new LabelItem("RESUME", false, smallButtonImage, false), 8);
        SoftKeyBar.setSlot(new LabelItem("DETAILS", false, smallButtonImage, false), 9);

        this.dialogState = new DialogPanel(null, true);
        this.loadTourneyFlag();

        // gameData exists by now, so loadOptions can reset it and then read the record into it.
        optionsLoaded = loadOptions();

        SpriteSheet splashSprite;
        (splashSprite = new SpriteSheet()).setImage(logoImage);

        // The loading screen is pushed last, after every field it may read is set.
        StateManager.push(new LoadingScreen(splashSprite));

    }

    public final void initButtons() {
        this.tableKey = loadImage(36);
        this.tableKeyRight = loadImage(35);
        this.tableKeyCenter = loadImage(37);

        this.panelImage = loadImage(15);

        this.tourneySprite = loadSprite(42);

        this.chipSprite = loadSprite(16);
        this.raiseSprite = loadSprite(18);
        this.raiseSprite.setFrameCount(26);
        this.betSprite = loadSprite(19);
        this.betSprite.setFrameCount(4);
        this.dealerButton = loadSprite(20);
        this.cardBack = loadSprite(21);
        this.allInSprite = loadSprite(25);
        this.allInSprite.setFrameCount(20);
        this.checkSprite = loadSprite(26);
        this.checkSprite.setFrameCount(8);
        this.sliderSprite = loadSprite(27);
        this.sliderSprite.setFrameCount(14);
        this.bankSprite = loadSprite(28);
        this.bankSprite.setFrameCount(2);
        this.dealingCard = loadSprite(30);
        this.roundLabels = loadSprite(31);
        this.roundLabels.setFrameCount(3);
        this.exitSprite = loadSprite(32);
        this.helpSprite = loadSprite(33);
        this.helpSprite.setFrameCount(2);
        this.rebuySprite = loadSprite(39);
        loadSprite(41);
        this.resumeSprite = loadSprite(40);
        this.soundSprite = loadSprite(17);
        this.headsUpAvatar = loadSprite(49);
        this.headsUpAvatar.setFrameCount(1);
        // Heads-up and details load the same asset into two separate sheets, so an avatar written
        // into detailsSprite leaves headsUpAvatar unchanged.
        this.detailsSprite = loadSprite(49);
        this.detailsSprite.setFrameCount(1);
        this.leftHandSprite = loadSprite(22);
        loadSprite(23);
        this.rightHandSprite = loadSprite(24);
        this.sideSprite = loadSprite(29);
        this.sideSprite.setFrameCount(4);

        loadSounds();
        // Reads frame sizes from the sprites, so it runs after every load and setFrameCount above.
        readFrameSizes();

        bufferData = new byte[500];
        byteBuffer = new ByteArrayOutputStream();
        dataWriter = new DataOutputStream(byteBuffer);
        // The reader wraps bufferData itself, so bytes placed in that 500-byte array are what the
        // reader returns.
        byteReader = new ByteArrayInputStream(bufferData);
        new DataInputStream(byteReader);
    }

    private void readFrameSizes() {
        // Each code is a sprite frame dimension cast to short.
        chipW = (short) allInSprite.frameWidth;
        optionsVibrateCode = (short) allInSprite.frameHeight;
        digitW = (short) sliderSprite.frameWidth;
        betCode = (short) betSprite.frameWidth;
        betCodeAlt = (short) betSprite.frameHeight;
        potLabelW = (short) bankSprite.frameWidth;
        potLabelH = (short) bankSprite.frameHeight;
        avatarW = (short) checkSprite.frameWidth;
        avatarH = (short) checkSprite.frameHeight;
        exitCode = (short) exitSprite.frameWidth;
        exitCodeAlt = (short) exitSprite.frameHeight;
        helpCode = (short) helpSprite.frameWidth;
        bannerH = (short) helpSprite.frameHeight;
        rebuyCode = (short) rebuySprite.frameWidth;
        rebuyCodeAlt = (short) rebuySprite.frameHeight;
        resumeCode = (short) resumeSprite.frameWidth;
        resumeCodeAlt = (short) resumeSprite.frameHeight;
        soundCode = (short) soundSprite.frameWidth;
        soundCodeAlt = (short) soundSprite.frameHeight;
        chipCode = (short) chipSprite.frameWidth;
        footerH = (short) chipSprite.frameHeight;
    }

    public final Form2 getFirstScreen() {
        return new ConnectScreen();
    }

    private boolean loadOptions() {
        // Reset first so a missing or unreadable record leaves default options.
        gameData.reset();
        return RecordStoreUtil.load("PHTH2Options", this);
    }

    public final boolean hasOptionsSaved() {
        return RecordStoreUtil.save("PHTH2Options", this);
    }

    public final boolean saveTourney() {
        return RecordStoreUtil.save("PHTH2Tourney", instance2);
    }

    public final boolean hasAvatarSaved(int id) {
        if (id == 0)
            return RecordStoreUtil.save("PHTH2TableAvatar", this);
        else
            return RecordStoreUtil.save("PHTH2H2HAvatar", this);
    }

    public final boolean hasAvatarSavedFor(int id) {
        if (id == 0)
            return RecordStoreUtil.load("PHTH2TableAvatar", this);
        else
            return RecordStoreUtil.load("PHTH2H2HAvatar", this);
    }

    private static BitmapFont loadFont(int index) {
        return BitmapFont.loadFont(Assets.imagePaths[index]);
    }

    /**
     * A missing asset becomes a RuntimeException that names its path, so start-up stops at the
     * first bad file.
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

    private static SpriteSheet createSprite(String filePath) {
        SpriteSheet sprite = new SpriteSheet();
        try {
            sprite.setImage(Image.createImage(filePath));
        } catch (IOException ex) {
            throw new RuntimeException("Unable to load Image: " + ex);
        }
        return sprite;
    }

    public final void exitApp() {
        // cleanup runs before notifyDestroyed, while the MIDlet is still alive.
        cleanup();
        midlet.notifyDestroyed();
    }

    public static void flushSounds() {
        // This only shows the splash screen; no sound call is made.
        SplashScreen.show();
    }

    public static void restoreSounds() {
        SplashScreen.hide();
    }

    public static void playSound(int index1, int index2) {
        SoftKeyBar.setSoftKeys(index1, index2);
    }

    public static NetworkQueue getSoundSystem() {
        return NetworkQueue.getInstance();
    }

    public static SoftKeyBar getSoftKeyBar() {
        return SoftKeyBar.getInstance();
    }

    public static void setVibration(boolean state, int value) {
        EventQueue.setTimed(state, value);
    }

    public static void flushInput() {
        // Drops any key still held in the direct key flags.
        BitFlags.clearFlags(-1);
    }

    public static void prepareNetwork() {
        getSoundSystem();
    }

    private void layoutSizes() {
        leftPanelWidth = 82;
        gameAreaX = 101;
        // 320 - (101 + 82) = 137.
        gameAreaWidth = 320 - (gameAreaX + leftPanelWidth);
    }

    public final String buildServerUrl() {
        StringBuffer urlBuffer = new StringBuffer();

        try {
            // Each property has its own try, so one failure does not skip the rest. A default
            // applies when the call throws; a missing property comes back as null, and length()
            // then throws too.
            emulatorFlag = appMidlet.getAppProperty("EMULATOR");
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

        try {
            authToken = SignedTokens.buildSignedToken(appKey,
                        "YOUR_SIGNING_SECRET");
        } catch (Exception exception) {
            authToken = "x";
        }

        // Layout: server, app key, "/init/?auth=", the encoded token, then carrier, subid, os and
        // version. Only the token and subid are URL-encoded.
        urlBuffer.append(gameServerUrl).append(appKey).append("/init/?auth=");
        urlBuffer.append(NetworkQueue.encodeUrl(authToken));
        urlBuffer.append("&carrier=").append(carrierName);
        urlBuffer.append("&subid=").append(NetworkQueue.encodeUrl(
                                               instance2.gameData.subscriberId));
        urlBuffer.append("&os=j2me");
        urlBuffer.append("&ver=").append(appVersion);

        return urlBuffer.toString();
    }

    public static String stripParenthesis(String input) {
        // Char codes 40 and 41 are '(' and ')'. The text is cut at the first '(' only when both
        // occur, in any order: "Bob (2)" gives "Bob ", and "a)b(c" gives "a)b".
        if (input.indexOf(40) != -1 && input.indexOf(41) != -1) {
            input = input.substring(0, input.indexOf(40));
        }
        return input;
    }

    /* Shortens the text until it fits with a trailing ".." */
    public static String truncateText(String sourceText, int maxWidth,
                                      BitmapFont font, int style) {
        int origWidth;

        // One character is removed per pass until text plus ".." fits. The count guard stops at
        // the empty string, so text too wide even for that comes back as "..".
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

    private static StringBuffer formatDigits(long moneyAmount) {
        boolean isNegative = false;
        if (moneyAmount < 0L) {
            isNegative = true;
            moneyAmount = -moneyAmount;
        }
        StringBuffer writer = (new StringBuffer()).append(moneyAmount);
        // Commas go in from the right every three digits: 1234567 gives "1,234,567".
        for (int digitCount = writer.length(), pos = digitCount - 3;
                pos > 0; pos -= 3)
            writer.insert(pos, ',');

        if (isNegative) {
            return writer.insert(0, '-');
        } else {
            return writer;
        }
    }

    public static final String formatMoney(long moneyAmount) {
        boolean isThousands = false;
        boolean isMillions = false;
        // Amounts of 1,000,000 or more are divided by 1000 and their commas become dots, so
        // 2,500,000 gives "$2.500M". From 100,000 up, 250,000 gives "$250K", and the division
        // truncates, so 999,999 gives "$999K". A negative amount gets no suffix and shows as
        // "$-500".
        if (moneyAmount >= 1000000L) {
            isMillions = true;
            moneyAmount /= 1000L;
        } else if (moneyAmount >= 100000L) {
            isThousands = true;
            moneyAmount /= 1000L;
        }
        StringBuffer formatBuffer = formatDigits(moneyAmount).insert(0, '$');
        if (isMillions) {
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

    public static void drawLetterbox(Graphics g) {
        // Draws checkerboardSprite on every second row from 0 to 318, which is 160 calls.
        for (int row = 0; row < 320; row += 2) {
            instance2.checkerboardSprite.drawFrame(g, 0, 0, row);
        }
    }

    public final String getCarrierLabel() {
        // Only "virg" and "ampd" get their own labels; every other carrier, including "cing" and
        // "spri", gets "Community".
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

    private void loadTourneyFlag() {
        this.tourneyEnabled = RecordStoreUtil.exists("PHTH2Tourney");
    }

    public final boolean writeRecord(String name,
                                     DataOutputStream writeStream) throws Exception {
        // Names are compared with ==, which matches only when the caller passes these same
        // interned literals; an equal string built at run time falls through to false.
        if (name == "PHTH2Tourney") {
            return tourneyState.writeState(writeStream);
        } else if (name == "PHTH2Options") {
            return this.writeOptions(writeStream);
        } else if (name == "PHTH2TableAvatar") {
            return this.writeAvatar(writeStream);
        } else if (name == "PHTH2H2HAvatar") {
            return this.writeAvatar(writeStream);
        }
        return false;
    }

    public final void readRecord(String name,
                                 DataInputStream readStream) throws Exception {
        // The tourney record is read only if it existed at start-up and tourneyState is set.
        if (name == "PHTH2Tourney" && tourneyEnabled && tourneyState != null) {
            tourneyState.readState(readStream);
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

    private boolean readH2HAvatar(DataInputStream imageReader)
    throws Exception {
        // The length prefix written by writeAvatar is consumed so the decoder starts at the image
        // bytes.
        int imageBytes = imageReader.readInt();
        detailsSprite.setImage(ImageLoader.createImage(imageReader));
        return true;
    }

    private boolean readAvatar(DataInputStream imageReader) throws Exception {
        int imageBytes = imageReader.readInt();
        detailsSprite.setImage(ImageLoader.createImage(imageReader));
        return true;
    }

    private boolean writeAvatar(DataOutputStream writer) throws Exception {
        // avatarBytes must be set before either avatar record is saved.
        writer.writeInt(avatarBytes.length);
        writer.write(avatarBytes);
        return true;
    }

    public final String buildAvatarUrl(String query, byte avatarType) {
        StringBuffer buffer;
        (buffer = new StringBuffer()).append(AppProperties.getStringProperty(
                GameCanvasBase.midlet, "AVATAR_SERVER"));
        buffer.append("?auth=");
        // As in buildServerUrl, the token is URL-encoded. The query is appended as-is, so it needs
        // its own leading '&'.
        buffer.append(NetworkQueue.encodeUrl(authToken));
        buffer.append("&imageformat=png");
        // Type 0 asks for a 50x50 head crop on a white canvas; every other type asks for 105x148.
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

    public static TlvNode parseResponse(Request pollRequest)
    throws Exception {
        // Negative retries mean the request failed, and extra holds the error text rather than a
        // response.
        if (pollRequest.retries < 0) {
            throw new Exception(new String(pollRequest.extra));
        } else {
            TlvNode response = TlvNode.parse(pollRequest.extra);
            System.out.println(response.toString());
            int status;
            // Status 0 and 201 both return the response; any other status throws with the text of
            // tag 2.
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

    private void loadSounds() {
        String extension;
        soundPlayer = new SoundPlayer();
        // The two literals never match, so the extension is always ".mid" and the MIME type
        // "audio/sp-midi".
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
        soundAvailable = true;
        // A false result disables vibration: vibration is forced to 0, and OptionsScreen then greys
        // out that row.
        if (!SoundPlayer.stopVibrate()) {
            this.gameData.vibration = 0;
            this.soundAvailable = false;
        }
    }

    public static void stopSounds() {
        if (soundPlayer != null) {
            soundPlayer.stopAll();
        }
    }

    public final void playSoundEffect(int index, int loop) {
        // Plays nothing while sound mode is 0 or before loadSounds has run.
        if (gameData.soundMode > 0 && soundPlayer != null) {
            soundPlayer.play(index, loop);
        }
    }

    public final void vibrate() {
        if (gameData.vibration == 1 && soundPlayer != null) {
            SoundPlayer.vibrate2(500);
        }
    }

    public final void openBrowser() {
        StateManager.change(new PokerTable(gameData.tourney));
    }

}
