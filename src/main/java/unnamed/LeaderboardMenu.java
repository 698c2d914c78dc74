/*
 * Shows a three-item menu under a centered title holding the carrier label in upper case, and
 * picks the next screen once the screen is left. onShow sizes the title and list from the app's
 * game area and the chip image width. onKey records in exitRequested which key pair closed the
 * menu, and leaveScreen uses that flag and the selected item id to choose the next state. The
 * timer is made with id 5000, the same command that onCommand answers by stepping the list's
 * frame.
 */
package unnamed;

public final class LeaderboardMenu extends NetworkScreen
  implements GameStrings, GameConstants {
  public SelectableList list;
  public EventTimer repaintTimer;
  public TextLabel titleLabel;

  public final void onShow() {
    super.onShow();
    titleLabel = new TextLabel(this);
    titleLabel.style.font = app.fontSets[2];
    int i = titleLabel.style.font.ascent;
    int j = app.gameAreaTop + 4;
    int k = 240;
    int m = 4;
    // The list is narrowed by two chip widths plus margin m and then centered: a 20-pixel chip
    // gives k = 240 - 48 = 192 and a left edge n = (240 - 192) / 2 = 24.
    k -= (app.chipAnimationImage.getWidth() + m) * 2;
    int n = (240 - k) / 2;

    titleLabel.setBounds(0, j, 240, i);
    titleLabel.style.textFlags = 65536;
    titleLabel.style.foregroundColor = -15839;
    titleLabel.style.transparent = true;
    String s1 = app.getCarrierLabel().toUpperCase();
    titleLabel.setText(s1);

    // The list starts right below the title and runs down to gameAreaTop + gameAreaHeight.
    j += i;

    i = app.gameAreaTop + app.gameAreaHeight - j;
    list = new SelectableList(this);
    list.wrapAround = false;

    list.setBounds(n, j, k, i);
    list.style.font = app.fontSets[2];
    list.style.foregroundColor = -1;
    list.style.transparent = true;
    list.state = 1;
    list.style.selectedColor = -1;
    list.style.highlightColor = -16711817;
    list.style.textFlags = 65536;
    // leaveScreen routes by item id, not position, so reordering rows keeps each target.
    list.addItem("Leaderboard", 0);

    list.addItem("Rate Game", 1);
    list.addItem("Player Search", 3);

    createPanels();
    repaintTimer = EventTimer.getTimer(5000);
    repaintTimer.schedule(300L, true);
    attachChild(list);
    setBusy(false);
    showDialog();
    // With state2 at 3, onKey ignores every key until state2 is back to 0.
    state2 = 3;
    updateState(false);
    openPanels();
  }

  public final void onKey(int i) {
    super.onKey(i);
    if (state2 != 0) {
      return;
    }
    switch (i) {
    case 8388608:
    case 67108864:
      exitRequested = false;
      hideSoftKeyBar();
      hideDialog();
      closePanels();
      break;
    case 16777216:
    case 33554432:
      exitRequested = true;

      hideSoftKeyBar();
      hideDialog();
      closePanels();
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
    super.leaveScreen();
    if (exitRequested) {
      StateManager.change(new MainMenuScreen());
      return;
    }
    // Item id 2 is never added, and an id other than 0, 1 or 3 leaves the state unchanged.
    int i = list.getSelectedId();
    switch (i) {
    case 0:
      StateManager.change(new LeaderboardScreen());
      break;
    case 1:
      StateManager.change(new RatingScreen());
      break;
    case 3:
      StateManager.change(new SearchScreen());
    }
  }

  public final void onCommand(int i) {
    if (i == 5001) {
      updateState(true);
    }

    if (i == 5000) {
      // Addition binds before the mask, so the frame cycles 0, 1, 2, 3 and back to 0.
      list.selectedFrame = (list.selectedFrame + 1 & 0x3);
      invalidate();
    }
  }
}
