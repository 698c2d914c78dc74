/*
 * Shows a splash with a centered logo, then on a short timer initializes the app and requests a
 * login. A connection failure (event 220) shows a prompt that lets the player exit or continue
 * offline. finish drops the splash image, names the player "User" and replaces this screen with
 * the lobby. showingSplash decides whether paint draws the overlay, and state2 records that the
 * login was requested.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LoginScreen extends MenuScreen
                               implements HandNames, GameConstants {

    public Widget formWidget;
    public boolean showingSplash;
    public Widget logoWidget;
    public CallbackTimer splashTimer;
    public byte state2;

    public LoginScreen() {
        showingSplash = false;
    }

    public final void update() {
        super.update();
        showingSplash = true;

        // Height left between the header and footer bars out of 208.
        int bannerHeight = 208 - (app.headerHeight + app.footerHeight);
        formWidget = new Widget(this);
        formWidget.style.backgroundColor = -15448535;
        formWidget.setBounds(0, app.headerHeight, 176, bannerHeight);

        int bannerWidth = app.splashImage.width;
        int bannerHeight2 = app.splashImage.height;
        // Centres the logo. A 100-wide image gives x = 38; with header 20, content 160 and an
        // image height of 40, y = 20 + 80 - 20 = 80.
        int bannerXpos = (176 - bannerWidth) / 2;
        int bannerYpos = (app.headerHeight + app.contentHeight / 2) - bannerHeight2 / 2;
        logoWidget = new Widget(this);
        logoWidget.image = app.splashImage;
        logoWidget.setBounds(bannerXpos, bannerYpos, bannerWidth, bannerHeight2);

        createSoftKeys();
        state = 0;
        stepTransition(false);
        setSelected(false);
        saveRight();

        int bannerWidth2 = app.statusWidget.getWidth();
        int bannerHeight3 = app.statusWidget.getHeight();
        app.statusWidget.setBounds((176 - bannerWidth2) / 2, app.headerHeight, bannerWidth2, bannerHeight3);

        // Timer 101 drives the splash delay; onTimer handles it once and cancels it.
        splashTimer = CallbackTimer.findOrCreate(101);
        splashTimer.schedule(500L, true);

        requestRepaint();
    }

    public final void finish() {
        // The splash image reference is dropped between two collections so its memory can be
        // reclaimed before the lobby is built.
        MemoryUtil.collectGarbage();
        app.splashImage = null;
        MemoryUtil.collectGarbage();

        app.player.profile.displayName = "User";
        app.player.login = "User";

        ScreenManager.replace(new LobbyScreen());
    }

    public final void onTimer(int eventType) {
        if (eventType == 5001) {
            stepTransition(true);
        }
        if (eventType == 101) {
            // The timer is cancelled first, so the login start runs only once.
            splashTimer.cancel(true);
            showingSplash = true;
            requestRepaint();
            app.initialize();
            app.requestLogin();
            // With state2 no longer 0, a later event 219 skips the splash-clearing branch in
            // handleEvent.
            state2 = 1;
            refresh();
            refresh();
        }
    }

    private void refresh() {
        resetMenu();
        openMenu();
    }

    public final void handleKey(int key) {
        super.handleKey(key);

        if (keepOpen) {
            switch (key) {
                // On the error prompt, confirm closes it and reopens the menu to go on offline,
                // and 16777216 exits the app.
                case 8388608:
                case 67108864:
                    setSelected(false);
                    refresh();
                    requestRepaint();
                    restoreLeft();
                    return;
                case 16777216:
                    app.exit();
                    break;
                default:
                    break;
            }
        }
    }

    public final void handleEvent(int eventType, int data1, int data2) {
        super.handleEvent(eventType, data1, data2);

        switch (eventType) {
            case 219:
                // Event 219 only clears the splash while state2 is still 0.
                switch (state2) {
                    case 0:
                        disposeSoftKeys();
                        showingSplash = false;
                        refresh();
                        break;
                    default:
                        break;
                }
                return;
            case 220:
                disposeSoftKeys();
                showingSplash = false;
                saveRight();
                setTitle(
                        "Unable to connect to the Server. Press CLR to exit app or OK to play offline as a Guest.");
                setFocus(null);
                setSelectedIndex(true, 4, 5);
                saveLeft();
                requestRepaint();
                break;
            default:
                break;
        }
    }

    public final void paint(Graphics g) {
        super.paint(g);
        
        // The overlay is drawn over the form only while showingSplash is true.
        if (showingSplash) {
            ImageOverlay.draw(g);
        }
    }

}
