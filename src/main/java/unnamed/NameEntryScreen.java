/*
 * Editor for the ten quick-chat strings stored in app.gameData.quickChats, shown four at a time in
 * a scrolling window. names holds a working copy; the entry at offset + selected is edited through
 * a text input, and the edit is written back before every move and on save. Confirm keys copy all
 * ten strings back and call app.saveOptions, while back keys leave without saving; either way the
 * screen goes to AvatarScreen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class NameEntryScreen
		extends NetworkScreen
		implements GameStrings, GameConstants {

	public int slotCount;
	public String[] names;
	/**
	 * First of the ten names shown in slot 0; ranges 0 to 10 - slotCount.
	 */
	public int offset;
	/**
	 * Highlighted slot, 0 to slotCount - 1; the edited name is names[offset + selected].
	 */
	public int selected;
	public ChildSprite[] slotLabels;
	public TextLabel[] slotButtons;
	public TextInput charSelector;
	public ChildSprite infoLabel;

	public final void onShow() {
		super.onShow();

		slotCount = 4;

		infoLabel = new ChildSprite(this);
		infoLabel.setBounds(10, 105, 220, 104);
		infoLabel.style.foregroundColor = 0xFF906600;
		infoLabel.style.backgroundColor = 0xFF144629;
		infoLabel.shapeType = 2;

		slotLabels = new ChildSprite[slotCount];
		slotButtons = new TextLabel[slotCount];
		for (int i = 0; i < slotCount; i++) {
			slotLabels[i] = new ChildSprite(this);
			slotLabels[i].style.font = app.fontSets[2];
			// Assets.chatRowY gives each slot's top; the button sits 2 pixels inside its label
			// frame.
			slotLabels[i].setBounds(15, Assets.chatRowY[i], 210, 18);
			slotLabels[i].shapeType = 2;
			slotLabels[i].style.foregroundColor = 0xFF808080;
			slotLabels[i].style.backgroundColor = 0xFF000000;

			slotButtons[i] = new TextLabel(this);
			slotButtons[i].style.font = app.fontSets[2];
			slotButtons[i].setBounds(17, Assets.chatRowY[i] + 2, 206, 14);
			slotButtons[i].style.foregroundColor = 0xFF808080;
			slotButtons[i].style.backgroundColor = 0xFF000000;

		}

		charSelector = new TextInput(this);
		charSelector.style.font = app.fontSets[2];
		charSelector.setBounds(17, Assets.chatRowY[0] + 2, 206, 14);
		charSelector.style.transparent = true;
		charSelector.mode = 1;
		charSelector.style.foregroundColor = 0xFF000000;
		charSelector.style.highlightColor = 0xFFFF0000;
		charSelector.setHintVisible(true);
		charSelector.hintBox.font = app.fontSets[0];
		charSelector.hintBox.backgroundColor = 0xFF00FF00;
		charSelector.hintBox.foregroundColor = 0xFF000000;
		charSelector.hintBox.highlightColor = 0xFFFF00FF;
		charSelector.hintBox.selectedColor = 0xFF000000;
		charSelector.hintBox.disabledColor = 0xFF808080;

		// the wider of 'w' and 'm' decides how many characters fit in the field
		int maxWidth = charSelector.style.font.getCharWidth('w');
		int lastWidth = charSelector.style.font.getCharWidth('m');
		if (lastWidth > maxWidth) {
			maxWidth = lastWidth;
		}
		maxWidth++;
		// 'w' 7 wide and 'm' 9 wide give maxWidth 10, 206 / 10 = 20, and a limit of 19 characters.
		int charsToFit = 206 / maxWidth;

		charSelector.maxLength = charsToFit - 1;

		setFocus(charSelector);
		offset = 0;
		selected = 0;
		// names must be filled before refreshSlots reads it.
		loadNames();
		refreshSlots();
		// A move of 0 only stores the current text and repaints, so the highlight is drawn before
		// the panels open.
		moveSelection(0);

		createPanels();
		state2 = 3;
		updateState(false);
		openPanels();
	}

	public final void onKey(int key) {
		super.onKey(key);

		// Keys are ignored unless state2 is 0, and onShow starts at state2 3.
		if (state2 != 0) {
			return;
		}

		switch (key) {
		case 1073741824:
			moveSelection(-1);
			break;
		case 536870912:
			moveSelection(1);
			break;
		// Leaves only when charSelector was empty before the delete, so the press stays with the text
		// input.
		case 33554432:
			if (charSelector.lengthBeforeDelete == 0) {
				exitRequested = true;
				hideSoftKeyBar();
				closePanels();
			}
			break;
		// Leaves without calling saveNames, so the edits are dropped.
		case 16777216:
			exitRequested = true;
			hideSoftKeyBar();
			closePanels();
			break;
		case 8388608:
		case 67108864:
			exitRequested = false;
			// Writes the edits back before the panels close.
			saveNames();
			hideSoftKeyBar();
			closePanels();
			break;
		}

	}

	/**
	 * Saves the edited text into the current name before the indexes change; otherwise the edit
	 * would land on, or be lost to, the newly selected name. Moving past the top or bottom slot
	 * scrolls the window instead, and offset stays between 0 and 10 - slotCount, which is 6 with
	 * four slots.
	 */
	private void moveSelection(int moveBy) {
		storeCurrentName();

		if (moveBy == -1) {
			if (selected > 0) {
				selected--;
			} else if (offset > 0) {
				offset--;
			}
		}
		if (moveBy == 1) {
			if (selected < (slotCount - 1)) {
				selected++;
			} else if (offset < (10 - slotCount)) {
				offset++;
			}
		}
		refreshSlots();
		invalidate();
	}

	private void loadNames() {
		// Works on a copy, so quickChats changes only when saveNames runs.
		names = new String[10];
		for (int i = 0; i < 10; i++) {
			names[i] = app.gameData.quickChats[i];
		}
		refreshSlots();

	}

	private void saveNames() {
		storeCurrentName();

		for (int i = 0; i < 10; i++) {
			app.gameData.quickChats[i] = names[i];
		}
		app.saveOptions();
	}

	private void storeCurrentName() {
		names[offset + selected] = charSelector.text;

	}

	/**
	 * Resets every slot to grey, then highlights the selected one, hides its button and loads its
	 * name into the text input.
	 */
	private void refreshSlots() {
		for (int i = 0; i < slotCount; i++) {
			slotButtons[i].visible = true;
			slotButtons[i].setText(names[offset + i]);
			slotLabels[i].style.foregroundColor = 0xFF808080;
			slotLabels[i].style.backgroundColor = 0xFF000000;
		}
		slotLabels[selected].style.foregroundColor = 0xFFFFC221;
		slotLabels[selected].style.backgroundColor = 0xFFFFFFFF;
		slotButtons[selected].visible = false;

		charSelector.visible = true;
		charSelector.setText(slotButtons[selected].text);
		charSelector.setText(slotButtons[selected].getText());
	}

	public final void onStart() {
		GameMain.setSoftKeys(4, 3);
		showSoftKeyBar();
		invalidate();
	}

	public final void leaveScreen() {
		super.leaveScreen();

		StateManager.change(new AvatarScreen());

	}

	public final void paint(Graphics g) {
		super.paint(g);

		if (state2 == 0) {
			// The up arrow shows unless the first name is selected, and the down arrow unless the
			// last, offset 6 with slot 3 for four slots.
			if (offset != 0 || selected != 0) {
				drawArrow(g, 120, 110, 2, -1);
			}
			if (offset != (10 - slotCount)
					|| selected != slotCount - 1) {
				drawArrow(g, 120, 202, 3, -1);
			}
		}
	}
}
