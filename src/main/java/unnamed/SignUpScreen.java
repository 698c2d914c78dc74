/*
 * Runs a sign-up dialog that asks for a username and, when app.carrierSupported is set, a phone
 * number, using one shared text field. onShow builds the labels and field, and showStep
 * reconfigures them for the current step; onKey checks the entry, moves between steps or cancels.
 * submitSignUp sends a create_user request through networkQueue and drops keys until handleEvent
 * sees event 219, posted by onWebData after storing the returned player data, or 220. leaveScreen
 * then chooses the next screen from loggedIn and the carrier name.
 */
package unnamed;

public final class SignUpScreen extends NetworkScreen implements GameStrings, GameConstants {

	public TextLabel titleLabel;
	public TextLabel promptLabel;
	public ChildSprite inputFrame;
	public TextInput inputField;
	/**
	 * Set only by onSignUpSucceeded and cleared by cancelSignUp; leaveScreen branches on it.
	 */
	public boolean loggedIn;
	/**
	 * Keep the last typed values so showStep can put them back in the field when the user moves
	 * between steps.
	 */
	public String username, phone;
	public boolean awaitingReply;
	/**
	 * 0 asks for the username, 1 for the phone; any other value only clears focus.
	 */
	public byte step;
	
	/**
	 * Builds the title, prompt, framed field and input, then starts at step 0 with empty values,
	 * which are set before showStep reads them.
	 */
	public final void onShow()
	{
    	    super.onShow();
        
        	this.step = 0;
        
    	    TextLabel label;
    	    (label = this.titleLabel = new TextLabel(this)).style.font = this.app.fontSets[2];
        label.setBounds(0, 106, 240, 16);
        label.style.textFlags = 16843008;
        label.style.foregroundColor = -15839;
        label.style.transparent = true;
        label.setText( "SIGN-UP" );
        (label = this.promptLabel = new TextLabel(this)).style.font = this.app.fontSets[1];
        label.setBounds(0, 126, 240, 16);
        label.style.textFlags = 65536;
        label.style.foregroundColor = -256;
        label.style.transparent = true;
        ChildSprite sprite;
        (sprite = this.inputFrame = new ChildSprite(this)).style.font = this.app.fontSets[2];
        sprite.setBounds(20, 146, 200, 20);
        sprite.style.foregroundColor = -16777216;
        sprite.style.backgroundColor = -1;
    	    sprite.shapeType = 2;
        TextInput input = new TextInput(this);
        this.inputField = input;
        input.style.font = this.app.fontSets[2];
        input.setBounds(22, 148, 196, 16);
        input.style.foregroundColor = -16777216;
        input.style.selectedColor = -65536;
        input.style.transparent = true;
        input.showHint = true;
        this.createPanels();
        this.setBusy(false);
        super.showDialog();
        this.username = this.phone = "";
        this.showStep();
        // onKey acts only while state2 is 0, so keys are ignored until state2 goes back to 0.
        this.state2 = 3;
        this.updateState(false);
        super.openPanels();
	}

	/**
	 * Step 0 allows 14 characters in mode 1, step 1 allows 10 in mode 2; the earlier value for
	 * that step is restored into the field.
	 */
	private void showStep()
	{
        if ( this.step == 0 )
        {
            this.promptLabel.setText("Username (5-14 char.)");
            this.inputField.setText(this.username);
            this.inputField.maxLength = 14;
            this.inputField.mode = 1;
            this.setFocus(this.inputField);
        } 
        else
        if ( this.step == 1 )
        {
            this.promptLabel.setText("Phone Number (10 digits)");
            this.inputField.setText(this.phone);
            this.inputField.maxLength = 10;
            this.inputField.mode = 2;
            this.setFocus(this.inputField);
        } 
        else
        {
            this.setFocus((ChildSprite)null);
            return;
        }
	}

	public final void onKey(int n)
	{
        // While awaitingReply is set, every key is dropped.
        if (this.awaitingReply)
            return;
        super.onKey(n);
        if (this.state2 != 0)
            return;
        // With soft keys enabled, three of the keys restart at the username step and clear the
        // busy state, and 16777216 is swallowed.
        if (this.softKeysEnabled)
            switch (n) {
            default:
                break;
            case 67108864:
            case 33554432:
            case 8388608:
                this.step = 0;
                this.showStep();
                this.setFocus(this.inputField);
                this.setBusy(false);
                return;
            case 16777216:
                return;
            }
        switch (n) {
        default:
            return;
        // In step 0, a length outside 5 to 14 shows an error and leaves focus cleared; otherwise
        // the entry is submitted or step 1 begins.
        case 67108864:
        case 8388608: {
            if (this.step == 0) {
                this.username = this.inputField.text;
                if ((n = this.inputField.getTextLength()) < 5 || n > 14) {
                    this.errorMessage = "";
                    this.showMessage("The username must be 5-14 characters.");
                    this.setFocus((ChildSprite)null);
                    this.setBusyWithCommand(true, 4, -1);
                    return;
                }
                // Other carriers submit the username alone. After that, step is still 0, so
                // the step 1 block below is skipped.
                if (!this.app.carrierSupported) {
                    this.submitSignUp();
                } else {
                    this.step = 1;
                    this.showStep();
                    return;
                }
            }
            // The phone entry is accepted only at exactly 10 characters.
            if (this.step == 1) {
                n = this.inputField.getTextLength();
                this.phone = this.inputField.text;
                if (n == 10) {
                    this.submitSignUp();
                    return;
                }
                this.errorMessage = "";
                this.showMessage("The phone number must be 10 digits.");
                this.setFocus((ChildSprite)null);
                this.setBusyWithCommand(true, 4, -1);
                return;
            }
        }
            return;
        case 33554432:
            // Ignored unless the field was empty before the delete.
            if (this.inputField.lengthBeforeDelete != 0)
                return;
            // In step 1, deleting from an empty field returns to the username step; in step 0 it
            // falls through to the cancel handling.
            if (this.step == 1) {
                this.step = 0;
                this.showStep();
                return;
            }
        // fall through
        case 16777216:
            // In step 1 this goes back to the username. In step 0 it leaves sign-up through
            // cancelSignUp.
            if (this.step == 1) {
                this.step = 0;
                this.showStep();
                return;
            }
            this.cancelSignUp();
        }
	}

