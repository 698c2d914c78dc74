/*
 * Lets the player choose a tournament buy-in level and then moves on to the table or menu that
 * level leads to. Offline, six fixed levels are checked against the saved bank using
 * LEVEL_THRESHOLDS. Online, onStart queries the server and onWebData fills the buyIns, blinds and
 * antes arrays, then posts event 219. handleEvent uses that event to disable the levels the bank
 * cannot afford and to hand focus to the menu. onKey routes key presses through any open dialog
 * first, and leaveScreen applies the choice.
 */
package unnamed;

public final class TourneyBuyInScreen extends NetworkScreen implements GameStrings, GameConstants {
  public SelectableList levelMenu;
  public EventTimer repaintTimer;
  public TextLabel balanceLabel;
  public TextLabel blindLabel;
  public boolean bankrupt;
  public boolean resetPending;
  public boolean levelsPending;
  /**
   * Parallel arrays filled in server order by onWebData; onShow gives each 10 slots, and parsing
   * stops once they are full.
   */
  public int[] buyIns;
  public int[] blinds;
  public int[] antes;
  /**
   * Number of filled slots in the parallel arrays; selections at or beyond it are treated as
   * outside the server list.
   */
  public byte levelCount;
  /**
   * Set when the server reply's tag 3 equals 1; it triggers the raised-bank notice after the list
   * loads.
   */
  public boolean bankRaiseRequired;
  /**
   * The confirm key ignores the menu until this is true: at once when offline, only after event
   * 219 when online.
   */
  public boolean menuReady;
  public boolean connectionError;
  /**
   * While a server query is outstanding, onKey drops every key, including the exit keys.
   */
  private boolean requestPending = false;
  public int bankAmount;
  public String bankLabel;
  
  public TourneyBuyInScreen() {
    // onKey acts only while state2 is 0, which onShow sets, so keys are ignored before the screen
    // is shown.
    state2 = 3;
    menuReady = false;
  }
  
  public final void onShow() {
    super.onShow();
    bankrupt = false;
    resetPending = false;
    connectionError = false;
    levelsPending = false;
    if (game.gameData.tourney.online) {
      buyIns = new int[10];
      blinds = new int[10];
      antes = new int[10];
      bankAmount = game.gameData.onlineBank;
      levelsPending = true;
      bankLabel = GameMain.formatMoney(bankAmount) + " (online)";
    } else {
      bankAmount = game.gameData.bank;
      // Bankrupt means the bank cannot cover even the cheapest level, so a "Reset Bank" entry is
      // added.
      if (bankAmount < LEVEL_THRESHOLDS[0]) {
        bankrupt = true;
      }
      bankLabel = GameMain.formatMoney(bankAmount);
    }
    balanceLabel = new TextLabel(this);
    balanceLabel.style.font = game.fontSets[1];
    balanceLabel.setBounds(0, 106, 240, 14);
    balanceLabel.style.textFlags = 65536;
    balanceLabel.style.foregroundColor = -256;
    balanceLabel.style.transparent = true;
    balanceLabel.setText(game.gameData.tourney.playerName + " " + bankLabel);
    if (balanceLabel.isWiderThan(240)) {
      balanceLabel.fitText(game.gameData.tourney.playerName, 240, " " + bankLabel, true);
    }
    blindLabel = new TextLabel(this);
    blindLabel.style.font = game.fontSets[1];
    blindLabel.setBounds(0, 122, 240, 14);
    blindLabel.style.textFlags = 65536;
    blindLabel.style.foregroundColor = -1;
    blindLabel.style.transparent = true;
    updateBlindText();
    levelMenu = new SelectableList(this);
    levelMenu.wrapAround = false;
    levelMenu.setBounds(40, 138, 160, 74);
    levelMenu.style.font = game.fontSets[2];
    levelMenu.style.foregroundColor = -1;
    levelMenu.style.transparent = true;
    levelMenu.state = 1;
    levelMenu.style.selectedColor = -1;
    levelMenu.style.highlightColor = -16711817;
    levelMenu.style.disabledColor = -8355712;
    levelMenu.style.textFlags = 65536;
    // Counts the extra entries placed above the levels, so that level n sits at menu position n +
    // offset.
    byte offset = 0;
    if (bankrupt) {
      levelMenu.addItem("Reset Bank", 98);
      offset = 1;
    }
    if (!game.gameData.tourney.online && game.gameData.tourney.gameType == 2 && game.tourneySaved) {
      levelMenu.addItem("Resume Tourney", 99);
      offset++;
    }
    if (!game.gameData.tourney.online) {
      levelMenu.addItem("Fish", 0);
      levelMenu.addItem("Rookie", 1);
      levelMenu.addItem("Rounder", 2);
      levelMenu.addItem("Pro", 3);
      levelMenu.addItem("High-Roller", 4);
      levelMenu.addItem("Legend", 5);
      // disable the levels the bank cannot afford, from the top down
      for (byte level = 5; level >= 0; level--) {
        // Example: with offset 1 and a bank between LEVEL_THRESHOLDS[2] and [3], levels 5, 4 and 3
        // at positions 6, 5 and 4 are disabled, itemLimit ends at 3, and the loop stops at level
        // 2.
        byte index = (byte)(level + offset);
        if (bankAmount >= LEVEL_THRESHOLDS[level]) {
          break;
        }
        levelMenu.getItem(index).enabled = false;
        levelMenu.itemLimit = level;
        levelMenu.bottomArrowAlways = false;
      }
    }
    createPanels();
    // The timer repeats every 300 ms; onCommand 5000 advances the menu's selected frame so the
    // highlight animates.
    repaintTimer = EventTimer.getTimer(5000);
    repaintTimer.schedule(300L, true);
    setBusy(false);
    showDialog();
    // Online, focus waits until event 219, when the server's levels have been added to the menu.
    if (!game.gameData.tourney.online) {
      setFocusChild(levelMenu);
      menuReady = true;
    }
    state2 = 0;
    updateState(false);
    stopLoading();
    onStart();
  }
  
