/*
 * Startup connection screen that paints a splash over a green panel with the big chip sprite, then
 * sends the login query when its timer delivers command 101. Each reply goes to onWebData, which
 * moves state3 from login (1) through up to two avatar downloads (2, 3) and posts event 219 after
 * each. handleEvent then sends the next avatar query, or at state3 0 marks the screen finished. A
 * failed connection, event 220, opens a dialog where OK goes on as guest and CLR exits.
 * leaveScreen then frees the chip sprite and opens sound setup or the main menu.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ConnectScreen extends NetworkScreen implements
        GameStrings, GameConstants {

    public ConnectScreen() {
        showSplash = false;
    }

    public final void onShow() {
        super.onShow();
        showSplash = true;
        // Panel height is what the 320 px screen leaves after the top offset and the bottom panel;
        // a top of 40 and a bottom of 30 leave 250.
        int i = 320 - (game.gameAreaTop + game.bottomPanelHeight);
        panel = new ChildSprite(this);
        panel.style.foregroundColor = 0xff144629;
        panel.setBounds(0, game.gameAreaTop, 240, i);
        int j = game.bigChipSprite.frameWidth;
        int k = game.bigChipSprite.frameHeight;
        int l = (240 - j) / 2;
        // Centers the big chip sprite horizontally on the 240 px screen and vertically around the
        // middle of gameAreaHeight.
        int i1 = game.gameAreaTop + game.gameAreaHeight / 2 - k / 2;
        titleLabel = new ChildSprite(this);
        titleLabel.icon = game.bigChipSprite;
        titleLabel.setBounds(l, i1, j, k);
        createPanels();
        state2 = 0;
        updateState(false);
        loading = false;
        finished = false;
        setBusy(false);
        showDialog();
        int j1 = game.dialogState.getWidth();
        int k1 = game.dialogState.getHeight();
        // The dialog is centred across the 240 px width and set at the top of the game area; a
        // width of 200 gives x = 20.
        game.dialogState.setBounds((240 - j1) / 2, game.gameAreaTop, j1, k1);
        // The connection waits until this timer delivers command 101, and invalidate below draws
        // the splash in the meantime.
        timer3 = EventTimer.getTimer(101);
        timer3.schedule(500L, true);
        invalidate();
    }

    public final void leaveScreen() {
        // Only the slides started by the reply (219) or the guest OK, which set finished, move on.
        if (!finished)
            return;
        // The chip sprite reference is dropped between two gc calls so its image memory can be
        // freed before the next screen is built.
        System.gc();
        game.bigChipSprite = null;
        System.gc();
        // soundPrompt 1 goes to sound setup with soundSetupStep reset to 0.
        if (game.gameData.soundPrompt == 1) {
            game.soundSetupStep = 0;
            StateManager.change(new SoundSetupScreen());
        } else {
            StateManager.change(new MainMenuScreen());
        }
    }

    public final void onCommand(int i) {
        // 5001 drives the panel animation through updateState(true); 101 is the start timer.
        if (i == 5001)
            updateState(true);
        if (i == 101) {
            // The timer is cancelled so the login runs once, and state3 is set to 1 before the
            // query so onWebData reads the reply as login data.
            timer3.cancelTimer(true);
            showSplash = true;
            invalidate();
            game.initButtons();
            String url = game.buildServerUrl();
            state3 = 1;
            webClient.query(url, this);
            hideDialogAndClosePanels();
            game.carrierSupported = false;
            String s = game.carrierName;
            // carrierSupported ends up true only for the carrier names cing and spri; carrierName
            // must be non-null here.
            if (s.equals("cing") || s.equals("spri"))
                game.carrierSupported = true;
            loading = true;
            hideDialogAndClosePanels();
        }
    }

    private void hideDialogAndClosePanels() {
        hideDialog();
        closePanels();
    }

    public final void onKey(int i) {
        super.onKey(i);
        // Keys act only while busy, which the failure dialog from event 220 turns on.
        if (!busy)
            return;
        switch (i) {
        default:
            break;

        case 8388608:
        case 67108864:
            // OK continues offline as a guest, under the name "User", while CLR (the other pair)
            // exits the app.
            game.guestMode = true;
            game.gameData.tourney.playerName = "User";
            game.gameData.playerName = "User";
            setBusy(false);
            finished = true;
            hideDialogAndClosePanels();
            invalidate();
            hideSoftKeyBar();
            break;

        case 16777216:
        case 33554432:
            game.exitApp();
            break;
        }
    }

    public final void handleEvent(int i, int j, int k) {
        super.handleEvent(i, j, k);
        switch (i) {
        default:
            break;

        case 219:
            // Event 219 follows each reply from onWebData; state3 0 finishes the screen, while 2
            // and 3 fetch the avatar with variant byte 0 or 1.
            switch (state3) {
            default:
                break;

            case 0:
                stopLoading();
                showSplash = false;
                finished = true;
                hideDialogAndClosePanels();
                break;

            case 2:
                // For user id 42 the query fragment is &users[]=42.
                String s = (new StringBuffer()).append("&users[]=").append(
                        Integer.toString(game.gameData.userId)).toString();
                String s1 = game.buildAvatarUrl(s, (byte) 0);
                webClient.query(s1, this);
                break;

            case 3:
                String s2 = (new StringBuffer()).append("&users[]=").append(
                        Integer.toString(game.gameData.userId)).toString();
                String s3 = game.buildAvatarUrl(s2, (byte) 1);
                webClient.query(s3, this);
                break;
            }
            break;

        case 220:
            // Event 220 is a connection failure: loading and the splash stop, and a dialog with
            // commands 4 and 5 waits for OK or CLR in onKey.
            stopLoading();
            showSplash = false;
            showDialog();
            String s4 = "Unable to connect to the Server. Press CLR to exit app or OK to play offline as a Guest.";
            showMessage(s4);
            showChild((ChildSprite) null);
            setBusyWithCommand(true, 4, 5);
            showSoftKeyBar();
            invalidate();
            break;
        }
    }

    public final void onWebData(Request request, TlvNode response)
            throws Exception {
        // The reply is read according to state3, and 219 is posted at the end so handleEvent picks
        // the next step; an exception here skips that post.
        if (state3 == 1) {
            // Login tags: 3 session id, 5 server host, 11 player name, 14 online bank, 9 user id,
            // 10 avatar version.
            TlvNode child = response.getChildByTag(3);
            if (child != null)
                game.sessionId = child.value;
            child = response.getChildByTag(5);
            if (child != null)
                game.serverHost = child.value;
            // A single space is the default, so a missing or empty tag 11 still leaves a non-null
            // name.
            game.gameData.playerName = " ";
            child = response.getChildByTag(11);
            if (child != null) {
                String s = child.value;
                if (s.length() > 0)
                    game.gameData.playerName = s;
            }
            game.gameData.tourney.playerName = GameMain
                    .stripParenthesis(game.gameData.playerName);
            child = response.getChildByTag(14);
            if (child != null) {
                int i = child.getIntValue();
                game.gameData.onlineBank = i;
            }
            // state3 becomes 2 only when the user id is positive and tag 10 differs from the
            // stored avatarVersion; otherwise the next 219 finishes the screen.
            state3 = 0;
            child = response.getChildByTag(9);
            if (child != null) {
                game.gameData.userId = child.getIntValue();
                if (game.gameData.userId > 0) {
                    child = response.getChildByTag(10);
                    if (child != null) {
                        String s1 = child.value;
                        if (!s1.equals(game.gameData.avatarVersion)) {
                            game.gameData.avatarVersion = s1;
                            state3 = 2;
                        }
                    }
                }
            }
        } else if (state3 == 2) {
            // the image bytes sit at the end of the response
            TlvNode entry = response.getNextChildByTag(128, null);
            entry = entry.getChildByTag(10);
            int j = entry.getIntValue();
            // Reject lengths that would read outside response before copying.
            if (j < 0 || j > request.response.length)
                throw new Exception("Invalid image length");
            // With a 1000-byte response and a length of 300, the copy starts at offset 700.
            int l = request.response.length - j;
            game.avatarBytes = new byte[j];
            System.arraycopy(request.response, l, game.avatarBytes, 0, j);
            avatarImage = ImageLoader.createImage(game.avatarBytes, 0, j);
            game.ownAvatarSprite.setImage(avatarImage);
            // The first image goes to avatar slot 0 and sets avatarDownloaded; the state 3 branch
            // stores the second image in slot 1 and sets state3 back to 0.
            game.saveAvatar(0);
            game.gameData.avatarDownloaded = true;
            game.saveOptions();
            state3 = 3;
        } else if (state3 == 3) {
            TlvNode entry = response.getNextChildByTag(128, null);
            entry = entry.getChildByTag(10);
            int k = entry.getIntValue();
            if (k < 0 || k > request.response.length)
                throw new Exception("Invalid image length");
            int i1 = request.response.length - k;
            game.avatarBytes = new byte[k];
            System
                    .arraycopy(request.response, i1, game.avatarBytes, 0,
                            k);
            avatarImage = ImageLoader.createImage(game.avatarBytes, 0, k);
            game.ownAvatarSprite.setImage(avatarImage);
            game.saveAvatar(1);
            game.saveOptions();
            state3 = 0;
        }
        EventQueue.post(219, 0, 0);
    }

    public final void paint(Graphics g) {
        super.paint(g);
        // The splash is drawn over the normal screen for as long as showSplash is set.
        if (showSplash)
            SplashScreen.paint(g);
    }

    /**
     * Start timer for command 101, cancelled once the login query is sent.
     */
    public EventTimer timer3;
    public ChildSprite panel;
    public ChildSprite titleLabel;
    public Image avatarImage;
    /**
     * Request phase: 1 login, 2 first avatar, 3 second avatar, 0 done.
     */
    public byte state3;
    public boolean loading;
    public boolean showSplash;
    /**
     * Set by a finished login or by the guest choice; leaveScreen does nothing until then.
     */
    public boolean finished;
}