	public final void onStart()
	{
        GameMain.setSoftKeys(4, 3);
        super.showSoftKeyBar();
        this.invalidate();
	}

	/**
	 * A completed sign-up leads to AvatarScreen with avatarRequested cleared; otherwise
	 * SoundSetupScreen from its first step, unless carrierName equals the one name checked, which
	 * leads to WelcomeScreen.
	 */
	public final void leaveScreen()
	{
		super.leaveScreen();
    	if ( this.loggedIn )
        {
            this.app.avatarRequested = false;
            StateManager.change( new AvatarScreen() );
        }
        else if ( !this.app.carrierName.equals("spri") )
        {
            this.app.soundSetupStep = 0;
            StateManager.change( new SoundSetupScreen() );
        }
        else StateManager.change( new WelcomeScreen() );
	}

	/**
	 * Builds the request from gameServerUrl, appKey, the create_user path, the session id and the
	 * typed username, each appended as it stands.
	 */
	private void submitSignUp()
	{
        String address;
		address = app.gameServerUrl;
		address = address + app.appKey;
		address += "/create_user/";
		address += "?sessionid=";
		address += app.sessionId;
		address += "&username=";
		address += username;
		// The phone is added only for cing and spri, matching the flow where only they reach step
		// 1.
		if ( app.carrierSupported ) address += "&phone=" + phone;
		// Placeholder name, replaced by onWebData when the reply arrives.
		app.gameData.playerName = "User";
		// The reply reaches onWebData, which posts 219 for a successful sign-up; keys are dropped
		// until 219 or 220 arrives.
		this.networkQueue.query( address, this );
		// The field is disabled, the soft keys are hidden and loading starts until handleEvent
		// gets 219 or 220.
		this.inputField.disabled = this.awaitingReply = true;
		GameMain.setSoftKeys( -1, -1 );
		super.showSoftKeyBar();
		this.startLoading();
	}

	/**
	 * Marks the player as signed up and saves options before closing, so leaveScreen goes to
	 * AvatarScreen.
	 */
	private void onSignUpSucceeded()
	{
        inputField.cancelTimer();
        this.loggedIn = true;
        this.app.saveOptions();
		this.hideSoftKeyBar();
        this.hideDialog();
        this.closePanels();
	}

	/**
	 * Closes the same way as a success but with loggedIn false, so leaveScreen takes the other
	 * branches.
	 */
	private void cancelSignUp()
	{
        this.stopLoading();
        this.inputField.cancelTimer();
        this.loggedIn = false;
        this.hideSoftKeyBar();
        this.hideDialog();
        this.closePanels();
	}

	/**
	 * 219 completes sign-up and 220 reports an error. Both clear awaitingReply and re-enable the field
	 * first.
	 */
	public final void handleEvent(int n, int n2, int n3)
	{
        super.handleEvent(n, n2, n3);
        switch (n) {
        case 219:
            GameMain.setSoftKeys(4, 3);
            super.showSoftKeyBar();
            // n is reused as 0, so this clears both flags.
            n = 0;
            this.inputField.disabled = this.awaitingReply = n != 0;
            this.stopLoading();
            this.onSignUpSucceeded();
            return;
        case 220:
            GameMain.setSoftKeys(4, 3);
            super.showSoftKeyBar();
            n = 0;
            this.inputField.disabled = this.awaitingReply = n != 0;
            this.stopLoading();
            // A message beginning with java. is shown as a generic connection error instead.
            if (this.errorMessage.startsWith("java.")) {
                this.errorMessage = "Server Connection Error.";
            }
            this.showMessage(this.errorMessage);
            this.setFocus((ChildSprite)null);
            this.setBusyWithCommand(true, 4, -1);
            break;
        }
	}

	/**
	 * Tag 3 gives playerName and tag 7 tableName, both defaulting to a single space; tag 3 inside
	 * tag 128 gives onlineBank, which keeps its old value when absent.
	 */
	public final void onWebData(Request request, TlvNode root) throws Exception
	{
        TlvNode n;
        this.app.gameData.playerName = " ";
        if ((n = root.getChildByTag(3)) != null) {
            this.app.gameData.playerName = n.value;
        }
        // The tourney copy of the name is passed through GameMain.stripParenthesis.
        this.app.gameData.tourney.playerName = GameMain.stripParenthesis(this.app.gameData.playerName);
        this.app.gameData.tableName = " ";
        if ((n = root.getChildByTag(7)) != null) {
            this.app.gameData.tableName = n.value;
        }
        if ((n = root.getChildByTag(128)) != null && (n = n.getChildByTag(3)) != null) {
            this.app.gameData.onlineBank = n.getIntValue();
        }
        // The screen updates later in handleEvent(219), which re-enables input before
        // onSignUpSucceeded runs.
        EventQueue.post(219, 0, 0);
	}
}