  public final void onKey(int keyCode) {
    if (requestPending) {
      return;
    }
    super.onKey(keyCode);
    if (state2 != 0) {
      return;
    }
    // While a dialog is open, the first key pair confirms it and the second dismisses it; other
    // keys fall through to the normal handling below.
    if (busy) {
      switch (keyCode) {
        case 8388608:
        case 67108864:
          // Online, this path only follows the raised-bank notice and sets the bank to the first
          // level's buy-in. Offline, it deletes the saved tourney and resets the bank to the
          // cheapest threshold, so only the first level stays enabled.
          if (resetPending) {
            bankrupt = false;
            resetPending = false;
            setFocusChild(levelMenu);
            setBusy(false);
            GameMain.setSoftKeys(4, 3);
            if (game.gameData.tourney.online) {
              bankAmount = buyIns[0];
              game.gameData.onlineBank = bankAmount;
              game.saveOptions();
              bankLabel = GameMain.formatMoney(bankAmount) + " (online)";
            } else {
              game.tourneySaved = false;
              RecordStoreUtil.clear("PHTH2Tourney");
              bankAmount = LEVEL_THRESHOLDS[0];
              game.gameData.bank = bankAmount;
              game.saveOptions();
              bankLabel = GameMain.formatMoney(bankAmount);
            }
            balanceLabel.setText(game.gameData.tourney.playerName + " " + bankLabel);
            if (balanceLabel.isWiderThan(240)) {
              balanceLabel.fitText(game.gameData.tourney.playerName, 240, " " + bankLabel, true);
            }
            // The resume (99) and reset (98) entries exist only if onShow added them, so a failed
            // lookup is ignored.
            try {
              levelMenu.findItemById(99).enabled = false;
            } catch (Exception ignored) {
            }
            try {
              levelMenu.findItemById(98).enabled = false;
            } catch (Exception ignored) {
            }
            levelMenu.findItemById(0).enabled = true;
            for (int level = 1; level <= 5; level++) {
              levelMenu.findItemById(level).enabled = false;
            }
            levelMenu.findItemById(0).enabled = true;
            levelMenu.selectFirstEnabled();
            updateBlindText();
          }
          // After a connection error dialog, confirming leaves through the exit path, which
          // returns to TableSelectScreen.
          if (connectionError) {
            setBusy(false);
            exitRequested = true;
            hideSoftKeyBar();
            leaveScreen();
            return;
          }
          return;
        case 16777216:
        case 33554432:
          if (resetPending) {
            resetPending = false;
            setFocusChild(levelMenu);
            setBusy(false);
            GameMain.setSoftKeys(4, 3);
          }
          return;
      }
    }
    switch (keyCode) {
      case 8388608:
      case 67108864:
        exitRequested = false;
        if (menuReady) {
          if (levelMenu.getSelectedId() == 98) {
            if (!game.gameData.tourney.online) {
              showMessage("Warning! If you reset your bank any saved tournaments will be lost!  Continue?");
              setFocusChild(null);
              setBusyWithCommand(true, 0, 1);
              resetPending = true;
            }
          } else if (game.gameData.tourney.gameType >= 2 && levelMenu.getSelectedId() != 99) {
            hideSoftKeyBar();
            leaveScreen();
          } else {
            hideSoftKeyBar();
            if (game.gameData.tourney.online) {
              int selectedId = levelMenu.getSelectedId();
              // The selected id is used directly as an index into the server arrays.
              game.selectedBuyIn = buyIns[selectedId];
              leaveScreen();
            } else {
              closePanels();
            }
          }
        }
        break;
      case 16777216:
      case 33554432:
        stopLoading();
        exitRequested = true;
        hideSoftKeyBar();
        leaveScreen();
        break;
      // The third key pair moves the selection, so the blind and buy-in text is refreshed to
      // match.
      case 536870912:
      case 1073741824:
        updateBlindText();
        break;
    }
  }
  
