/*
 * Shows a ten-row rating list animated by a repeating timer and, on a confirm key, sends the
 * chosen rating as a GET query and shows a thank-you message. A reply makes onWebData post event
 * 219, which handleEvent passes over; on event 220, handleEvent shows errorMessage instead. The
 * exit keys close the panels, and leaveScreen cancels the timer and always moves on to
 * LeaderboardMenu.
 */
package unnamed;

/**
 * Lets the player rate the game and sends the rating to the server.
 */
public final class RatingScreen extends NetworkScreen implements
        GameStrings, GameConstants {
    
    /*
     * Instance Vars
     */
    public EventTimer repaintTimer;
    public SelectableList list;
    public boolean ratingSent;

    public final void onShow() {
        super.onShow();

        // The width leaves chipAnimationImage width + 4 on each side and is centred. Example: panel width 10
        // gives width 212 and left 14.
        int top = theme.gameAreaTop + 2;
        int width = (240 - (theme.chipAnimationImage.getWidth() + 4) * 2);
        int left = (240 - width) / 2;
        this.list = new SelectableList(this);
        this.list.wrapAround = false;
        this.list.setBounds(left, top, width, theme.gameAreaHeight - 4);
        this.list.style.font = theme.fontSets[2];
        this.list.style.foregroundColor = 0xffffffff;
        this.list.style.transparent = true;
        this.list.lineSpacing = 1;
        this.list.style.selectedColor = 0xffffffff;
        this.list.style.highlightColor = 0xff00ff77;
        this.list.style.textFlags = 0x10000;

        // Labels go in from index 9 down to 0, so row i shows ratingLabels[9 - i]. Because
        // sendRating receives 10 - selectedIndex, the top row sends 10 and the bottom row sends 1,
        // so ratingLabels[k] stands for rating k + 1.
        for (int i = 9; i >= 0; i--) {
            this.list.addItem(ratingLabels[i]);
        }

        this.createPanels();
        // Id 5000 is the one onCommand uses to advance the arrow animation; leaveScreen cancels
        // this timer.
        this.repaintTimer = EventTimer.getTimer(5000);
        this.repaintTimer.schedule(300, true);

        this.setBusy(false);
        this.showDialog();
        this.ratingSent = false;
        this.setFocus(this.list);
        // onKey ignores every key while state2 is not 0.
        this.state2 = 3;
        this.updateState(false);
        this.openPanels();
    }

    public final void onKey(int key) {
        super.onKey(key);

        if (state2 != 0) {
            return;
        }

        // While busy, three keys close the panels to leave and one key is swallowed; any other key
        // falls through to the normal switch below.
        if (busy) {
            switch (key) {
                case 0x00800000:
                case 0x02000000:
                case 0x04000000:
                    setBusy(false);
                    exitRequested = true;
                    hideSoftKeyBar();
                    closePanels();
                    return;
                case 0x01000000:
                    return;
            }
        }

        switch (key) {
            default:
                break;
            case 0x00800000:
            case 0x04000000:
                // The flag stops a second confirm from sending again, and sendRating sets it
                // before the query goes out.
                if (!ratingSent) {
                    sendRating(10 - this.list.selectedIndex);
                    return;
                }
                break;
            case 0x01000000:
            case 0x02000000:
                stopLoading();
                exitRequested = true;
                hideSoftKeyBar();
                closePanels();
        }
    }

    public final void onStart() {
        GameMain.setSoftKeys(4, 5);

        this.showSoftKeyBar();
        this.invalidate();
    }

    public final void leaveScreen() {
        this.repaintTimer.cancel();
        super.leaveScreen();

        StateManager.change(new LeaderboardMenu());
    }

    private void sendRating(final int rating) {
        String url = this.theme.leaderboardServerUrl;
        // The base URL is used as it is, so it must end where "rate_game/" can follow. Example:
        // rating 7 builds <base>rate_game/?sessionid=<sessionId>&rating=7.
        url = (new StringBuffer()).append(url.toString()).append("rate_game/")
                .toString();
        url = (new StringBuffer()).append(url.toString())
                .append("?sessionid=").toString();
        url = (new StringBuffer())
                .append(url.toString())
                .append(theme.sessionId).toString();
        url = (new StringBuffer()).append(url.toString()).append("&rating=")
                .toString();
        url = (new StringBuffer()).append(url.toString()).append(rating)
                .toString();
        this.ratingSent = true;
        this.networkQueue.query(url, this);
        // The thank-you message appears at once, without waiting for the server's answer.
        this.showMessage(" Rating Sent\nThank You");
        this.setFocus(null);
        this.setBusyWithCommand(true, 4, -1);
    }

    public final void onCommand(final int id) {
        if (id == 5001) {
            this.updateState(true);
        }

        // timer tick: advance the selection arrow animation
        if (id == 5000) {
            // Masking keeps selectedFrame between 0 and 3, so SelectableList draws arrow frames 1
            // to 4 on the left and 6 to 9 on the right.
            this.list.selectedFrame = (this.list.selectedFrame + 1) & 0x3;
            this.invalidate();
        }
    }

    public final void handleEvent(final int id, final int firstArg, final int secondArg) {
        super.handleEvent(id, firstArg, secondArg);

        switch (id) {
            default:
                break;
            case 219:
                return;
            case 220:
                this.stopLoading();

                // Messages that begin with "java." are replaced by a fixed text before they are
                // shown.
                if (this.errorMessage.startsWith("java.")) {
                    this.errorMessage = ("Server Connection Error.");
                }
                this.showMessage(this.errorMessage);
                this.setFocus(null);
                this.setBusyWithCommand(true, 4, -1);
        }
    }

    public final void onWebData(final Request request, final TlvNode data)
            throws Exception {
        EventQueue.post(219, 0, 0);
    }
}
