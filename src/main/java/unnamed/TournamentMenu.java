/*
 * Lets the player pick a tournament size from five rows under a title of player name and bank,
 * then leaves toward the table or the buy-in screen. onShow fills the labels and the list, using
 * the online bank when the tournament is online. When a tournament is saved, onKey first asks
 * whether to overwrite it and answers that prompt in its busy branch; otherwise it starts leaving.
 * leaveScreen stores the chosen row and, unless exitRequested is set, takes the level's threshold
 * from the bank and shows the table.
 */
package unnamed;

public final class TournamentMenu extends NetworkScreen
  implements GameStrings, GameConstants {
  public SelectableList list;
  public EventTimer repaintTimer;
  public TextLabel titleLabel;
  public TextLabel sizeLabel;
  public boolean confirmOverwrite;

  public final void onShow() {
    super.onShow();
    confirmOverwrite = false;

    String s1;
    // Online, the online bank is shown, tagged as online.
    if (app.gameData.tourney.online) {
      int i = app.gameData.onlineBank;
      s1 = GameMain.formatMoney(i) + " (" + "online" + ")";
    } else {
      int j = app.gameData.bank;
      s1 = GameMain.formatMoney(j);
    }

    titleLabel = new TextLabel(this);
    titleLabel.style.font = app.fontSets[1];
    titleLabel.setBounds(0, 106, 240, 14);
    titleLabel.style.textFlags = 65536;
    titleLabel.style.foregroundColor = -256;
    titleLabel.style.transparent = true;
    titleLabel.setText(app.gameData.tourney.playerName + " " + s1);
    // Shorten the tournament name when the full title does not fit
    if (titleLabel.isWiderThan(240)) {
      titleLabel.fitText(app.gameData.tourney.playerName, 240, " " + s1, true);
    }

    sizeLabel = new TextLabel(this);
    sizeLabel.style.font = app.fontSets[1];
    sizeLabel.setBounds(0, 122, 240, 14);
    sizeLabel.style.textFlags = 65536;
    sizeLabel.style.foregroundColor = -1;
    sizeLabel.style.transparent = true;
    sizeLabel.setText("Tournament Size");

    list = new SelectableList(this);
    list.wrapAround = false;
    list.setBounds(40, 138, 160, 74);
    list.style.font = app.fontSets[2];
    list.style.foregroundColor = -1;
    list.style.transparent = true;
    list.state = 1;
    list.style.selectedColor = -1;
    list.style.highlightColor = -16711817;
    list.style.disabledColor = -8355712;
    list.style.textFlags = 65536;
    // Rows show TOURNEY_SIZES[0..4], but leaveScreen stores the row index, not the number shown,
    // as the tournament size.
    for (int m = 0; m < 5; m++) {
      String s2 = "" + GameConstants.TOURNEY_SIZES[m];
      String s3 = s2 + " players";
      list.addItem(s3);
    }
    createPanels();
    repaintTimer = EventTimer.getTimer(5000);
    repaintTimer.schedule(300L, true);
    setBusy(false);
    showDialog();
    attachChild(list);
    // onKey acts only when state2 is 0, so keys work as soon as the screen shows.
    state2 = 0;
    updateState(false);
    onStart();
  }

  public final void onKey(int i) {
    super.onKey(i);
    if (state2 != 0) {
      return;
    }
    if (busy) {
      // Answers the overwrite prompt: both key pairs reattach the list, but only the first pair,
      // with confirmOverwrite set, clears tourneySaved and closes the panels.
      switch (i) {
      case 8388608:
      case 67108864:
        attachChild(list);
        setBusy(false);
        GameMain.setSoftKeys(4, 3);
        if (confirmOverwrite) {
          confirmOverwrite = false;
          app.tourneySaved = false;
          hideSoftKeyBar();
          closePanels();
        }
        break;
      case 16777216:
      case 33554432:
        attachChild(list);
        setBusy(false);
        GameMain.setSoftKeys(4, 3);

        if (confirmOverwrite)
          confirmOverwrite = false;
        break;
      }
      return;
    }

    switch (i) {
    case 8388608:
    case 67108864:
      if (app.tourneySaved) {
        confirmOverwrite = true;
        showMessage("Starting a new tournament will overwrite the current saved tournament. Continue?");
        // The list is detached while the prompt shows and is reattached in the busy branch above.
        attachChild(null);
        setBusyWithCommand(true, 0, 1);
      } else {
        exitRequested = false;
        hideSoftKeyBar();
        closePanels();
      }
      break;
    case 16777216:
    case 33554432:
      // This pair leaves through leaveScreen directly, without a transition.
      exitRequested = true;

      hideSoftKeyBar();
      leaveScreen();
      break;
    }

  }

  public final void onStart() {
    GameMain.setSoftKeys(4, 3);
    showSoftKeyBar();
    invalidate();
  }

  public final void leaveScreen() {
    repaintTimer.cancel();
    startLoading();
    super.leaveScreen();

    // Recorded before the branch, so both exits keep the chosen row.
    app.gameData.tourney.sizeIndex = (byte)list.selectedIndex;
    if (exitRequested) {
      StateManager.change(new TourneyBuyInScreen());
      return;
    }

    byte level = app.gameData.tourney.level;
    int i = app.gameData.bank;
    // The amount comes from the offline bank even for an online tournament: a bank of 2000 with a
    // threshold of 500 leaves 1500.
    i -= LEVEL_THRESHOLDS[level];
    app.gameData.bank = i;
    app.showTable();
  }

  public final void onCommand(int i) {
    if (i == 5001) {
      updateState(true);
    }

    if (i == 5000) {
      // Addition binds before the mask, so the frame cycles 0 to 3 and back to 0.
      list.selectedFrame = (list.selectedFrame + 1 & 0x3);
      invalidate();
    }
  }
}