  private void updateBlindText() {
    if (game.gameData.tourney.online) {
      updateOnlineBlindText();
      return;
    }
    // The buy-in is always 100 times the blind, e.g. a blind of 50 shows "Buy-in" 5000. The reset
    // and resume entries, or a bankrupt bank, blank the label.
    int blindValue = GameMain.blindValues[0];
    int showBlind = !bankrupt ? 1 : 0;
    // onShow calls this before creating the menu; in that case the first blind value is used.
    if (levelMenu != null) {
      int selectedId;
      if ((selectedId = levelMenu.getSelectedId()) >= 0 && selectedId <= 5) {
        blindValue = GameMain.blindValues[selectedId];
      } else {
        showBlind = 0;
      }
    }
    if (showBlind != 0) {
      if (game.gameData.tourney.gameType < 2) {
        blindLabel.setText("Blind " + GameMain.formatMoney(blindValue) + "     Buy-in " + GameMain.formatMoney(blindValue * 100));
      } else {
        blindLabel.setText("Buy-in " + GameMain.formatMoney(blindValue * 100));
      }
    } else {
      blindLabel.setText("");
    }
  }
  
  private void updateOnlineBlindText() {
    // levelsPending stays true until the level list arrives, so placeholders are shown until then.
    if (levelsPending) {
      blindLabel.setText("Blind -     Buy-in -");
      return;
    }
    int selectedId;
    int buyIn;
    int blind;
    // A selection outside the loaded levels shows the first level's values.
    if ((selectedId = levelMenu.getSelectedId()) < levelCount) {
      buyIn = buyIns[selectedId];
      blind = blinds[selectedId];
    } else {
      buyIn = buyIns[0];
      blind = blinds[0];
    }
    blindLabel.setText("Blind " + GameMain.formatMoney(blind) + "     Buy-in " + GameMain.formatMoney(buyIn));
  }
  
  public final void onStart() {
    GameMain.setSoftKeys(-1, -1);
    showSoftKeyBar();
    if (game.gameData.tourney.online) {
      // Builds server + app key + "/get_level_list/?sessionid=…&gametype=…". The reply arrives in
      // onWebData, and requestPending stays set until event 219 or 220.
      String serverUrl = game.gameServerUrl;
      String withAppKey = serverUrl + game.appKey;
      String levelListUrl = withAppKey + "/get_level_list/";
      String withSession = levelListUrl + "?sessionid=";
      String withSessionId = withSession + game.sessionId;
      String withGameType = withSessionId + "&gametype=";
      String fullUrl = withGameType + game.gameData.tourney.gameType;
      network.query(fullUrl, this);
      requestPending = true;
      startLoading();
    }
    invalidate();
  }
  
  public final void leaveScreen() {
    // The repaint timer is cancelled first so it stops sending commands once the screen is gone.
    repaintTimer.cancel();
    super.leaveScreen();
    // Exiting, whether by the back keys or after a connection error, makes the game inactive and
    // returns to table selection.
    if (exitRequested) {
      game.gameActive = false;
      StateManager.change(new TableSelectScreen());
      return;
    }
    // The ids 98 and 99 fit in a byte, so the later comparisons against them still hold.
    byte index = (byte)levelMenu.getSelectedId();
    if (game.gameData.tourney.online) {
      if (index < levelCount) {
        game.gameData.tourney.level = index;
        game.gameData.tourney.avatarIndex = game.gameData.avatarIndex;
        StateManager.change(new TableListScreen());
      } else {
        game.gameActive = false;
        StateManager.change(new TableSelectScreen());
      }
    } else {
      // Offline levels 0–5 charge their threshold to the bank, except for game type 2.
      if (index >= 0 && index <= 5) {
        game.gameData.tourney.level = index;
        int price = LEVEL_THRESHOLDS[index];
        if (game.gameData.tourney.gameType != 2) {
          game.gameData.bank -= price;
        }
      } else {
        // A reset or resume selection makes the table load the saved tourney.
        game.resumeTourney = true;
      }
      game.gameData.tourney.avatarIndex = game.gameData.avatarIndex;
      // Game type 2 goes to TournamentMenu unless the resume entry was chosen; everything else
      // opens the table directly.
      if (game.gameData.tourney.gameType == 2 && index != 99) {
        game.resumeTourney = false;
        StateManager.change(new TournamentMenu());
      } else {
        game.showTable();
      }
    }
  }
  
  public final void onCommand(int commandId) {
    if (commandId == 5001) {
      updateState(true);
    }
    if (commandId == 5000) {
      // The mask keeps the frame in 0–3, so after 3 it wraps to 0.
      levelMenu.selectedFrame = levelMenu.selectedFrame + 1 & 3;
      invalidate();
    }
  }
  
  public final void handleEvent(int eventType, int param1, int param2) {
    super.handleEvent(eventType, param1, param2);
    switch (eventType) {
      // Posted by onWebData once parsing is done, so the menu and labels are updated from event
      // handling.
      case 219:
        requestPending = false;
        stopLoading();
        GameMain.setSoftKeys(4, 3);
        showSoftKeyBar();
        levelsPending = false;
        bankAmount = game.gameData.onlineBank;
        bankLabel = GameMain.formatMoney(bankAmount) + " (online)";
        balanceLabel.setText(game.gameData.tourney.playerName + " " + bankLabel);
        if (balanceLabel.isWiderThan(240)) {
          balanceLabel.fitText(game.gameData.tourney.playerName, 240, " " + bankLabel, true);
        }
        // Disables levels from the top down while the bank is below their buy-in. Example: bank
        // 500 and buy-ins 100, 1000, 5000 disable the last two and stop at the first.
        for (int index = levelCount - 1; index >= 0 && bankAmount < buyIns[index]; index--) {
          levelMenu.getItem(index).enabled = false;
        }
        setFocusChild(levelMenu);
        updateBlindText();
        // Setting resetPending makes the confirm key run the reset branch, which brings the bank
        // up to the first buy-in.
        if (bankRaiseRequired) {
          showMessage("Your online bank amount has been automatically raised to the minimum needed to play.");
          setFocusChild(null);
          setBusyWithCommand(true, 4, -1);
          resetPending = true;
        }
        menuReady = true;
        break;
      case 220:
        requestPending = false;
        stopLoading();
        // Raw exception text beginning with "java." is replaced by a generic message before it is
        // shown.
        if (errorMessage.startsWith("java.")) {
          errorMessage = "Server Connection Error.";
        }
        showMessage(errorMessage);
        setFocusChild(null);
        setBusyWithCommand(true, 4, -1);
        connectionError = true;
        break;
    }
  }
  
  /**
   * The reply is a TLV tree: tag 3 is the raise flag, tag 5 replaces the online bank, and each
   * tag-128 child describes one level, with id, name, buy-in, blind and ante in tags 1–5.
   */
  public final void onWebData(Request request, TlvNode response) throws Exception {
    TlvNode previous = null;
    levelCount = 0;
    bankRaiseRequired = false;
    TlvNode bankNode;
    if ((bankNode = response.getChildByTag(3)) != null && bankNode.getIntValue() == 1) {
      bankRaiseRequired = true;
    }
    TlvNode minNode;
    if ((minNode = response.getChildByTag(5)) != null) {
      int minAmount = minNode.getIntValue();
      game.gameData.onlineBank = minAmount;
    }
    response.getChildByTag(4);
    TlvNode entry;
    do {
      // Passing the previous entry walks through the tag-128 children in order until none are
      // left.
      if ((entry = response.getNextChildByTag(128, previous)) != null) {
        if (levelCount >= buyIns.length) {
          break;
        }
        int levelId = entry.getChildByTag(1).getIntValue();
        String name = entry.getChildByTag(2).value;
        int buyIn = entry.getChildByTag(3).getIntValue();
        int blindLevel = entry.getChildByTag(4).getIntValue();
        int antesValue = entry.getChildByTag(5).getIntValue();
        buyIns[levelCount] = buyIn;
        blinds[levelCount] = blindLevel;
        antes[levelCount] = antesValue;
        levelMenu.addItem(name, levelId);
        levelCount++;
        previous = entry;
      }
    } while (entry != null);
    // Hands the rest of the work to handleEvent through the event queue.
    EventQueue.post(219, 0, 0);
  }
}
