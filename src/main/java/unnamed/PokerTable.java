/*
 * Runs one hold'em table screen on top of a shared GameState, which the offline SeatTable engine
 * and the server's packets both fill in. onShow seats the players and builds the menu, dialog and
 * bubbles. startIntro and updateTransition then open a curtain, and its end calls openTable.
 * onCommand is the update step, also run after each packet: it drives updateOffline or
 * updateOnline, while handlePacket decodes server messages into the same state. syncTable turns
 * state changes into cached money strings and action labels. The deal animations set the reveal
 * flags that the paint methods read, and onKey passes keys through modal layers before betting
 * keys reach sendAction.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One poker table screen. With online set, the state comes from the server through handlePacket
 * and every action leaves as a packet. Otherwise SeatTable plays the hand locally and
 * updateOffline makes the bots act. gameType 1 is heads-up and 2 is a tournament; any other value
 * is the six-seat game with random bots.
 */
public final class PokerTable extends GraphicsScreen implements ChipTable, GameConstants, GameStrings, Filter
{

    /**
     * Only copies the entry's settings and sizes the per-seat arrays: six seats, five board cards
     * and two hole cards per seat. Everything that needs the game object, such as the fonts,
     * GameState and menus, is set up later in onShow.
     */
    public PokerTable( ScoreEntry entry )
    {
        this.online = entry.online;
        this.gameType = entry.gameType;
        this.levelIndex = entry.level;
        this.variantIndex = entry.sizeIndex;
        this.playerName = entry.playerName;
        this.avatarCode = entry.avatarIndex;

        this.seatAvatars = new byte[6];
        this.avatarImages = new SpriteSheet[6];
        this.avatarLoaded = new boolean[6];
        this.avatarUserIds = new int[6];
        this.revealedCommunity = new boolean[5];
        this.revealedHole = new boolean[6][2];

        // Every seat starts on avatar frame 6, the same frame drawAvatar shows while a downloaded
        // photo is still missing.
        for ( int seat = 0; seat < 6; seat++ )
        {
            this.seatAvatars[seat] = 6;
        }

        this.resultLines = new String[5];
        this.prizeAmount = 0;
        // The prev arrays remember the last amount that was formatted for each pot or seat, so
        // syncTable calls formatMoney only when a number changes. They start at 0, so an amount of
        // 0 is not formatted on the first sync.
        this.prevPots = new int[5];
        this.prevStacks = new int[6];
        this.prevBets = new int[6];
        this.prevWinnings = new int[6];
        // drawTurnOptions compares this with the player's current options to decide whether
        // turnInfoText has to be rebuilt.
        this.lastOptions = new byte[3];
        // Milliseconds left to show each seat's last action label. syncTable sets 3000, and
        // onCommand takes off 50 per processed call in ring games.
        this.actionTimers = new short[6];
        this.actionLabels = new String[6];
        this.actionAmounts = new String[6];
        this.actionShown = new boolean[6];

        this.clearActions();
    }

    /**
     * Resets every seat's action label, so nothing is drawn until syncTable sees a new lastAction.
     * It runs at construction, when an offline hand reaches round 12, and on each new online hand.
     */
    private void clearActions()
    {
        for ( int seat = 0; seat < 6; seat++ )
        {
            this.actionTimers[seat] = 0;
            this.actionLabels[seat] = "";
            this.actionAmounts[seat] = "";
            this.actionShown[seat] = false;
        }
    }

    /**
     * Builds the table each time the screen is shown. It resets the shared state and, offline,
     * seats the players, then builds the pause menu, dialog and speech bubbles, and starts the
     * curtain intro. onCommand, onKey and paint all read the game, table and menu objects made
     * here, so this must run first.
     */
    public final void onShow()
    {
        super.onShow();

        // game and table are shared objects from GameMain. The reset below therefore clears
        // whatever a previous table left in the GameState.
        this.game = GameMain.instance2;
        this.game.activeTable = this;
        GameMain.stopSounds();
        this.children.active = null;
        this.setBounds( 0, 0, GameCanvasBase.getScreenWidth(), GameCanvasBase.getScreenHeight() );

        this.font = this.game.fontSets[1];
        this.smallFont = this.game.fontSets[1];
        this.playerNames = new String[6];
        // -1 means no PokerBrat is seated. seatBot gives a brat chance only while it is -1, and
        // chooseBratRemark returns at once while it is -1.
        this.bratSeat = -1;
        this.bratRemark = -1;
        this.table = this.game.tableState;
        this.leaving = false;
        this.table.reset();

        // Online, the seat index still holds its field value here (0 at first). readJoinReply
        // later stores the seat the server assigns and repeats this avatar setup for it.
        if ( this.online )
        {
            this.seatAvatars[this.seatIndex] = this.avatarCode;
            this.loadOwnAvatar();
        }
        else
        {
            this.seats = this.game.seatTable;
            this.seats.reset();
            this.seatIndex = 0;
            this.playerNames[this.seatIndex] = GameMain.truncateText( this.playerName, 60, this.font, 524288 );
            this.seatAvatars[this.seatIndex] = this.avatarCode;
            this.loadOwnAvatar();

            // Tournament mode
            if ( this.gameType == 2 )
            {
                // The local player sits at seat 0 with 500 chips, the same starting stack every
                // tournament entry gets below.
                this.seats.startTourney();
                this.seats.slots[this.seatIndex].sit( this.playerName, (byte) 0, 500 );

                // Resuming reads the saved record through RecordStoreUtil. maxPlayers is then
                // taken from tourney.count, so the load has to leave tourney set, which readState
                // does. The flag is cleared so that the next tournament table starts fresh.
                if ( this.game.resumeTourney )
                {
                    RecordStoreUtil.load( "PHTH2Tourney", this.game );
                    this.game.resumeTourney = false;
                    this.maxPlayers = this.tourney.count;
                }
                else
                {
                    // A new field takes its size from TOURNEY_SIZES by variant. Entry 0 is the
                    // local player; it is filled after the loop, so the duplicate check below
                    // skips it.
                    this.maxPlayers = GameConstants.TOURNEY_SIZES[this.variantIndex];
                    this.tourney = new SlotTable( this.maxPlayers, (byte) 6, (short) 0, (byte) 0 );

                    // Bots fill entries 1 to maxPlayers-1. A candidate name is only compared with
                    // entries already filled, from 1 up to the current one.
                    short entryIndex = 1;
                    while ( entryIndex < this.maxPlayers )
                    {
                        // Draw random names until one is not yet in the field.
                        while ( true )
                        {
                            boolean duplicate = false;
                            String candidateName = randomPlayerName();
                            for ( short other = 1; other < entryIndex; other++ )
                            {
                                if ( candidateName.equals( this.tourney.getName( other ) ) )
                                {
                                    duplicate = true;
                                    break;
                                }
                            }
                            if ( !duplicate )
                            {
                                byte avatar = (byte) Deck.randomInt( 6 );
                                // At level 5 the first bot entry is always the PokerBrat with
                                // avatar 7, whatever name was drawn for it.
                                if ( entryIndex == 1 && this.levelIndex == 5 )
                                {
                                    candidateName = "PokerBrat";
                                    avatar = 7;
                                }
                                this.tourney.setEntry( entryIndex, candidateName, 500, avatar );
                                entryIndex++;
                                break;
                            }
                        }
                    }

                    // The tournament starts at the first blind level, index 0 of the blind tables.
                    this.tourney.bigBlind = ChipTable.BIG_BLINDS[0];
                    this.tourney.smallBlind = ChipTable.SMALL_BLINDS[0];
                    this.tourney.setEntry( (short) 0, this.playerName, 500, this.avatarCode );
                }

                // prevSlotIds remembers which tournament entry sat at each seat last time. Setting
                // seats 1 to 5 to -1 makes syncSeatsFromTourney seat whoever the tournament now
                // places there. Seat 0 already holds entry 0, the local player.
                this.prevSlotIds = new short[6];
                this.prevSlotIds[0] = 0;
                for ( short seat = 1; seat < 6; seat++ )
                {
                    this.prevSlotIds[seat] = -1;
                }

                this.syncSeatsFromTourney();
                // The result of saveTourney is kept in tourneySaved, which updateOffline clears
                // once the tournament ends.
                this.game.tourneySaved = this.game.saveTourney();
            }
            else
            {
                // Ring and heads-up games take both blinds from the level's BET_RANGES row and the
                // stake from BUY_INS for that level.
                this.seats.setBlinds( GameConstants.BET_RANGES[this.levelIndex][0],
                        GameConstants.BET_RANGES[this.levelIndex][1] );
                int buyIn = GameConstants.BUY_INS[this.levelIndex];
                this.seats.slots[this.seatIndex].sit( this.playerName, (byte) 0, buyIn );

                // Heads-up: a single opponent in seat 1.
                if ( this.gameType == 1 )
                {
                    // seatBot picks the opponent's avatar, and this has to happen before the
                    // heads-up portrait is loaded as sprite 43 plus that avatar. Seats 2 to 5 are
                    // then emptied, so only seats 0 and 1 play.
                    this.seatBot( (byte) 1, buyIn );
                    this.game.headsUpAvatar = null;
                    this.game.headsUpAvatar = this.game.loadSprite( 43 + this.seatAvatars[1] );
                    this.game.headsUpAvatar.setFrameCount( 1 );
                    for ( short seat = 2; seat < 6; seat++ )
                    {
                        this.seats.slots[seat].occupied = false;
                    }
                }
                else
                {
                    for ( short seat = 1; seat <= 5; seat++ )
                    {
                        // A seat stays empty when Deck.randomInt(5) returns 0.
                        if ( Deck.randomInt( 5 ) != 0 )
                        {
                            this.seatBot( (byte) seat, buyIn );
                        }
                        else
                        {
                            this.seats.slots[seat].occupied = false;
                        }
                    }
                }
            }

            this.game.saveTourney();
            // Copies the seat table into the shared GameState, then lets syncTable build names,
            // stacks and pot texts so that the first paint has them.
            this.seats.writeTo( this.table );
            this.syncTable( this.table );
        }

        // Item ids 0 to 4 are what onKey tests with getSelectedId: 2 sound, 3 vibration, 4 ignore
        // chat. The pushed labels pair with the item value that onKey copies into gameData.
        this.gameMenu = new ListScreen( this, false );
        this.gameMenu.addItem( "Continue", 0 );
        this.gameMenu.addItem( "Main Menu", 1 );
        // The sound item is left out when the carrier name is spri. Every sound call in this class
        // is guarded by the same test.
        if ( !this.game.carrierName.equals( "spri" ) )
        {
            this.optionItem = this.gameMenu.addItem( "Sound OFF", 2 );
            this.optionItem.push( "Sound ON" );
            this.optionItem.push( "Sound IN-GAME" );
        }
        this.optionItem = this.gameMenu.addItem( "Vibration OFF", 3 );
        this.optionItem.push( "Vibration ON" );
        if ( this.online )
        {
            this.optionItem = this.gameMenu.addItem( "Ignore Chat OFF", 4 );
            this.optionItem.push( "Ignore Chat ON" );
        }

        this.menuOpen = false;

        if ( !this.game.carrierName.equals( "spri" ) )
        {
            this.gameMenu.findItemById( 2 ).value = this.game.gameData.soundMode;
        }
        if ( this.online )
        {
            this.gameMenu.findItemById( 4 ).value = this.game.gameData.ignoreChat;
        }

        // Without vibration support the option is forced off and disabled before its value is
        // shown.
        if ( !this.game.vibrationAvailable )
        {
            this.game.gameData.vibration = 0;
            this.gameMenu.findItemById( 3 ).enabled = false;
        }
        this.gameMenu.findItemById( 3 ).value = this.game.gameData.vibration;

        this.messageBox = new DialogPanel( this, false );

        // There is one bubble per screen slot, not per seat: showBubble maps a seat through
        // seatSlot before choosing a bubble.
        this.seatBubbles = new SpeechBubble[6];
        for ( int i = 0; i < 6; i++ )
        {
            this.seatBubbles[i] = new SpeechBubble( this, this.game.fontSets[0], false );
            this.seatBubbles[i].animated = false;

            // Heads-up uses its own bubble layout from the hu tables. Ring games use a fixed 120
            // by 30 box for each slot.
            if ( this.gameType == 1 )
            {
                this.seatBubbles[i].positionAt( new Rect( Assets.huBubbleX[i], Assets.huBubbleY[i], Assets.huBubbleW[i],
                        Assets.huBubbleH[i] ), this.game.bubbleTailSprite, Assets.huBubbleTail[i] );
            }
            else
            {
                this.seatBubbles[i].positionAt( new Rect( Assets.bubbleX[i], Assets.bubbleY[i], 120, 30 ),
                        this.game.bubbleTailSprite, Assets.bubbleTail[i] );
            }
        }

        this.startIntro();
    }

    /**
     * Builds the raise amount field and the chat line. openTable calls it once the curtain is
     * open, so both are null before that. This is why onCommand and drawChatForm test them for
     * null.
     */
    private void createInputs()
    {
        this.raiseForm = new TextInput( this );
        this.raiseX = 191;
        this.raiseY = 277;
        this.raiseW = 41;
        this.raiseH = 10;
        this.raiseForm.setBounds( this.raiseX, this.raiseY, this.raiseW, this.raiseH );
        this.raiseForm.style.foregroundColor = -16777216;
        this.raiseForm.style.selectedColor = -16777216;
        this.raiseForm.style.textFlags &= ~0x10000;
        this.raiseForm.style.font = this.font;
        // Seven characters keep any all-digit amount at 9,999,999 or less, so Integer.parseInt of
        // the field text stays inside int range.
        this.raiseForm.maxLength = 7;
        this.raiseForm.mode = 2;
        this.raiseForm.showCursor = true;
        this.raiseOpen = false;

        this.chatForm = new TextInput( this );
        this.chatX = 2;
        this.chatY = 308;
        this.chatW = 227;
        this.chatH = 10;
        this.chatForm.setBounds( this.chatX, this.chatY, this.chatW, this.chatH );
        this.chatForm.style.foregroundColor = -1;
        this.chatForm.style.selectedColor = -65434;
        this.chatForm.style.textFlags = 0;
        this.chatForm.style.font = this.font;

        char[] widest = new char[1];
        widest[0] = 'w';
        this.chatForm.maxLength = this.chatW / this.style.font.charsWidthWithFlags( widest, this.style.textFlags ) - 2;
        this.chatForm.maxLength = 21;
        this.chatForm.mode = 4;
        this.chatForm.showCursor = true;
        this.chatForm.showSuffixBox = true;
        this.chatForm.setHintVisible( true );
        this.chatForm.hintBox.backgroundColor = -3355648;
        this.chatForm.hintBox.foregroundColor = -16711681;
        this.chatForm.hintBox.highlightColor = -65281;
        this.chatForm.hintBox.selectedColor = -16777216;
        this.chatForm.hintBox.disabledColor = -8355712;
        this.chatForm.hintBox.textFlags = 2;

        this.chatActive = false;
    }

    /**
     * Starts the opening curtain and clears AppState.leavingTable. A second call while a
     * transition is running only clears that flag.
     */
    private void startIntro()
    {
        AppState.leavingTable = false;
        if ( this.transitioning )
        {
            return;
        }
        // Phase 3 is applied once so the curtain starts fully closed. Phase 5 then opens it after
        // the four held frames set in holdFrames.
        this.phase = 3;
        this.updateTransition();
        this.transitioning = true;
        this.phaseStep = 7;
        this.holdFrames = 4;
        this.phase = 5;
        // Timed updates use 50, the same 50 that the tick arithmetic in this class uses: timers
        // drop by 50, and seconds are scaled by 1000 / 50.
        GameMain.setTimed( true, 50 );
        this.invalidated = false;
        this.invalidate();
    }

    /**
     * Runs when the curtain has opened, called from updateTransition. It creates the input fields,
     * switches the soft keys to the red icon set used at the table, and online restarts the UDP
     * connection and connects to host:port. The join request is not sent here: handleEvent sends
     * it when event 17 arrives with param 1.
     */
    private void openTable()
    {
        this.transitioning = false;
        GameMain.setTimed( true, 50 );
        this.createInputs();
        GameMain.hideSplash();
        SoftKeyBar.setSlotImage( 4, this.game.redCheckIcon );
        SoftKeyBar.setSlotImage( 3, this.game.redBackIcon );
        SoftKeyBar.setSlotImage( 0, this.game.redCheckIcon );
        SoftKeyBar.setSlotImage( 1, this.game.redCrossIcon );
        GameMain.setSoftKeys( 4, 3 );
        GameMain.flushInput();
        this.invalidated = false;
        this.invalidate();

        if ( this.online )
        {
            GameMain.prepareNetwork();
            this.joined = false;
            // Any previous shared connection instance is shut down first. A failure shows its
            // message and marks the table disconnected, but the connect below is still tried.
            try
            {
                UdpConnection.shutdownInstance();
            }
            catch ( Exception e )
            {
                this.messageBox.setText( e.getMessage() );
                this.messageShown = true;
                GameMain.setSoftKeys( 0, -1 );
                this.disconnected = true;
            }
            if ( this.connection == null )
            {
                this.connection = new UdpConnection( Display.getDisplay( GameCanvasBase.midlet ) );
            }

            String host = this.game.serverHost;
            // The proxy host replaces the server host, and the port is serverPort in both cases,
            // giving an address such as host:port.
            if ( this.game.useProxy )
            {
                host = this.game.proxyHost;
            }
            String hostPrefix = new StringBuffer().append( host ).append( ":" ).toString();
            String address = new StringBuffer().append( hostPrefix ).append( this.game.serverPort ).toString();
            try
            {
                this.connection.connect( address, false );
                return;
            }
            catch ( Exception e )
            {
                this.messageBox.setText( e.getMessage() );
                this.messageShown = true;
                GameMain.setSoftKeys( 0, -1 );
                this.disconnected = true;
                return;
            }
        }
    }

    /**
     * Starts the closing curtain, and closeTable runs once it completes. quitting stops
     * paintHeadsUp and paintRing from drawing the table and takes the close out of onCommand's
     * message pacing. Online, the leave packet -2 goes out only when leaving was set, either by a
     * confirmed Main Menu choice or by declining the kick warning.
     */
    private void leaveTable()
    {
        AppState.leavingTable = true;
        this.quitting = true;
        if ( this.transitioning )
        {
            return;
        }
        if ( this.online && this.leaving )
        {
            this.sendAction( -2, 0 );
        }
        // Applying phase 4 once puts the bars at the open frame 0. Phase 2 then counts phaseStep
        // up from 0, and at 7 updateTransition calls closeTable.
        this.phase = 4;
        this.updateTransition();
        this.phaseStep = 0;
        this.holdFrames = 0;
        this.phase = 2;
        this.transitioning = true;
        GameMain.setTimed( true, 50 );
        this.invalidated = false;
        this.invalidate();
    }

    /**
     * Finishes leaving after the curtain closes. It credits the chips, closes the connection
     * online, stops timed updates, saves the options with tableChips cleared, restores the normal
     * soft key icons and switches to the main menu.
     */
    private void closeTable()
    {
        // The player leaves with stack plus pending winnings. Online this goes to onlineBank, and
        // for offline ring and heads-up games to the bank. Tournament chips are not credited,
        // because the prize is paid when the tournament ends.
        int amount = this.table.players[this.seatIndex].chips + this.table.players[this.seatIndex].winnings;
        if ( this.online )
        {
            this.game.gameData.onlineBank += amount;
            try
            {
                this.connection.close( true, false, true );
            }
            catch ( Exception e )
            {
                this.messageBox.setText( e.getMessage() );
                this.messageShown = true;
                GameMain.setSoftKeys( 0, -1 );
                this.disconnected = true;
            }
        }
        else if ( this.gameType != 2 )
        {
            this.game.gameData.bank += amount;
        }

        GameMain.setTimed( false, 0 );
        // tableChips holds the offline stack, saved after each hand, and is cleared here once the
        // chips have gone to the bank.
        this.game.gameData.tableChips = 0;
        this.game.saveOptions();
        GameMain.hideSplash();
        SoftKeyBar.setSlotImage( 4, this.game.checkIcon );
        SoftKeyBar.setSlotImage( 3, this.game.backIcon );
        SoftKeyBar.setSlotImage( 0, this.game.checkIcon );
        SoftKeyBar.setSlotImage( 1, this.game.crossIcon );
        this.game.activeTable = null;
        StateManager.change( new MainMenuScreen() );
    }

    /**
     * Moves the curtain one step and maps the phase to a frame from 0 to 7 that indexes
     * Assets.topPanelY and bottomPanelY. Phases 0, 3 and 4 are fixed at frames 3, 7 and 0. Phases
     * 1 and 5 count down and phase 2 counts up. Example: after startIntro, phaseStep goes 7, 6 and
     * so on to 0; at 0 the phase becomes 4 and openTable runs. Closing goes 0 up to 7, then phase
     * 3 and closeTable.
     */
    private void updateTransition()
    {
        byte frame = 0;
        if ( this.phase == 0 )
        {
            frame = 3;
        }
        else if ( this.phase == 3 )
        {
            frame = 7;
        }
        else if ( this.phase == 4 )
        {
            frame = 0;
        }
        else if ( this.phase == 1 )
        {
            this.phaseStep--;
            frame = this.phaseStep;
            if ( this.phaseStep == 3 )
            {
                this.phase = 0;
                this.openTable();
            }
        }
        else if ( this.phase == 2 )
        {
            this.phaseStep++;
            frame = this.phaseStep;
            if ( this.phaseStep == 7 )
            {
                this.phase = 3;
                this.closeTable();
            }
        }
        else if ( this.phase == 5 )
        {
            this.phaseStep--;
            frame = this.phaseStep;
            if ( this.phaseStep == 0 )
            {
                this.phase = 4;
                this.openTable();
            }
        }
        this.topBarHeight = Assets.topPanelY[frame];
        this.bottomBarY = Assets.bottomPanelY[frame];
    }

    /**
     * Seats a bot with the given stake. While no PokerBrat is seated, levels 5 and 4 give
     * bratChance 20 and 5. A draw of Deck.randomInt(100) below that chance seats the PokerBrat
     * with avatar 7 and records bratSeat. Any other draw picks random nicknames until one matches
     * no other occupied seat, and a random avatar from Deck.randomInt(6). Example: at level 4 a
     * draw of 3 seats the brat, and a draw of 5 or more seats a normal bot.
     */
    private void seatBot( byte seat, int stake )
    {
        int bratChance = 0;
        if ( this.bratSeat == -1 )
        {
            if ( this.levelIndex == 5 )
            {
                bratChance = 20;
            }
            else if ( this.levelIndex == 4 )
            {
                bratChance = 5;
            }
        }

        String randomName;
        if ( (byte) Deck.randomInt( 100 ) >= bratChance )
        {
            // Draw random names until one differs from every other occupied seat.
            while ( true )
            {
                boolean collision = false;
                randomName = randomPlayerName();
                for ( byte other = 1; other < 6; other++ )
                {
                    if ( other != seat && this.seats.slots[other].occupied
                            && randomName.equals( this.seats.slots[other].name ) )
                    {
                        collision = true;
                        break;
                    }
                }
                if ( !collision )
                {
                    this.seatAvatars[seat] = (byte) Deck.randomInt( 6 );
                    break;
                }
            }
        }
        else
        {
            this.bratSeat = seat;
            randomName = "PokerBrat";
            this.seatAvatars[seat] = 7;
        }

        // The 2 passed to sit is the kind updateOffline checks when deciding whether a seat acts
        // by itself. The local player sits with 0.
        this.seats.slots[seat].sit( randomName, (byte) 2, stake );
        this.playerNames[seat] = GameMain.truncateText( randomName, 60, this.font, 524288 );
    }

    /**
     * The update step; handlePacket also calls it after each packet. It reopens the key gate,
     * handles the offline idle stop and the paced message screen, and then runs the rest only on
     * every second call. That part counts the notice and kick-warning timers. Without a menu or
     * leave confirmation it then steps the game, bubbles and input fields; with one up it only
     * alternates the blink flags. It always ends with invalidate.
     */
    public final void onCommand( int command )
    {
        // nextKeyAtMs blocks a further betting key for 250 ms after one is accepted. -1 means the
        // gate is open.
        if ( this.nextKeyAtMs != -1L && System.currentTimeMillis() - this.nextKeyAtMs >= 250L )
        {
            this.nextKeyAtMs = -1L;
        }

        // A redraw request from the game wakes the screen from idle and sets forceRedraw. The next
        // paint then draws the table even behind a menu or an old message.
        if ( this.game.redrawRequested )
        {
            this.game.redrawRequested = false;
            this.inputIdle = false;
            this.lastActionMs = System.currentTimeMillis();
            this.forceRedraw = true;
        }

        // While idle, which only happens offline, nothing is updated except a running curtain.
        if ( this.inputIdle && !this.transitioning )
        {
            return;
        }

        // Offline play stops repainting after 30 seconds without input.
        if ( this.lastActionMs != 0L && System.currentTimeMillis() - this.lastActionMs >= 30000L )
        {
            if ( !this.online )
            {
                this.invalidate();
                this.inputIdle = true;
            }
        }

        // With a message up, only one call in 17 gets past this point. redrawWait counts calls 0
        // to 15 and returns, and at 16 it resets and lets the call through. Quitting skips the
        // pacing so the closing curtain runs at full rate.
        if ( this.messageShown && !this.quitting )
        {
            if ( this.redrawWait < 16 )
            {
                this.redrawWait++;
                return;
            }
            this.redrawWait = 0;
        }

        // skipFrame alternates, so everything below runs on every second call and the calls in
        // between only repaint. Every countdown below therefore moves once per two calls.
        if ( this.skipFrame )
        {
            this.skipFrame = false;
            this.invalidate();
            return;
        }
        this.skipFrame = true;

        // A positive notice countdown, seconds times 20 from readNotice, hides the notice by
        // itself when it reaches 0.
        if ( this.noticeShown && this.noticeCountdown > 0 )
        {
            this.noticeCountdown--;
            if ( this.noticeCountdown <= 0 )
            {
                this.noticeShown = false;
            }
        }

        // When the kick-warning countdown runs out without a reply, the inactivity message is
        // shown and the table is marked disconnected. leaving is cleared, so the later leaveTable
        // call does not send the leave packet.
        if ( this.warnCountdown > 0 )
        {
            this.warnCountdown--;
            if ( this.warnCountdown <= 0 )
            {
                this.kickWarning = false;
                this.leaving = false;
                this.messageBox.setText( "You have been disconnected due to lack of activity." );
                this.messageShown = true;
                this.messageFresh = true;
                GameMain.setSoftKeys( 4, -1 );
                this.disconnected = true;
            }
        }

        // Outside the menu and the leave confirmation the blink flags stay cleared. With either
        // one up they alternate between A and B on each processed call.
        if ( !this.menuOpen && !this.confirmLeave )
        {
            this.blinkA = false;
            this.blinkB = false;

            if ( !this.transitioning )
            {
                if ( !this.online )
                {
                    // If the game is hidden, an offline table opens the pause menu instead of
                    // playing on.
                    if ( !this.game.hidden )
                    {
                        this.updateOffline();
                    }
                    else
                    {
                        this.menuOpen = true;
                    }
                }
                else
                {
                    this.updateOnline();
                }
            }

            this.updateBubbles();

            if ( this.raiseForm != null && this.raiseOpen )
            {
                this.raiseForm.update();
            }

            // The chat field is updated on every eighth processed call.
            if ( this.chatForm != null && this.chatActive )
            {
                this.chatTicks--;
                if ( this.chatTicks <= 0 )
                {
                    this.chatForm.update();
                    this.chatTicks = 8;
                }
            }

            // Ring games fade action labels by 50 ms per processed call. Heads-up shows actions as
            // speech bubbles instead, so these timers are not run there.
            if ( this.gameType != 1 )
            {
                for ( byte seat = 0; seat < 6; seat++ )
                {
                    if ( this.actionTimers[seat] > 0 )
                    {
                        this.actionTimers[seat] -= 50;
                    }
                }
            }
        }
        else if ( !this.blinkA )
        {
            this.blinkA = true;
            this.blinkB = false;
        }
        else if ( !this.blinkB )
        {
            this.blinkA = false;
            this.blinkB = true;
        }

        this.invalidate();
    }

    /**
     * Sends one player action. Online, each case resets the shared byteBuffer, writes the action
     * code as the first byte with any payload, and sends it. Before joining, only the join request
     * -10 goes out. Offline only action 1 does something: it passes the chosen amount to
     * SeatTable.act. Exceptions while writing are swallowed.
     */
    private void sendAction( int action, int actionBit )
    {
        if ( this.online )
        {
            if ( !this.joined && action != -10 )
            {
                return;
            }
            switch ( action )
            {
                case -10:
                    // Join request
                    try
                    {
                        this.game.byteBuffer.reset();
                        this.game.dataWriter.writeByte( -10 );
                        this.game.dataWriter.writeShort( this.game.gameId );
                        // Built-in avatars below 50 are sent as their number. Otherwise the
                        // account's user id is sent in their place, which matches readPlayers
                        // reading values of 50 or more as user ids.
                        if ( this.avatarCode < 50 )
                        {
                            this.game.dataWriter.writeInt( this.avatarCode );
                        }
                        else
                        {
                            this.game.dataWriter.writeInt( this.game.gameData.userId );
                        }
                        this.game.dataWriter.writeUTF( this.game.sessionId );
                        this.game.dataWriter.flush();
                        byte[] out = this.game.byteBuffer.toByteArray();
                        this.connection.sendGameMessage( out, false );
                        return;
                    }
                    catch ( Exception e )
                    {
                        return;
                    }

                case -8:
                    // Chat line
                    if ( this.joined )
                    {
                        String typed = this.chatForm.text;
                        try
                        {
                            this.game.byteBuffer.reset();
                            this.game.dataWriter.writeByte( -8 );
                            this.game.dataWriter.writeUTF( typed );
                            this.game.dataWriter.flush();
                            byte[] out = this.game.byteBuffer.toByteArray();
                            this.connection.sendGameMessage( out, false );
                            return;
                        }
                        catch ( Exception e )
                        {
                        }
                    }
                    break;

                case -2:
                    // Leave the table
                    try
                    {
                        this.game.byteBuffer.reset();
                        this.game.dataWriter.writeByte( -2 );
                        this.game.dataWriter.flush();
                        byte[] out = this.game.byteBuffer.toByteArray();
                        this.connection.sendGameMessage( out, false );
                        return;
                    }
                    catch ( Exception e )
                    {
                        return;
                    }

                // Amounts follow the action bit. Going by the option labels in drawTurnOptions,
                // bit 1 is FOLD and sends -1, bit 4 is CHECK and sends 0, and bit 8 is CALL and
                // sends currentBet minus the player's own bet. Bits 16 and 32 (BET, RAISE) send
                // raiseAmount, and bit 64 (ALL-IN) sends the whole stack. Example: currentBet 200
                // with an own bet of 50 sends 150 for bit 8.
                case 1:
                {
                    // Betting action; the amount is derived from the chosen action bit.
                    int choice = -1;
                    this.turnActive = false;
                    PlayerProfile self = this.table.players[this.seatIndex];
                    int currentBet = this.table.currentBet;
                    int ownBet = self.bet;
                    switch ( actionBit )
                    {
                        case 1:
                            choice = -1;
                            break;
                        case 4:
                            choice = 0;
                            break;
                        case 8:
                            choice = currentBet - ownBet;
                            break;
                        case 16:
                        case 32:
                            choice = this.raiseAmount;
                            break;
                        case 64:
                            choice = self.chips;
                            break;
                        default:
                            break;
                    }
                    try
                    {
                        this.game.byteBuffer.reset();
                        this.game.dataWriter.writeByte( 1 );
                        this.game.dataWriter.writeInt( choice );
                        this.game.dataWriter.flush();
                        byte[] out = this.game.byteBuffer.toByteArray();
                        this.connection.sendGameMessage( out, false );
                        // waitingForAction is cleared locally right away, so the turn display goes
                        // before the server's next state arrives.
                        this.table.waitingForAction = false;
                        this.invalidate();
                        return;
                    }
                    catch ( Exception e )
                    {
                        return;
                    }
                }

                case 5:
                    // Reply to an inactivity warning
                    try
                    {
                        this.game.byteBuffer.reset();
                        this.game.dataWriter.writeByte( 5 );
                        this.game.dataWriter.flush();
                        byte[] out = this.game.byteBuffer.toByteArray();
                        this.connection.sendGameMessage( out, false );
                        return;
                    }
                    catch ( Exception e )
                    {
                        return;
                    }

                default:
                    break;
            }
            return;
        }

        // Offline, the same amounts go straight to SeatTable.act, with no packet in between.
        if ( action == 1 )
        {
            this.turnActive = false;
            PlayerProfile self = this.table.players[this.seatIndex];
            int currentBet = this.table.currentBet;
            int ownBet = self.bet;
            switch ( actionBit )
            {
                case 1:
                    this.seats.act( -1 );
                    return;
                case 4:
                    this.seats.act( 0 );
                    return;
                case 8:
                    this.seats.act( currentBet - ownBet );
                    return;
                case 16:
                case 32:
                    this.seats.act( this.raiseAmount );
                    break;
                case 64:
                    this.seats.act( self.chips );
                    return;
                default:
                    break;
            }
        }
    }

    /**
     * Refreshes the display cache from a GameState. It updates pot texts for pots 0 to
     * sidePotCount and, for each of playerCount seats, the name, stack, bet and winnings texts
     * plus an action label with its timer. Money strings are rebuilt only when a value differs
     * from the prev arrays. A lastAction with no label hits continue, so that seat keeps its old
     * label text but gets no new timer.
     */
    private void syncTable( GameState table )
    {
        this.table = table;

        for ( int pot = 0; pot <= table.sidePotCount; pot++ )
        {
            int amount = this.table.pots[pot];
            if ( this.prevPots[pot] != amount )
            {
                this.prevPots[pot] = amount;
                this.table.potTexts[pot] = GameMain.formatMoney( amount );
            }
        }

        for ( int seat = 0; seat < table.playerCount; seat++ )
        {
            this.playerNames[seat] = GameMain.truncateText( this.table.players[seat].name, 60, this.font, 524288 );

            int chips = this.table.players[seat].chips;
            if ( this.prevStacks[seat] != chips )
            {
                this.prevStacks[seat] = chips;
                this.table.players[seat].chipsText = GameMain.formatMoney( chips );
            }

            int bet = this.table.players[seat].bet;
            // A bet of 0 is not cached, so betText keeps the last non-zero amount. Bets are drawn
            // only while they are above 0.
            if ( this.prevBets[seat] != bet && bet != 0 )
            {
                this.prevBets[seat] = bet;
                this.table.players[seat].betText = GameMain.formatMoney( bet );
                // A PokerBrat bet above the big blind sets bratRaised, which chooseBratRemark uses
                // when the brat later folds.
                if ( seat == this.bratSeat && bet > this.table.bigBlind )
                {
                    this.bratRaised = true;
                }
            }

            int winnings = this.table.players[seat].winnings;
            if ( this.prevWinnings[seat] != winnings )
            {
                this.prevWinnings[seat] = winnings;
                this.table.players[seat].winningsText = GameMain.formatMoney( winnings );
            }

            this.actionShown[seat] = false;
            switch ( this.table.players[seat].lastAction )
            {
                case 1:
                    this.actionLabels[seat] = "FOLD";
                    this.actionAmounts[seat] = "";
                    break;
                case 3:
                    this.actionLabels[seat] = "CHECK";
                    this.actionAmounts[seat] = "";
                    break;
                case 4:
                    this.actionLabels[seat] = "CALL";
                    this.actionAmounts[seat] = this.table.players[seat].betText;
                    break;
                case 5:
                    this.actionLabels[seat] = "BET";
                    this.actionAmounts[seat] = this.table.players[seat].betText;
                    break;
                case 6:
                    this.actionLabels[seat] = "RAISE";
                    this.actionAmounts[seat] = this.table.players[seat].betText;
                    break;
                case 7:
                    this.actionLabels[seat] = "ALL-IN";
                    this.actionAmounts[seat] = this.table.players[seat].betText;
                    break;
                case 8:
                    this.actionLabels[seat] = "POSTS";
                    this.actionAmounts[seat] = this.table.players[seat].betText;
                    break;
                default:
                    continue;
            }
            // Every labeled action is set to show again on every call, so the 3000 ms timer
            // restarts on each sync while lastAction stays the same.
            this.actionShown[seat] = true;
            this.actionTimers[seat] = 3000;
        }
    }

    /**
     * Passes a key through the modal layers in order and returns at the first one that takes it.
     * The order is: leave confirmation, disconnected, blinds notice, kick warning, a notice
     * waiting for a key, tournament info, pause menu, chat entry, raise entry, and then the table
     * keys. After busting or winning, only the keys at the end that leave the table work. Offline,
     * every key also resets the idle timer.
     */
    public final void onKey( int key )
    {
        if ( this.transitioning )
        {
            return;
        }
        if ( !this.online )
        {
            this.lastActionMs = System.currentTimeMillis();
            this.inputIdle = false;
        }

        // Closing an open message only clears the flag; processing goes on. The same key therefore
        // also acts on whichever layer below showed the message.
        if ( this.messageShown )
        {
            switch ( key )
            {
                case 8388608:
                case 16777216:
                case 33554432:
                case 67108864:
                    this.messageShown = false;
                    break;
                default:
                    break;
            }
        }

        if ( this.confirmLeave )
        {
            switch ( key )
            {
                case 8388608:
                case 67108864:
                    this.leaveTable();
                    return;
                case 16777216:
                case 33554432:
                    this.confirmLeave = false;
                    break;
                default:
                    break;
            }
            return;
        }

        if ( this.disconnected )
        {
            switch ( key )
            {
                case 8388608:
                case 67108864:
                    this.leaveTable();
                    break;
                default:
                    break;
            }
            return;
        }

        if ( this.showBlindsNotice )
        {
            switch ( key )
            {
                case 8388608:
                case 33554432:
                case 67108864:
                    this.showBlindsNotice = false;
                    break;
                default:
                    break;
            }
            return;
        }

        // Confirming the kick warning restarts the countdown at 500 and sends reply 5. Declining
        // sets leaving, so leaveTable sends the leave packet.
        if ( this.kickWarning )
        {
            switch ( key )
            {
                case 8388608:
                case 67108864:
                    this.warnCountdown = 500;
                    this.kickWarning = false;
                    this.sendAction( 5, 0 );
                    return;
                case 16777216:
                case 33554432:
                    this.leaving = true;
                    this.leaveTable();
                    break;
                default:
                    break;
            }
            return;
        }

        // Only a notice with countdown 0 waits for a key here. Timed and negative notices let keys
        // reach the table.
        if ( this.noticeShown && this.noticeCountdown == 0 )
        {
            switch ( key )
            {
                case 8388608:
                case 67108864:
                    this.noticeShown = false;
                    break;
                default:
                    break;
            }
            return;
        }

        if ( !this.busted && !this.won )
        {
            if ( this.showTourneyInfo )
            {
                switch ( key )
                {
                    case 262144:
                    case 16777216:
                    case 33554432:
                        this.showTourneyInfo = false;
                        GameMain.setSoftKeys( 4, 3 );
                        break;
                    default:
                        break;
                }
                return;
            }

            if ( this.menuOpen )
            {
                switch ( key )
                {
                    case 8388608:
                    case 67108864:
                        // Item index 1 is Main Menu. It turns into the leave confirmation, and
                        // online it sets leaving so that leaveTable will send the leave packet.
                        if ( this.gameMenu.selectedIndex == 1 )
                        {
                            this.menuOpen = false;
                            this.messageBox.setText( "Are you sure you wish to leave the game?" );
                            this.messageShown = true;
                            this.messageFresh = true;
                            GameMain.setSoftKeys( 0, 1 );
                            if ( this.online )
                            {
                                this.leaving = true;
                            }
                            this.confirmLeave = true;
                        }
                        this.menuOpen = false;
                        return;

                    case 16777216:
                    case 33554432:
                        this.menuOpen = false;
                        return;

                    // These keys change the selected option's value and apply it to gameData at
                    // once. Turning sound on plays a sample, and turning vibration on vibrates
                    // once.
                    case 134217728:
                    case 268435456:
                    {
                        this.gameMenu.onKey( key );
                        int itemValue = this.gameMenu.getSelectedItem().value;
                        int itemId;
                        if ( ( itemId = this.gameMenu.getSelectedId() ) == 2 )
                        {
                            this.game.gameData.soundMode = (byte) itemValue;
                            if ( itemValue > 0 && !this.game.carrierName.equals( "spri" ) )
                            {
                                this.game.playSoundEffect( 0, 1 );
                            }
                            else
                            {
                                GameMain.stopSounds();
                            }
                        }
                        if ( itemId == 3 )
                        {
                            this.game.gameData.vibration = (byte) itemValue;
                            if ( itemValue > 0 )
                            {
                                this.game.vibrate();
                            }
                        }
                        if ( itemId == 4 )
                        {
                            this.game.gameData.ignoreChat = (byte) itemValue;
                        }
                        break;
                    }

                    case 536870912:
                    case 1073741824:
                        this.gameMenu.onKey( key );
                        return;

                    default:
                        break;
                }
                return;
            }

            if ( this.chatActive )
            {
                switch ( key )
                {
                    case 2048:
                        // Typing continues an edited line; otherwise cycle through the quick chat lines.
                        if ( this.chatForm.text.length() != 0 && !this.chatFresh )
                        {
                            this.chatForm.onKey( key );
                            this.chatFresh = false;
                            return;
                        }
                        // After the tenth quick chat, index 9, the field clears and the cycle
                        // starts again at index 0.
                        if ( this.chatIndex >= 10 )
                        {
                            this.chatForm.setText( "" );
                            this.chatIndex = 0;
                            return;
                        }
                        this.chatForm.setText( this.game.gameData.quickChats[this.chatIndex] );
                        this.chatIndex++;
                        return;

                    case 4096:
                        this.chatActive = false;
                        return;

                    // This key passes to the field while it holds text, and closes chat when the
                    // line is empty.
                    case 33554432:
                        if ( this.chatForm.text.length() == 0 )
                        {
                            this.chatActive = false;
                            return;
                        }
                        this.chatForm.onKey( key );
                        return;

                    // Sending clears and closes the field. With an empty line this key does
                    // nothing.
                    case 67108864:
                        if ( this.chatForm.text.length() > 0 )
                        {
                            this.sendAction( -8, 0 );
                            this.chatForm.setText( "" );
                            this.chatActive = false;
                            return;
                        }
                        break;

                    default:
                        this.chatForm.onKey( key );
                        this.chatFresh = false;
                        break;
                }
                return;
            }

            if ( this.raiseOpen )
            {
                SoftKeyBar.getInstance();
                switch ( key )
                {
                    // Fills in table.maxRaise, the top of the allowed range, which is what the
                    // all-in hint in drawRaisePrompt offers.
                    case 4096:
                        this.raiseForm.text = String.valueOf( this.table.maxRaise );
                        return;

                    // Digit keys go to the field. Then commit and validateRaise reparse the
                    // amount, update the step-arrow gates and color the text when it is out of
                    // range.
                    case 8192:
                    case 16384:
                    case 32768:
                    case 65536:
                    case 131072:
                    case 262144:
                    case 524288:
                    case 1048576:
                    case 2097152:
                    case 4194304:
                        this.raiseForm.onKey( key );
                        this.raiseForm.commit();
                        this.validateRaise();
                        return;

                    // Confirming sends a raise only when minRaise <= amount <= maxRaise; otherwise
                    // the field stays open. Example: with minRaise 40 and maxRaise 500, a typed 30
                    // is ignored and 120 goes out with action bit 16.
                    case 8388608:
                    case 67108864:
                        this.raiseAmount = this.raiseForm.text.length() == 0 ? 0 : Integer.parseInt( this.raiseForm.text );
                        if ( this.raiseAmount >= this.table.minRaise && this.raiseAmount <= this.table.maxRaise )
                        {
                            this.raiseOpen = false;
                            SoftKeyBar.setSlotImage( 4, this.game.redCheckIcon );
                            SoftKeyBar.setSlotImage( 3, this.game.redBackIcon );
                            SoftKeyBar.setSlotImage( 0, this.game.redCheckIcon );
                            SoftKeyBar.setSlotImage( 1, this.game.redCrossIcon );
                            this.sendAction( 1, 16 );
                            this.turnActive = false;
                            return;
                        }
                        break;

                    case 16777216:
                        this.raiseOpen = false;
                        SoftKeyBar.setSlotImage( 4, this.game.redCheckIcon );
                        SoftKeyBar.setSlotImage( 3, this.game.redBackIcon );
                        SoftKeyBar.setSlotImage( 0, this.game.redCheckIcon );
                        SoftKeyBar.setSlotImage( 1, this.game.redCrossIcon );
                        return;

                    case 33554432:
                        if ( this.raiseForm.text.length() == 0 )
                        {
                            this.raiseOpen = false;
                            SoftKeyBar.setSlotImage( 4, this.game.redCheckIcon );
                            SoftKeyBar.setSlotImage( 3, this.game.redBackIcon );
                            SoftKeyBar.setSlotImage( 0, this.game.redCheckIcon );
                            SoftKeyBar.setSlotImage( 1, this.game.redCrossIcon );
                            return;
                        }
                        this.raiseForm.onKey( key );
                        this.raiseForm.commit();
                        this.validateRaise();
                        return;

                    // Stepping up adds raiseStep and caps the result at maxRaise. Example: text
                    // 100, step 20 and max 110 give 110.
                    case 134217728:
                    case 1073741824:
                        if ( this.canRaise )
                        {
                            this.raiseAmount = this.raiseForm.text.length() == 0 ? 0 : Integer.parseInt( this.raiseForm.text );
                            this.raiseAmount += this.table.raiseStep;
                            if ( this.raiseAmount > this.table.maxRaise )
                            {
                                this.raiseAmount = this.table.maxRaise;
                            }
                            this.raiseForm.setText( Integer.toString( this.raiseAmount ) );
                        }
                        this.validateRaise();
                        break;

                    // Stepping down subtracts raiseStep and stops at minRaise. It runs only while
                    // canLower, which validateRaise set from the current text.
                    case 268435456:
                    case 536870912:
                        if ( this.canLower )
                        {
                            this.raiseAmount = Integer.parseInt( this.raiseForm.text );
                            this.raiseAmount -= this.table.raiseStep;
                            if ( this.raiseAmount < this.table.minRaise )
                            {
                                this.raiseAmount = this.table.minRaise;
                            }
                            this.raiseForm.setText( Integer.toString( this.raiseAmount ) );
                        }
                        this.validateRaise();
                        return;

                    default:
                        break;
                }
                return;
            }

            // isSeatTurn also marks the local hole cards revealed as a side effect, each time it
            // is asked.
            boolean canAct = this.isLocalTurn();
            int optionIndex = -1;
            switch ( key )
            {
                case 4096:
                    if ( this.online )
                    {
                        this.chatActive = true;
                        this.chatFresh = true;
                    }
                    break;

                // After an offline hand this clears seats.holdShowdown. It is the continue step
                // that drawLocalPlayer prompts for offline.
                case 131072:
                case 67108864:
                    if ( this.table.handOver && !this.online )
                    {
                        this.seats.holdShowdown = false;
                    }
                    break;

                case 262144:
                    if ( this.gameType == 2 )
                    {
                        this.showTourneyInfo = true;
                        GameMain.setSoftKeys( -1, 3 );
                    }
                    break;

                // The three option keys choose options[2], [1] and [0]. Each is taken only on the
                // local turn, outside animations, and while the 250 ms key gate is open; accepting
                // one closes the gate again.
                case 524288:
                    if ( canAct && !this.animating && this.nextKeyAtMs == -1L )
                    {
                        optionIndex = 2;
                        this.nextKeyAtMs = System.currentTimeMillis();
                    }
                    break;

                case 1048576:
                    if ( canAct && !this.animating && this.nextKeyAtMs == -1L )
                    {
                        optionIndex = 1;
                        this.nextKeyAtMs = System.currentTimeMillis();
                    }
                    break;

                case 2097152:
                    if ( canAct && !this.animating && this.nextKeyAtMs == -1L )
                    {
                        optionIndex = 0;
                        this.nextKeyAtMs = System.currentTimeMillis();
                    }
                    break;

                case 8388608:
                    GameMain.flushInput();
                    this.menuOpen = true;
                    GameMain.setSoftKeys( 4, 3 );
                    break;

                case 33554432:
                    this.menuOpen = true;
                    GameMain.setSoftKeys( 4, 3 );
                    break;

                default:
                    break;
            }

            // Options apply only in betting rounds 3, 5, 7 and 9, the same rounds isSeatTurn
            // accepts.
            if ( optionIndex != -1 && ( this.table.round == 3 || this.table.round == 5 || this.table.round == 7
                    || this.table.round == 9 ) )
            {
                // Options hold 1-based action numbers; the action bit is 1 << (option - 1).
                byte actionBit;
                // Example: option 4 gives 1 << 3 = 8 and is sent as a call. Options 5 and 6 give
                // 16 and 32 and open the raise field preset to minRaise instead of sending
                // anything.
                switch ( actionBit = (byte) ( 1 << this.table.players[this.seatIndex].options[optionIndex] - 1 ) )
                {
                    case 1:
                    case 4:
                    case 8:
                    case 64:
                        this.sendAction( 1, actionBit );
                        this.turnActive = false;
                        return;

                    case 16:
                    case 32:
                        this.raiseOpen = true;
                        this.raiseForm.setText( Integer.toString( this.table.minRaise ) );
                        this.validateRaise();
                        break;

                    // An empty option 0 shifts by -1, which Java masks to 31. The byte cast of
                    // that bit is 0, so it lands here and nothing happens.
                    default:
                        break;
                }
            }
            return;
        }

        // Once busted or won, only these keys act, and they leave the table.
        switch ( key )
        {
            case 8388608:
            case 67108864:
                this.leaveTable();
                break;
            default:
                break;
        }
    }

    /**
     * One offline step. It first checks for the end of the game in each mode: busted, a heads-up
     * win, or a tournament finish with its prize. Then it either advances the running animation,
     * or advances SeatTable once and reacts to the round it left, or lets a waiting bot act. Every
     * path returns true.
     */
    private boolean updateOffline()
    {
        if ( !this.busted && !this.won )
        {
            PlayerProfile self;
            // Offline the local player is always seat 0. An unseated local player in any round
            // other than 0 counts as busted.
            if ( !( self = this.table.players[0] ).seated && this.table.round != 0 )
            {
                this.busted = true;
            }

            if ( this.gameType == 0 )
            {
                if ( this.busted )
                {
                    this.messageBox.setText( "You are busted!" );
                    this.messageShown = true;
                    this.messageFresh = true;
                    GameMain.setSoftKeys( 4, -1 );
                    return true;
                }

                // Bots occasionally leave between hands and new ones take empty seats.
                boolean changed = false;
                // Seat 0 is skipped, so only bot seats ever leave or fill here.
                for ( byte seat = 1; seat < 6; seat++ )
                {
                    PlayerProfile player;
                    if ( ( player = this.table.players[seat] ).seated )
                    {
                        // A bot leaves only when no PokerBrat is seated, and only between its
                        // hands with no chips bet, and then only when Deck.randomInt(20000) returns
                        // 0.
                        if ( this.bratSeat == -1 && !player.inHand && player.bet == 0 && Deck.randomInt( 20000 ) == 0 )
                        {
                            this.seats.slots[seat].occupied = false;
                            this.seats.slots[seat].stack = 0;
                            changed = true;
                        }
                    }
                    else if ( Deck.randomInt( 200 ) == 0 )
                    {
                        // An empty seat takes a new bot with a fresh buy-in when Deck.randomInt(200)
                        // returns 0.
                        this.seatBot( seat, GameConstants.BUY_INS[this.levelIndex] );
                        changed = true;
                    }
                }
                if ( changed )
                {
                    this.seats.writeTo( this.table );
                }
            }
            else if ( this.gameType == 1 )
            {
                if ( this.busted )
                {
                    this.messageBox.setText( "You are busted!" );
                    this.messageShown = true;
                    this.messageFresh = true;
                    GameMain.setSoftKeys( 4, -1 );
                    return true;
                }
                PlayerProfile opponent;
                if ( !( opponent = this.table.players[1] ).seated && this.table.round != 0 )
                {
                    this.won = true;
                    this.messageBox.setText( "You win!" );
                    this.messageShown = true;
                    this.messageFresh = true;
                    GameMain.setSoftKeys( 4, -1 );
                    return true;
                }
            }
            else
            {
                // place is 0-based for the prize table. finishPlace gives the 1-based place shown
                // in the text, and it is then lowered by one. Example: finishing third shows "#3"
                // and reads PRIZE_SHARES[variant][2]. The winner uses place 0.
                String resultText = null;
                int place = -1;
                if ( this.busted )
                {
                    place = this.tourney.finishPlace( 0 );
                    resultText = new StringBuffer().append( "You finished #" ).append( place ).append( "." ).toString();
                    place--;
                }
                else if ( this.tourney.remaining <= 1 )
                {
                    this.won = true;
                    place = 0;
                    resultText = "You won the tournament!";
                }

                if ( place != -1 )
                {
                    // Only places inside the prize table pay. The share times the level's buy-in
                    // goes to the bank and is saved at once; example: a share of 3 at a buy-in of
                    // 100 pays 300. The saved tournament record is cleared whether or not a prize
                    // was paid.
                    if ( place < GameConstants.PRIZE_SHARES[this.variantIndex].length )
                    {
                        this.prizeAmount = GameConstants.PRIZE_SHARES[this.variantIndex][place];
                        this.prizeAmount *= GameConstants.BUY_INS[this.levelIndex];
                        resultText = new StringBuffer().append( resultText ).append( "\nYour Prize is $" )
                                .append( this.prizeAmount ).append( "." ).toString();
                        this.game.gameData.bank += this.prizeAmount;
                        this.game.saveOptions();
                    }
                    this.messageBox.setText( resultText );
                    this.messageShown = true;
                    this.messageFresh = true;
                    GameMain.setSoftKeys( 4, -1 );
                    RecordStoreUtil.clear( "PHTH2Tourney" );
                    this.game.tourneySaved = false;
                    return true;
                }
                // The tournament stays paused while the blind notice is up; closing it in
                // onKey lets play go on.
                if ( this.showBlindsNotice )
                {
                    return true;
                }
            }

            // round is read before advance, so the switch below reacts to the round the table was
            // in before this step.
            byte round = this.table.round;
            if ( this.animating )
            {
                this.updateAnimation();
            }
            else if ( this.seats.advance() )
            {
                // When advance moves the hand on, the state is copied into GameState and the
                // display cache is refreshed before the turn and round handling below.
                this.seats.writeTo( this.table );
                this.syncTable( this.table );

                if ( this.table.waitingForAction )
                {
                    // A new turn restarts the timer at turnTimeout. Offline this keeps its
                    // starting value of 4000, because only readGameState changes it.
                    this.timeLeft = this.turnTimeout;
                    this.turnActive = true;
                    byte activeSeat;
                    if ( ( activeSeat = this.table.activeSeat ) == this.seatIndex )
                    {
                        if ( !this.game.carrierName.equals( "spri" ) )
                        {
                            this.game.playSoundEffect( 0, 1 );
                        }
                        this.game.vibrate();
                    }
                    // Bots wait a few random ticks before acting.
                    if ( this.table.players[activeSeat].kind == 2 )
                    {
                        // Bots wait five ticks plus Deck.randomInt(5) more before acting, so their
                        // moves do not appear instantly.
                        this.botDelay = 5;
                        this.botDelay += Deck.randomInt( 5 );
                        this.botWaiting = true;
                    }
                }

                // Reactions by round left: 0 saves progress; 1 clears the reveal flags and may
                // raise the blinds notice. 2, 4, 6 and 8 start the hole, flop, turn and river deal
                // animations; 11 names the winner and starts the result slide; 12 ends the hand
                // and saves.
                switch ( round )
                {
                    case 0:
                        if ( this.gameType == 2 )
                        {
                            this.game.tourneySaved = this.game.saveTourney();
                        }
                        else
                        {
                            this.game.gameData.tableChips = this.seats.slots[0].stack;
                        }
                        this.game.saveOptions();
                        break;

                    case 1:
                        for ( byte card = 0; card < 5; card++ )
                        {
                            this.revealedCommunity[card] = false;
                        }
                        for ( byte seat = 0; seat < 6; seat++ )
                        {
                            this.revealedHole[seat][0] = false;
                            this.revealedHole[seat][1] = false;
                        }
                        if ( this.gameType == 2 && this.table.blindsRaised )
                        {
                            this.showBlindsNotice = true;
                            String notice = new StringBuffer().append( "Blinds are now " ).append( this.table.smallBlind )
                                    .append( "/" ).append( this.table.bigBlind ).append( "." ).toString();
                            GameMain.setSoftKeys( 4, -1 );
                            this.messageBox.setText( notice );
                            this.messageShown = true;
                            this.messageFresh = true;
                        }
                        break;

                    case 2:
                        this.startAnimation( (byte) 5 );
                        break;

                    case 4:
                        this.startAnimation( (byte) 1 );
                        break;

                    case 6:
                        this.startAnimation( (byte) 2 );
                        break;

                    case 8:
                        this.startAnimation( (byte) 3 );
                        break;

                    case 11:
                        this.chooseBratRemark();
                        this.startAnimation( (byte) 4 );
                        break;

                    case 12:
                        this.clearActions();
                        // In a tournament, the finished hand's stacks are copied back to the
                        // entries at each seat and the blinds are stored. Then the ranking is
                        // re-sorted and syncSeatsFromTourney reseats the table before saving.
                        if ( this.gameType == 2 )
                        {
                            for ( byte seat = 0; seat < 6; seat++ )
                            {
                                if ( this.tourney.playerIdAt( seat ) != -1 )
                                {
                                    this.tourney.setChips( seat, this.table.players[seat].chips );
                                }
                            }
                            this.tourney.bigBlind = this.table.bigBlind;
                            this.tourney.smallBlind = this.table.smallBlind;
                            this.tourney.sortRanking();
                            this.syncSeatsFromTourney();
                            this.game.tourneySaved = this.game.saveTourney();
                        }
                        else
                        {
                            this.game.gameData.tableChips = this.seats.slots[0].stack;
                        }
                        this.game.saveOptions();
                        break;

                    default:
                        break;
                }
            }
            else
            {
                // With no seat to act, the turn ends. A seat that is not a bot stops any bot wait.
                // A waiting bot acts on the step where botDelay was already 0 before the
                // decrement; example: a delay of 7 acts on the eighth step.
                byte activeSeat;
                if ( ( activeSeat = this.table.activeSeat ) == -1 )
                {
                    this.turnActive = false;
                    this.botWaiting = false;
                }
                else if ( this.table.players[activeSeat].kind != 2 )
                {
                    this.botWaiting = false;
                }
                else if ( this.botWaiting && this.botDelay-- <= 0 )
                {
                    this.turnActive = false;
                    this.botWaiting = false;

                    // The bot gets three tries at a valid action before it folds.
                    boolean acted = false;
                    for ( byte attempt = 0; attempt < 3; attempt++ )
                    {
                        int choice = this.seats.slots[activeSeat].chooseAction();
                        if ( this.seats.act( choice ) )
                        {
                            acted = true;
                            break;
                        }
                    }
                    if ( !acted )
                    {
                        this.seats.act( -1 );
                    }
                    return true;
                }
            }
            return true;
        }
        return true;
    }

    /**
     * One online step. It asks for missing avatar photos, refreshes the display cache, and runs
     * either the animation or the turn timer. The timer starts when a new turn arrives and drops
     * by one per step. When it runs out on the local seat it sets timedOut, which blocks a restart
     * until readGameState clears it. Every path returns true.
     */
    private boolean updateOnline()
    {
        this.requestAvatars();
        this.syncTable( this.table );

        if ( this.animating )
        {
            this.updateAnimation();
        }
        else if ( this.table.waitingForAction )
        {
            byte activeSeat = this.table.activeSeat;
            // A change of acting seat ends the old turn, so the timer restarts for the new one.
            if ( this.lastActiveSeat != -1 && this.lastActiveSeat != activeSeat )
            {
                this.turnActive = false;
            }
            this.lastActiveSeat = activeSeat;

            if ( !this.turnActive && !this.timedOut )
            {
                this.timeLeft = this.turnTimeout;
                this.turnActive = true;
                if ( activeSeat == this.seatIndex )
                {
                    if ( !this.game.carrierName.equals( "spri" ) )
                    {
                        this.game.playSoundEffect( 0, 1 );
                    }
                    this.game.vibrate();
                }
                this.turnStartMs = System.currentTimeMillis();
                this.timeDeltaMs = 0;
            }
            else if ( this.turnActive && this.timeLeft-- <= 0 && activeSeat == this.seatIndex )
            {
                this.timedOut = true;
                this.turnActive = false;
                this.raiseOpen = false;
                this.turnStartMs = 0L;
                this.timeDeltaMs = 0;
            }

            // Catch the turn timer up with real time when ticks run late.
            if ( this.turnActive && this.turnStartMs != 0L )
            {
                // Example: if 180 ms passed since the last step, the 130 ms beyond the expected 50
                // are added up. That is over 75, so timeLeft drops by 130 / 50 = 2 extra ticks and
                // 30 ms carry over.
                this.timeDeltaMs = (int) ( this.timeDeltaMs + ( System.currentTimeMillis() - this.turnStartMs - 50L ) );
                this.turnStartMs = System.currentTimeMillis();
                if ( this.timeDeltaMs > 75 )
                {
                    this.timeLeft -= this.timeDeltaMs / 50;
                    this.timeDeltaMs -= this.timeDeltaMs / 50 * 50;
                }
            }
        }
        return true;
    }

    /**
     * blinkPhase flips on every paint and indexes Assets.blinkColors and the winner banner frame,
     * which makes the result texts blink. paintSoftKeys sets it back to 0.
     */
    public final void paint( Graphics graphics )
    {
        if ( this.blinkPhase == 0 )
        {
            this.blinkPhase = 1;
        }
        else
        {
            this.blinkPhase = 0;
        }
        this.paintScreen( graphics );
        this.invalidated = false;
    }

    /**
     * Paints in layers: the table for the mode, then the pause menu, then the message box for any
     * modal state, then the curtain bars during a transition. The curtain also moves here. Each
     * paint either uses up a hold frame or steps updateTransition, so the curtain's speed follows
     * the paint rate.
     */
    private void paintScreen( Graphics graphics )
    {
        this.g = graphics;

        if ( this.gameType == 1 )
        {
            this.paintHeadsUp();
        }
        else
        {
            this.paintRing();
        }

        if ( this.menuOpen )
        {
            GameMain.drawLetterbox( this.g );
            this.gameMenu.paint( this.g );
            this.paintSoftKeys();
        }

        if ( this.disconnected || this.confirmLeave || this.busted || this.showBlindsNotice || this.won
                || this.noticeShown || this.kickWarning )
        {
            this.messageBox.paint( this.g );
            this.paintSoftKeys();
        }

        // Curtain transition in or out of the table.
        if ( this.transitioning )
        {
            if ( this.holdFrames > 0 )
            {
                this.holdFrames--;
            }
            else
            {
                this.updateTransition();
            }
            // openTable, reached from updateTransition, clears transitioning. The bars are
            // therefore skipped on the paint where the curtain finishes opening.
            if ( this.transitioning )
            {
                if ( this.topBarHeight > 0 )
                {
                    this.fillRectColor( 0, 0, 240, this.topBarHeight, -16378864 );
                }
                this.drawImage( this.game.titleSprite, 0, 0, this.topBarHeight );

                // The bottom bar sprite sits at bottomBarY, and everything below it down to screen
                // height 320 is filled solid.
                int lineY = this.bottomBarY + this.game.nameBarSprite.frameHeight;
                int remaining;
                if ( ( remaining = 320 - lineY ) > 0 )
                {
                    this.fillRectColor( 0, lineY, 240, remaining, -16378864 );
                }
                this.drawImage( this.game.nameBarSprite, 0, 0, this.bottomBarY );
            }
        }
        this.releaseGraphics();
    }

    /**
     * Draws the heads-up layout. Drawing is skipped while a menu or an old message covers the
     * screen, unless forceRedraw is set, and stops for good once quitting. messageFresh lets the
     * first paint after a new message draw the table under it once.
     */
    private void paintHeadsUp()
    {
        if ( this.menuOpen && !this.forceRedraw || this.messageShown && !this.messageFresh && !this.forceRedraw
                || this.quitting )
        {
            return;
        }
        if ( this.forceRedraw )
        {
            this.forceRedraw = false;
        }
        if ( this.messageFresh )
        {
            this.messageFresh = false;
        }

        this.fillRectColor( 0, 0, 240, 18, -15448535 );
        // Tiles three strips across the 240-pixel width: the ad strip at y 18, the background
        // starting at x -30, then the arm bar. The rest below is filled.
        for ( int x = 0; 240 > x; x += GameMain.adTileW )
        {
            this.drawImage( this.game.adTileSprite, 0, x, 18 );
        }
        short rowY = (short) ( 18 + GameMain.adTileH );
        for ( short x = -30; x < 240; x += GameMain.headsUpBgW )
        {
            this.drawImage( this.game.headsUpBgSprite, 0, x, rowY );
        }
        short rowY2 = (short) ( rowY + GameMain.headsUpBgH );
        for ( short x = 0; x < 240; x += GameMain.armBarW )
        {
            this.drawImage( this.game.armBarSprite, 0, x, rowY2 );
        }
        short rowY3 = (short) ( rowY2 + GameMain.armBarH );
        this.fillRectColor( 0, rowY3, 240, 320 - rowY3, -15448535 );

        this.drawLocalPlayer();

        // The opponent is whichever of seats 0 and 1 is not the local seat.
        if ( this.seatIndex == 0 )
        {
            this.drawHeadsUpOpponent( (byte) 1 );
        }
        else
        {
            this.drawHeadsUpOpponent( (byte) 0 );
        }

        this.drawBoard( 122, 223 );

        if ( this.raiseOpen )
        {
            this.drawRaisePrompt();
        }
        else if ( this.chatActive )
        {
            this.drawChatForm();
        }
        else
        {
            this.drawTurnOptions();
        }

        this.drawDealerButton();

        if ( this.table.handOver )
        {
            this.drawWinnerBanner();
        }
        else
        {
            this.drawPot( 120, 194, (byte) 0 );
        }

        this.drawAnimation();

        for ( short seat = 0; seat < 6; seat++ )
        {
            byte slot = this.seatSlot( (byte) seat );
            this.seatBubbles[slot].paint( this.g );
        }
        this.drawMenuHint();
    }

    /**
     * Draws the six-seat layout under the same skip rules as paintHeadsUp. With tournament info
     * open, only that page and the soft keys are drawn.
     */
    private void paintRing()
    {
        if ( this.menuOpen && !this.forceRedraw || this.messageShown && !this.messageFresh && !this.forceRedraw
                || this.quitting )
        {
            return;
        }
        if ( this.forceRedraw )
        {
            this.forceRedraw = false;
        }
        if ( this.messageFresh )
        {
            this.messageFresh = false;
        }

        if ( this.showTourneyInfo )
        {
            this.drawTourneyInfo();
            SoftKeyBar.getInstance().paint( this.g );
            return;
        }

        this.fillRectColor( 0, 0, 240, 320, -15448535 );

        if ( this.game.advertSprite != null )
        {
            int imageX = 53 - ( GameMain.advertW >> 1 );
            int imageY = 90 - ( GameMain.advertH >> 1 );
            this.drawImage( this.game.advertSprite, 0, imageX, imageY );
        }

        this.drawBoard( 2, 3 );

        if ( !this.table.betsCollected )
        {
            this.drawOpponentBets();
        }

        if ( this.table.handOver )
        {
            this.drawWinnerBanner();
        }
        else
        {
            // Counts the non-empty pots before the first empty one. Three or more show the side
            // pot box, and exactly two show pot 1 above the main pot. Pot 0 is drawn in every
            // case, after the branch.
            byte potCount = 0;
            for ( byte pot = 0; pot < 5 && this.table.pots[pot] > 0; pot++ )
            {
                potCount++;
            }
            if ( potCount > 2 )
            {
                this.drawSidePots();
            }
            else if ( potCount == 2 )
            {
                this.drawPot( 54, 123, (byte) 1 );
            }
        }
        this.drawPot( 54, 190, (byte) 0 );

        for ( byte seat = 0; seat < 6; seat++ )
        {
            this.drawOpponent( seat );
        }
        this.drawLocalPlayer();
        this.drawDealerButton();
        this.drawAnimation();

        for ( byte seat = 0; seat < 6; seat++ )
        {
            byte slot = this.seatSlot( seat );
            this.seatBubbles[slot].paint( this.g );
        }

        if ( this.raiseOpen )
        {
            this.drawRaisePrompt();
        }
        else if ( this.chatActive )
        {
            this.drawChatForm();
        }
        else
        {
            this.drawTurnOptions();
        }
        this.drawMenuHint();
    }

    /**
     * Draws the soft key strip over the table and, on the local turn, a timer bar 240 * timeLeft /
     * turnTimeout wide. Example: 1000 ticks left of 4000 gives a bar 60 pixels wide.
     */
    private void paintSoftKeys()
    {
        this.fillRectColor( 0, 275, 240, 45, -11989753 );
        this.fillRectColor( 0, 275, 240, 1, -15839 );
        SoftKeyBar.getInstance().paint( this.g );

        if ( this.isLocalTurn() )
        {
            this.fillRectColor( 0, 269, 240, 1, -15839 );
            this.fillRectColor( 0, 270, 240, 5, -16777216 );
            this.fillRectColor( 0, 270, 240 * this.timeLeft / this.turnTimeout, 5, -3735552 );
        }
        this.blinkPhase = 0;
    }

    /**
     * Draws one opponent panel in its slot row; rows are 53 pixels apart, so slot 2 starts at y
     * 109. The frame is highlighted on that seat's turn. Under the name and stack it shows either
     * the blinking WINS text after the hand or the last action while its timer lasts. Hole cards
     * are faces while cards are shown, otherwise backs once they are dealt.
     */
    private void drawOpponent( byte seat )
    {
        if ( seat == this.seatIndex )
        {
            return;
        }

        byte slot = this.seatSlot( seat );
        PlayerProfile profile = this.table.players[seat];
        int rowY = 53 * slot;

        this.fillRectColor( 121, 3 + rowY, 126, 52, -16043749 );

        int frameColor = -16310254;
        boolean acting;
        if ( acting = this.isSeatTurn( seat ) )
        {
            frameColor = -15839;
        }
        this.drawRect( 121, 3 + rowY, 126, 52, frameColor );

        if ( !profile.seated )
        {
            return;
        }

        this.drawAvatar( seat, false );

        int avatarY = 4 + rowY;
        this.drawRect( 186, avatarY, GameMain.avatarW, GameMain.avatarH, -16777216 );

        // Vertical turn timer beside the avatar.
        if ( acting )
        {
            int barX = 186 + GameMain.avatarW - 4;
            this.fillRectColor( barX, avatarY, 4, GameMain.avatarH, -16777216 );
            barX++;
            // The bar shrinks from the top. Example: an avatar 40 high with 1000 of 4000 ticks
            // left gives a bar 10 high in the bottom 10 pixels.
            int barH = GameMain.avatarH * this.timeLeft / this.turnTimeout;
            this.fillRectColor( barX, avatarY + ( GameMain.avatarH - barH ), 2, barH, -3735552 );
        }

        Rect box;
        ( box = new Rect() ).width = 60;
        box.height = 10;

        String nameText = this.playerNames[seat];
        box.left = 124;
        box.top = 4 + rowY;
        this.drawStyledText( nameText, box, this.font, 524288, -1 );

        String chipsText = profile.chipsText;
        box.left = 124;
        box.top = 16 + rowY;
        this.drawStyledText( chipsText, box, this.font, 524288, -1 );

        if ( this.table.handOver && profile.winner )
        {
            String winningsText = this.table.players[seat].winningsText;
            box.left = 124;
            box.top = 28 + 53 * slot;
            this.drawStyledText( "WINS", box, this.font, 524288, Assets.blinkColors[this.blinkPhase] );
            if ( winningsText != null )
            {
                box.left = 124;
                box.top = 40 + 53 * slot;
                this.drawStyledText( winningsText, box, this.font, 524288, Assets.blinkColors[this.blinkPhase] );
            }
        }
        else if ( this.actionTimers[seat] > 0 )
        {
            String label = this.actionLabels[seat];
            box.left = 124;
            box.top = 28 + rowY;
            this.drawStyledText( label, box, this.font, 524288, -15839 );

            String amount = this.actionAmounts[seat];
            box.left = 124;
            box.top = 40 + rowY;
            this.drawStyledText( amount, box, this.font, 524288, -15839 );
        }

        if ( profile.inHand )
        {
            if ( this.table.cardsShown )
            {
                this.drawHoleCards( seat );
                return;
            }

            byte firstCard = profile.holeCards[0];
            byte secondCard = profile.holeCards[1];
            if ( firstCard != -1 && this.revealedHole[seat][0] )
            {
                this.drawImage( this.game.cardBack, 0, 187, 39 + rowY );
                if ( secondCard != -1 && this.revealedHole[seat][1] )
                {
                    this.drawImage( this.game.cardBack, 0, 190, 42 + rowY );
                }
            }
        }
    }

    /**
     * Bets in front of each seated opponent are drawn only until betsCollected moves them into the
     * pot.
     */
    private void drawOpponentBets()
    {
        for ( byte seat = 0; seat < 6; seat++ )
        {
            if ( seat != this.seatIndex )
            {
                byte slot = this.seatSlot( seat );
                PlayerProfile profile;
                if ( ( profile = this.table.players[seat] ).seated )
                {
                    this.drawChips( 106, 48 + 53 * slot, profile.bet );
                }
            }
        }
    }

    /**
     * Draws the heads-up opponent: big portrait, top bar with name and stack (with a timer fill on
     * its turn), an action bubble, card backs or faces, and its current bet.
     */
    private void drawHeadsUpOpponent( byte seat )
    {
        PlayerProfile profile;
        if ( !( profile = this.table.players[seat] ).seated )
        {
            return;
        }

        this.drawAvatar( seat, true );

        if ( this.isSeatTurn( seat ) )
        {
            this.fillRectColor( 0, 0, 240 * this.timeLeft / this.turnTimeout, 18, -3735552 );
        }

        Rect box;
        ( box = new Rect() ).left = 0;
        box.top = 0;
        box.width = 238;
        box.height = 18;

        String nameText = this.playerNames[seat];
        String head = new StringBuffer().append( nameText ).append( " " ).toString();
        this.drawStyledText( new StringBuffer().append( head ).append( profile.chipsText ).toString(), box,
                this.smallFont, 17432576, -1 );

        // In heads-up the opponent's actions are shown as a speech bubble.
        if ( !this.table.handOver && this.actionShown[seat] )
        {
            // actionShown is used up here, so each action from syncTable opens the bubble once.
            // The bubble is the one for seat 2, which seatSlot maps to slot 1, and it stays for 10
            // ticks.
            this.actionShown[seat] = false;
            String text;
            if ( !( text = this.actionLabels[seat] ).equals( "" ) )
            {
                if ( this.actionAmounts[seat] != "" )
                {
                    String withSpace = new StringBuffer().append( text ).append( " " ).toString();
                    text = new StringBuffer().append( withSpace ).append( this.actionAmounts[seat] ).toString();
                }
                this.showBubble( (byte) 2, text );
                this.seatBubbles[this.seatSlot( (byte) 2 )].remainingTicks = 10;
            }
        }

        if ( profile.inHand )
        {
            if ( this.table.cardsShown )
            {
                this.drawHoleCards( seat );
            }
            else
            {
                byte firstCard = profile.holeCards[0];
                byte secondCard = profile.holeCards[1];
                if ( firstCard != -1 && this.revealedHole[seat][0] )
                {
                    this.drawImage( this.game.cardBack, 0, 158, 164 );
                    if ( secondCard != -1 && this.revealedHole[seat][1] )
                    {
                        this.drawImage( this.game.cardBack, 0, 161, 165 );
                    }
                }
            }
        }

        if ( !this.table.betsCollected && profile.bet > 0 )
        {
            this.drawChips( 179, 179, profile.bet );
            this.drawAmount( profile.betText, 184, 179, 524288 );
        }
    }

    /**
     * Draws the local player's footer: name, stack, avatar (framed on the local turn), hole cards,
     * bet chips and timer bar. After the hand it adds the win text and, offline, the continue
     * hint.
     */
    private void drawLocalPlayer()
    {
        // The footer sprite sits directly above a 13-pixel strip at the bottom of the 320-pixel
        // screen.
        int footerY = 320 - ( GameMain.footerH + 0 + 13 );
        this.drawImage( this.game.footerSprite, 0, 0, footerY );

        int y = footerY + GameMain.footerH;
        this.fillRectColor( 0, y, 240, 13, -13872081 );
        this.drawLine( GameMain.footerW, y, 240, y, -11108008 );
        y += 13;
        this.fillRectColor( 0, y, 240, 0, -16639476 );

        PlayerProfile profile;
        if ( !( profile = this.table.players[this.seatIndex] ).seated )
        {
            return;
        }

        this.drawText( this.playerNames[this.seatIndex], 108, 295, this.font, 0, -1 );
        this.drawText( profile.chipsText, 180, 294, this.font, 0, -1 );
        this.drawAvatar( this.seatIndex, false );

        int frameColor = -16777216;
        if ( this.isLocalTurn() )
        {
            frameColor = -15839;
        }
        this.drawRect( 1, 233, GameMain.avatarW, GameMain.avatarH, frameColor );

        if ( profile.inHand )
        {
            this.drawHoleCards( this.seatIndex );
        }

        int chipX = 55;
        int chipY = 245;
        if ( this.gameType == 1 )
        {
            chipX = 20;
            chipY = 219;
        }
        // The bet is drawn as two stacks of at most four chips each.
        if ( profile.bet > 0 && !this.table.betsCollected )
        {
            this.drawChipsLimited( chipX + 15, chipY, this.drawChipsLimited( chipX, chipY, profile.bet, 4 ), 4 );
            if ( this.gameType == 1 )
            {
                this.drawAmount( profile.betText, 25, 219, 262144 );
            }
        }

        if ( this.isLocalTurn() )
        {
            this.fillRectColor( 0, 309, 240 * this.timeLeft / this.turnTimeout, 11, -3735552 );
        }

        if ( this.table.handOver )
        {
            String text = "";
            boolean show = false;
            if ( profile.winner )
            {
                String head = new StringBuffer().append( "YOU WIN " ).append( profile.winningsText ).toString();
                String withDot = new StringBuffer().append( head ).append( "." ).toString();
                text = new StringBuffer().append( withDot ).append( " " ).toString();
                show = true;
            }
            if ( !this.online )
            {
                text = new StringBuffer().append( text ).append( "5.Continue" ).toString();
                show = true;
            }
            if ( show )
            {
                Rect box;
                ( box = new Rect() ).left = 15;
                box.top = 308;
                box.width = 210;
                box.height = 10;
                this.drawStyledText( text, box, this.font, 65536, Assets.blinkColors[this.blinkPhase] );
            }
        }
    }

    /**
     * Places the dealer button by the local footer or by the dealer's slot row. In heads-up the
     * opponent's button has one fixed spot.
     */
    private void drawDealerButton()
    {
        byte dealer;
        if ( ( dealer = this.table.dealer ) == this.seatIndex )
        {
            this.drawImage( this.game.dealerButton, 0, 94, 270 );
            return;
        }

        byte slot = this.seatSlot( dealer );
        int x = 192;
        int y = 45 + 53 * slot;
        if ( this.gameType == 1 )
        {
            x = 218;
            y = 170;
        }
        this.drawImage( this.game.dealerButton, 0, x, y );
    }

    /**
     * Draws revealed board cards 21 pixels apart and, after the hand, outlines the board cards
     * used by any winner still in the hand. Below the board goes a round label: during a deal
     * animation the label for that deal, otherwise by round (4-5 frame 0, 6-7 frame 1, 8-10 frame
     * 2). From round 11 on there is none.
     */
    private void drawBoard( int x, int y )
    {
        for ( byte card = 0; card < 5; card++ )
        {
            if ( this.revealedCommunity[card] )
            {
                this.drawCard( x + 21 * card, y, this.table.board[card] );
                if ( this.table.handOver )
                {
                    for ( byte other = 0; other < 5; other++ )
                    {
                        boolean used = false;
                        for ( byte seat = 0; seat < 6; seat++ )
                        {
                            if ( this.table.players[seat].inHand && this.table.players[seat].winner
                                    && this.table.boardHits[seat][other] )
                            {
                                used = true;
                                break;
                            }
                        }
                        if ( used )
                        {
                            this.drawWinHighlight( x + 21 * other, y );
                        }
                    }
                }
            }
        }

        byte round;
        if ( ( round = this.table.round ) >= 11 )
        {
            return;
        }
        if ( this.animType == 1 )
        {
            this.drawImage( this.game.roundLabels, 0, x, y + 28 );
            return;
        }
        if ( this.animType == 2 )
        {
            this.drawImage( this.game.roundLabels, 1, x, y + 28 );
            return;
        }
        if ( this.animType == 3 )
        {
            this.drawImage( this.game.roundLabels, 2, x, y + 28 );
            return;
        }
        if ( round >= 8 )
        {
            this.drawImage( this.game.roundLabels, 2, x, y + 28 );
            return;
        }
        if ( round >= 6 )
        {
            this.drawImage( this.game.roundLabels, 1, x, y + 28 );
            return;
        }
        if ( round >= 4 )
        {
            this.drawImage( this.game.roundLabels, 0, x, y + 28 );
        }
    }

    /**
     * Draws a seat's hole cards at the local, heads-up or slot position. The second card is drawn
     * only if the first one is, and winning cards get the highlight.
     */
    private void drawHoleCards( byte seat )
    {
        int firstX;
        int secondX;
        int y;
        if ( seat == this.seatIndex )
        {
            firstX = 52;
            secondX = 73;
            y = 257;
        }
        else if ( this.gameType == 1 )
        {
            firstX = 165;
            secondX = 186;
            y = 135;
        }
        else
        {
            int rowY = 53 * this.seatSlot( seat );
            firstX = 187;
            secondX = 209;
            y = 27 + rowY;
        }

        PlayerProfile profile;
        byte first = ( profile = this.table.players[seat] ).holeCards[0];
        byte second = profile.holeCards[1];

        if ( first != -1 && this.revealedHole[seat][0] )
        {
            this.drawCard( firstX, y, first );
            if ( this.table.handOver && profile.winner && this.table.holeHits[seat][0] )
            {
                this.drawWinHighlight( firstX, y );
            }
            if ( second != -1 && this.revealedHole[seat][1] )
            {
                this.drawCard( secondX, y, second );
                if ( this.table.handOver && profile.winner && this.table.holeHits[seat][1] )
                {
                    this.drawWinHighlight( secondX, y );
                }
            }
        }
    }

    /**
     * Negative card values mean no card, and nothing is drawn.
     */
    private void drawCard( int x, int y, byte card )
    {
        if ( card < 0 )
        {
            return;
        }
        this.drawCardFace( x, y, Deck.rankOf( card ), Deck.suitOf( card ) );
    }

    /**
     * Draws a 19 by 25 white card with a 1-pixel shadow, the rank at the top left and the suit at
     * the bottom right. The 13-frame offset fits one rank sheet half per colour.
     */
    private void drawCardFace( int x, int y, byte rank, byte suit )
    {
        this.fillRectColor( x + 1, y + 1, 19, 25, -16777216 );
        this.fillRectColor( x, y, 19, 25, -1 );

        // Red suits use the second half of the rank sheet.
        int offset = 0;
        if ( suit >= 2 )
        {
            offset = 13;
        }
        this.drawImage( this.game.rankSprite, rank + offset, x + 1, y + 1 );
        this.drawImage( this.game.suitSprite, suit, x + 19 - GameMain.suitW - 1, y + 25 - GameMain.suitH - 1 );
    }

    /**
     * The highlight is drawn only while the cards are face up.
     */
    private void drawWinHighlight( int x, int y )
    {
        if ( !this.table.cardsShown )
        {
            return;
        }
        this.drawRect( x, y, 19, 25, -15839 );
    }

    private int drawChips( int x, int y, int amount )
    {
        return this.drawChipsLimited( x, y, amount, 8 );
    }

    // Draws a stack of at most limit chips and returns the amount left over.
    private int drawChipsLimited( int x, int y, int amount, int limit )
    {
        byte count = 0;
        // Greedy from denomination 9 down: each value takes amount / value chips, but never more
        // than the room left under limit. Chips stack 3 pixels up each and alternate between two
        // frames per denomination. Example: if the values were 100 and 25, then 250 with limit 4
        // gives two 100s, then two 25s, with 0 left.
        for ( byte denomination = 9; amount > 0 && count <= limit && denomination >= 0; denomination-- )
        {
            int value = GameConstants.CHIP_VALUES[denomination];
            int n;
            if ( ( n = (byte) ( amount / value ) ) + count > limit )
            {
                n = limit - count;
            }
            for ( byte k = 0; k < n; k++ )
            {
                int frame = ( denomination << 1 ) + count % 2;
                byte stackIndex = count;
                count++;
                this.drawImage( this.game.chipSprite, frame, x, y - stackIndex * 3 );
                amount -= value;
            }
        }
        return amount;
    }

    /**
     * Covers the band from y 33 to 108 after the hand. When the local seat is among pot 0's
     * winners, a blinking banner tops it. The result text is drawn here at rest only when no
     * animation is running; during the result animation drawAnimation slides it in.
     */
    private void drawWinnerBanner()
    {
        boolean localWins = false;
        for ( byte idx = 0; idx < this.table.winnerCounts[0]; idx++ )
        {
            if ( this.table.winners[0][idx] == this.seatIndex )
            {
                localWins = true;
                break;
            }
        }

        if ( localWins )
        {
            int barH = GameMain.bannerH + 4;
            int restH = 75 - barH;
            this.fillRectColor( 0, 33, 240, barH, -13761022 );
            this.fillRectColor( 0, 33 + barH, 240, restH, -11989753 );

            int centerX = 60;
            if ( this.gameType == 1 )
            {
                centerX = 120;
            }
            int bannerX = centerX - ( GameMain.bannerW >> 1 );
            this.drawImage( this.game.bannerSprite, this.blinkPhase, bannerX, 35 );
        }
        else
        {
            this.fillRectColor( 0, 33, 240, 75, -11989753 );
        }

        this.drawLine( 0, 33, 240, 33, -15839 );
        this.drawLine( 0, 108, 240, 108, -15839 );

        if ( !this.animating )
        {
            this.drawResultText( (byte) 9 );
        }
    }

    // Draws the result lines slid in from the left; step 9 is the resting position.
    private void drawResultText( byte step )
    {
        if ( this.resultCount < 1 )
        {
            return;
        }

        boolean localWins = false;
        for ( byte idx = 0; idx < this.table.winnerCounts[0]; idx++ )
        {
            if ( this.table.winners[0][idx] == this.seatIndex )
            {
                localWins = true;
                break;
            }
        }

        int centerY;
        if ( localWins )
        {
            int barH = GameMain.bannerH + 4;
            centerY = 33 + barH + ( 75 - barH >> 1 );
        }
        else
        {
            centerY = 70;
        }

        int startX = -this.resultWidth;
        int centerX = 60;
        if ( this.gameType == 1 )
        {
            centerX = 120;
        }
        int flags = 16842752;
        int endX = centerX + ( this.resultWidth >> 1 );
        // A linear slide: x = -resultWidth + endX * (step + 1) / 10. Example: width 80 and centerX
        // 60 give endX 100. Step 0 puts the text at -70, and step 9 puts it at 20, centred on 60.
        int textX = startX + endX * ( step + 1 ) / 10;
        // The lines are centred vertically around centerY.
        int topY = centerY - ( this.smallFont.lineHeight * this.resultCount >> 1 );

        Rect box;
        ( box = new Rect() ).left = textX;
        box.width = this.resultWidth;
        box.height = this.smallFont.lineHeight;

        for ( byte line = 0; line < this.resultCount; line++ )
        {
            box.top = topY + this.smallFont.lineHeight * line;
            this.drawStyledText( this.resultLines[line], box, this.smallFont, flags, Assets.blinkColors[this.blinkPhase] );
        }
    }

    /**
     * Draws pot 0 or 1 as chip stacks centred on x, with the label above. Any other pot returns at
     * once.
     */
    private void drawPot( int x, int y, byte pot )
    {
        if ( pot > 1 )
        {
            return;
        }

        int[] stacks = new int[10];
        int remaining;
        if ( ( remaining = this.table.pots[pot] ) > 0 )
        {
            // Split the pot into stacks of at most five chips of one value.
            byte used = 0;
            // Each stack holds up to five chips of one value, and there are at most ten stacks.
            // When a stack is capped, denomination++ makes the loop try the same value again for
            // the rest. Example: with a chip value of 100 and 1200 left, the stacks are 500, 500
            // and 200.
            for ( byte denomination = 9; denomination >= 0 && used < 10; denomination-- )
            {
                boolean capped = false;
                byte chipCount;
                if ( ( chipCount = (byte) ( remaining / GameConstants.CHIP_VALUES[denomination] ) ) > 0 )
                {
                    if ( chipCount > 5 )
                    {
                        chipCount = 5;
                        capped = true;
                    }
                    stacks[used] = chipCount * GameConstants.CHIP_VALUES[denomination];
                    byte stackIndex = used;
                    used++;
                    remaining -= stacks[stackIndex];
                    if ( capped )
                    {
                        denomination++;
                    }
                }
            }

            // Arrange the stacks as a pyramid of up to four rows.
            byte[] rows = new byte[4];
            // Row r gets one more stack on each pass from r up to 3, so the bottom row is widest.
            // Example: four stacks give rows of 3 and 1.
            for ( byte row = 0; row < 4; row++ )
            {
                rows[row] = 0;
            }
            byte next = 0;
            for ( byte row = 0; row < 4 && next < used; row++ )
            {
                byte col = 0;
                for ( ; col <= row && next < used; next++, col++ )
                {
                    rows[col]++;
                }
            }

            // baseX centres the bottom row on x. Each higher row moves half a chip right and chipH
            // - 1 up, and drawing starts at the top row with the last, smallest stacks.
            int baseX = x - rows[0] * ( GameMain.chipW >> 1 );
            for ( byte row = 3; row >= 0; row-- )
            {
                int rowY = y - ( GameMain.chipH - 1 ) * row;
                for ( byte col = 0; col < rows[row]; col++ )
                {
                    int rowX = baseX + ( GameMain.chipW >> 1 ) * row;
                    this.drawChips( rowX + GameMain.chipW * col, rowY, stacks[--next] );
                }
            }
        }
        this.drawPotLabel( x, y - 10, pot );
    }

    /**
     * Pot 0 gets label frame 0 centred on x. Pot 1 gets frame 1 left of x and frame 0 at x. The
     * amount is then drawn centred.
     */
    private void drawPotLabel( int x, int y, byte pot )
    {
        if ( pot > 1 )
        {
            return;
        }
        if ( this.table.pots[pot] == 0 )
        {
            return;
        }
        if ( pot == 0 )
        {
            this.drawImage( this.game.potSprite, 0, x - ( ( GameMain.potLabelW >> 1 ) - 1 ), y - GameMain.potLabelH );
        }
        else
        {
            this.drawImage( this.game.potSprite, 1, x - GameMain.potLabelW, y - GameMain.potLabelH );
            this.drawImage( this.game.potSprite, 0, x, y - GameMain.potLabelH );
        }
        this.drawAmount( this.table.potTexts[pot], x, y, 65536 );
    }

    // Draws a money string with the digit sprite sheet.
    private void drawAmount( String text, int x, int y, int flags )
    {
        // Flag 0x10000 centres the text on x and 0x80000 aligns its right end to x. Each glyph
        // advances digitW - 1 pixels.
        int length = text.length();
        int startX = x;
        int spanW = length * ( GameMain.digitW - 1 );
        if ( ( flags & 0x10000 ) != 0 )
        {
            startX -= spanW >> 1;
        }
        else if ( ( flags & 0x80000 ) != 0 )
        {
            startX -= spanW;
        }

        // Glyphs 0 to 9 are the digits; 10 is '$', 11 '.', 12 ',' and 13 'M'. Any other character
        // repeats the previous glyph, and at the start that is 11.
        byte glyph = 11;
        for ( byte idx = 0; idx < length; idx++ )
        {
            char c;
            switch ( c = text.charAt( idx ) )
            {
                case '$':
                    glyph = 10;
                    break;
                case ',':
                    glyph = 12;
                    break;
                case '.':
                    glyph = 11;
                    break;
                case '0':
                case '1':
                case '2':
                case '3':
                case '4':
                case '5':
                case '6':
                case '7':
                case '8':
                case '9':
                    glyph = (byte) ( c - 48 );
                    break;
                case 'M':
                    glyph = 13;
                    break;
                default:
                    break;
            }
            this.drawImage( this.game.digitSprite, glyph, startX, y );
            startX += GameMain.digitW - 1;
        }
    }

    /**
     * Lists side pots 1 to sidePotCount in a box centred at (53, 69) and sized to the widest line.
     * Each line is the pot number, a dot and its pot text. The loop stops at the first empty pot.
     */
    private void drawSidePots()
    {
        byte potCount;
        String[] potTexts = new String[potCount = this.table.sidePotCount];
        int maxWidth = this.font.stringWidth( "Side Pots:" );

        for ( byte pot = 1; pot <= potCount; pot++ )
        {
            if ( this.table.pots[pot] <= 0 )
            {
                potCount--;
                break;
            }
            potTexts[pot - 1] = "";
            potTexts[pot - 1] = new StringBuffer().append( potTexts[pot - 1] ).append( pot ).toString();
            potTexts[pot - 1] = new StringBuffer().append( potTexts[pot - 1] ).append( "." ).toString();
            potTexts[pot - 1] = new StringBuffer().append( potTexts[pot - 1] ).append( this.table.potTexts[pot] ).toString();

            int width;
            if ( ( width = this.font.stringWidth( potTexts[pot - 1] ) ) > maxWidth )
            {
                maxWidth = width;
            }
        }

        int boxW = maxWidth + 6;
        // Example: two pots with lineHeight 10 give a height of 3 * 10 + 4 * 3 = 42.
        int boxH = ( potCount + 1 ) * this.font.lineHeight + ( potCount + 2 ) * 3;
        int boxX = 53 - ( boxW >> 1 );
        int boxY = 69 - ( boxH >> 1 );
        this.fillRectColor( boxX, boxY, boxW + 1, boxH, -16043749 );
        this.drawRect( boxX, boxY, boxW - 1, boxH, -15839 );

        Rect box = new Rect( boxX, boxY, boxW, this.font.lineHeight );
        box.top += 3;
        this.drawStyledText( "Side Pots:", box, this.font, 65536, -15839 );
        box.left += 3;
        for ( byte pot = 1; pot <= potCount; pot++ )
        {
            box.top += 3 + this.font.lineHeight;
            this.drawStyledText( potTexts[pot - 1], box, this.font, 0, -15839 );
        }
    }

    /**
     * Builds up to five result lines for the showdown banner and measures the widest one. With a
     * single winner, the first seat with winnings becomes the winner and is written back to
     * winners[0][0]. A winner other than the local player gets an upper-case name line and
     * "WINS!", and a split starts with "SPLIT POT!". With cards shown, the hand is named from
     * handRank and handCards; otherwise the text says the others folded.
     */
    private void computeResults()
    {
        for ( byte idx = 0; idx < 5; idx++ )
        {
            this.resultLines[idx] = "";
        }

        byte line = 0;
        byte winnerCount = this.table.winnerCounts[0];
        byte winner = this.table.winners[0][0];
        // syncTable runs before the winner is chosen, so winnings and texts are current.
        this.syncTable( this.table );
        PlayerProfile profile = this.table.players[winner];

        if ( winnerCount == 1 )
        {
            for ( byte seat = 0; seat < 6; seat++ )
            {
                if ( this.table.players[seat].winnings > 0 )
                {
                    winner = seat;
                    this.table.winners[0][0] = seat;
                    profile = this.table.players[winner];
                    break;
                }
            }
            if ( winner != this.seatIndex )
            {
                String name = profile.name.toUpperCase();
                // Names wider than 115 at this flag are cut to 115.
                if ( this.smallFont.stringWidthWithFlags( name, 16777216 ) > 115 )
                {
                    name = GameMain.truncateText( name, 115, this.smallFont, 16777216 );
                }
                this.resultLines[0] += name;
                line = 2;
                this.resultLines[1] += "WINS!";
            }
        }
        else
        {
            line = 1;
            this.resultLines[0] += "SPLIT POT!";
        }

        if ( this.table.cardsShown )
        {
            byte[] hand = profile.handCards;
            // handRank 0 and any unknown value fall to HIGH CARD. hand[0] holds the leading rank:
            // for two pair the second pair is hand[2], and for a full house the pair is hand[3].
            // Example, local winner with two pair: "TWO PAIR:", "<hand[0]> AND", "<hand[2]>.",
            // giving three lines.
            switch ( profile.handRank )
            {
                case 1:
                    this.resultLines[line++] += "PAIR OF";
                    this.resultLines[line] += GameStrings.cardRankNames[hand[0]][1];
                    break;

                case 2:
                    this.resultLines[line] += "TWO PAIR:";
                    this.resultLines[line + 1] += GameStrings.cardRankNames[hand[0]][1];
                    this.resultLines[line + 1] += " AND";
                    line += 2;
                    this.resultLines[line] += GameStrings.cardRankNames[hand[2]][1];
                    break;

                case 3:
                    this.resultLines[line] += "THREE OF";
                    this.resultLines[line + 1] += "A KIND:";
                    line += 2;
                    this.resultLines[line] += GameStrings.cardRankNames[hand[0]][1];
                    break;

                case 4:
                    // An ace-to-five straight is named after the five.
                    if ( hand[0] == 12 && hand[1] == 3 )
                    {
                        this.resultLines[line] += GameStrings.cardRankNames[3][0];
                    }
                    else
                    {
                        this.resultLines[line] += GameStrings.cardRankNames[hand[0]][0];
                    }
                    this.resultLines[line++] += "-HIGH";
                    this.resultLines[line] += "STRAIGHT";
                    break;

                case 5:
                    this.resultLines[line] += GameStrings.cardRankNames[hand[0]][0];
                    this.resultLines[line++] += "-HIGH";
                    this.resultLines[line] += "FLUSH";
                    break;

                case 6:
                    this.resultLines[line] += "FULL HOUSE:";
                    this.resultLines[line + 1] += GameStrings.cardRankNames[hand[0]][1];
                    this.resultLines[line + 1] += " OVER";
                    line += 2;
                    this.resultLines[line] += GameStrings.cardRankNames[hand[3]][1];
                    break;

                case 7:
                    this.resultLines[line] += "FOUR OF";
                    this.resultLines[line + 1] += "A KIND:";
                    line += 2;
                    this.resultLines[line] += GameStrings.cardRankNames[hand[0]][1];
                    break;

                case 8:
                    if ( hand[0] == 12 && hand[1] == 3 )
                    {
                        this.resultLines[line] += GameStrings.cardRankNames[3][0];
                    }
                    else
                    {
                        this.resultLines[line] += GameStrings.cardRankNames[hand[0]][0];
                    }
                    this.resultLines[line] += "-HIGH";
                    this.resultLines[line + 1] += "STRAIGHT";
                    line += 2;
                    this.resultLines[line] += "FLUSH";
                    break;

                case 9:
                    this.resultLines[line++] += "ROYAL";
                    this.resultLines[line] += "FLUSH";
                    break;

                default:
                    this.resultLines[line] += "HIGH CARD";
                    break;
            }
            // The period goes on whichever line was written last.
            this.resultLines[line] += ".";
        }
        else
        {
            // In heads-up the folded player is named: the one of seats 0 and 1 that is not the
            // winner.
            if ( this.gameType == 1 )
            {
                if ( winner == 0 )
                {
                    this.resultLines[line++] = this.table.players[1].name.toUpperCase();
                }
                else
                {
                    this.resultLines[line++] = this.table.players[0].name.toUpperCase();
                }
            }
            else
            {
                this.resultLines[line++] = "ALL OTHER";
                this.resultLines[line++] = "PLAYERS";
            }
            this.resultLines[line] = "FOLDED.";
        }

        // Example: an opponent wins with a flush, giving the name, "WINS!", "<rank>-HIGH" and
        // "FLUSH." for a resultCount of 4.
        this.resultCount = (byte) ( line + 1 );
        this.resultWidth = 0;
        for ( byte idx = 0; idx < 5; idx++ )
        {
            int width;
            if ( ( width = this.smallFont.stringWidthWithFlags( this.resultLines[idx], 16777216 ) ) > this.resultWidth )
            {
                this.resultWidth = width;
            }
        }
    }

    /**
     * Picks the avatar spot: the local footer, the heads-up big portrait, or the slot row. The big
     * portrait uses opponentAvatar once it is ready, otherwise the heads-up sprite loaded in
     * onShow.
     */
    private void drawAvatar( byte seat, boolean big )
    {
        int x;
        int y;
        if ( seat == this.seatIndex )
        {
            x = 1;
            y = 233;
        }
        else
        {
            byte slot = this.seatSlot( seat );
            if ( big )
            {
                x = 133;
                y = 19;
            }
            else
            {
                x = 186;
                y = 4 + 53 * slot;
            }
        }

        byte avatar = this.seatAvatars[seat];
        if ( big )
        {
            if ( this.opponentAvatarReady )
            {
                this.drawImage( this.opponentAvatar, 0, x, y );
                return;
            }
            this.drawImage( this.game.headsUpAvatar, 0, x, y );
            return;
        }

        // 50 marks a downloaded photo; until it arrives the default avatar is shown.
        if ( avatar == 50 )
        {
            if ( this.avatarLoaded[seat] )
            {
                this.drawImage( this.avatarImages[seat], 0, x, y );
                return;
            }
            this.drawImage( this.game.avatarSprite, 6, x, y );
            return;
        }
        this.drawImage( this.game.avatarSprite, avatar, x, y );
    }

    /**
     * Shows the local options as one numbered line, with "4.INFO" added in tournaments. Example:
     * options 1, 4 and 6 read "1.FOLD 2.CALL(amount) 3.RAISE". The text is rebuilt only when the
     * options differ from lastOptions; otherwise the cached turnInfoText is drawn.
     */
    private void drawTurnOptions()
    {
        if ( this.table.activeSeat != this.seatIndex )
        {
            return;
        }
        if ( !this.isLocalTurn() )
        {
            return;
        }
        if ( this.animating )
        {
            return;
        }
        if ( this.timeLeft <= 0 )
        {
            return;
        }

        PlayerProfile profile = this.table.players[this.seatIndex];
        boolean unchanged = true;
        for ( byte idx = 0; idx < 3; idx++ )
        {
            if ( profile.options[idx] != this.lastOptions[idx] )
            {
                unchanged = false;
                break;
            }
        }

        if ( !unchanged )
        {
            this.turnInfoText = "";
            for ( byte idx = 0; idx < 3; idx++ )
            {
                byte option;
                if ( ( option = profile.options[idx] ) != 0 )
                {
                    this.turnInfoText = new StringBuffer().append( this.turnInfoText ).append( idx + 1 ).toString();
                    this.turnInfoText = new StringBuffer().append( this.turnInfoText ).append( "." ).toString();
                    switch ( option )
                    {
                        case 1:
                            this.turnInfoText = new StringBuffer().append( this.turnInfoText ).append( "FOLD" ).toString();
                            break;
                        case 2:
                            this.turnInfoText = new StringBuffer().append( this.turnInfoText ).append( "CHECK/FOLD" ).toString();
                            break;
                        case 3:
                            this.turnInfoText = new StringBuffer().append( this.turnInfoText ).append( "CHECK" ).toString();
                            break;
                        case 4:
                            this.turnInfoText = new StringBuffer().append( this.turnInfoText ).append( "CALL" ).toString();
                            this.turnInfoText = new StringBuffer().append( this.turnInfoText ).append( "(" ).toString();
                            this.turnInfoText = new StringBuffer().append( this.turnInfoText )
                                    .append( GameMain.formatMoney( this.table.currentBet - profile.bet ) ).toString();
                            this.turnInfoText = new StringBuffer().append( this.turnInfoText ).append( ")" ).toString();
                            break;
                        case 5:
                            this.turnInfoText = new StringBuffer().append( this.turnInfoText ).append( "BET" ).toString();
                            break;
                        case 6:
                            this.turnInfoText = new StringBuffer().append( this.turnInfoText ).append( "RAISE" ).toString();
                            break;
                        case 7:
                            this.turnInfoText = new StringBuffer().append( this.turnInfoText ).append( "ALL-IN" ).toString();
                            break;
                        default:
                            break;
                    }
                    this.turnInfoText = new StringBuffer().append( this.turnInfoText ).append( " " ).toString();
                }
            }
            if ( this.gameType == 2 )
            {
                this.turnInfoText = new StringBuffer().append( this.turnInfoText ).append( "4.INFO" ).toString();
            }
        }

        Rect box;
        ( box = new Rect() ).left = 15;
        box.top = 308;
        box.width = 210;
        box.height = 10;
        this.drawStyledText( this.turnInfoText, box, this.font, 65536, -1 );
    }

    /**
     * Hands off to the painter for animType. Type 4 slides the result text in only while the hand
     * is over.
     */
    private void drawAnimation()
    {
        if ( !this.animating )
        {
            return;
        }
        switch ( this.animType )
        {
            case 1:
                this.drawFlopDeal();
                return;
            case 2:
                this.drawTurnRiverDeal( false );
                return;
            case 3:
                this.drawTurnRiverDeal( true );
                return;
            case 4:
                if ( this.table.handOver )
                {
                    this.drawResultText( this.animIndex );
                    return;
                }
                break;
            case 5:
                this.drawHoleDeal();
                break;
            default:
                break;
        }
    }

    /**
     * Moves the dealing card along Assets.flopDealX and flopDealY, with the third flop card's face
     * beside it until updateAnimation reveals it. Heads-up draws no flop animation.
     */
    private void drawFlopDeal()
    {
        if ( this.gameType == 1 )
        {
            return;
        }
        byte x = Assets.flopDealX[this.animIndex];
        byte y = Assets.flopDealY[this.animIndex];
        if ( !this.revealedCommunity[2] )
        {
            this.drawCard( x + 13, y + 3, this.table.board[2] );
        }
        this.drawImage( this.game.dealingCard, 0, x, y );
    }

    /**
     * The turn uses board card 3. The river uses card 4 and shifts 21 pixels right, one card slot.
     */
    private void drawTurnRiverDeal( boolean river )
    {
        if ( this.gameType == 1 )
        {
            return;
        }
        int x = Assets.turnDealX[this.animIndex];
        byte y = Assets.turnDealY[this.animIndex];
        int card = 3;
        if ( river )
        {
            x += 21;
            card = 4;
        }
        if ( !this.revealedCommunity[card] )
        {
            this.drawCard( x + 13, y + 3, this.table.board[card] );
        }
        this.drawImage( this.game.dealingCard, 0, x, y );
    }

    // Hole cards fly from the top left corner towards each seat, one after another.
    private void drawHoleDeal()
    {
        byte dealt = this.table.dealtCount;
        for ( byte idx = 0; idx < dealt; idx++ )
        {
            byte seat = this.table.dealOrder[idx];
            byte step;
            // Card idx starts idx steps after the first card and lasts 10 steps. step % 5 sends it
            // along the same line twice, from 1/6 to 5/6 of the way to its target.
            if ( ( step = (byte) ( this.animIndex - idx ) ) >= 0 && step < 10 )
            {
                byte frame = (byte) ( step % 5 );
                int targetX;
                int targetY;
                if ( seat == this.seatIndex )
                {
                    targetX = 52;
                    targetY = 257;
                }
                else if ( this.gameType == 1 )
                {
                    targetX = 158;
                    targetY = 164;
                }
                else
                {
                    int rowY = 53 * this.seatSlot( seat );
                    targetX = 187 + ( 4 - seat ) * 2;
                    targetY = 39 + rowY;
                }
                // Example: target (52, 257) at frame 2 is drawn at (26, 128).
                int scaledX = targetX * ( frame + 1 );
                int scaledY = targetY * ( frame + 1 );
                this.drawImage( this.game.cardBack, 0, scaledX / 6, scaledY / 6 );
            }
        }
    }

    /**
     * Fills the screen with the standings: heading, how many remain, the top rows, the local row
     * highlighted, and the last place.
     */
    private void drawTourneyInfo()
    {
        this.messageBox.setBounds( 0, 0, 240, 320 );
        this.messageBox.clearText();
        this.messageBox.paint( this.g );

        Rect box;
        ( box = new Rect() ).left = 30;
        box.width = 180;
        box.height = 20;
        box.top = 40;
        this.drawStyledText( "TOURNEY INFO", box, this.game.fontSets[2], 65536, -15839 );

        box.top = 60;
        String remainText = new StringBuffer().append( "" ).append( this.tourney.remaining ).append( " of " )
                .append( this.tourney.count ).append( " remain." ).toString();
        this.drawStyledText( remainText, box, this.game.fontSets[2], 65536, -1 );

        int myPlace = this.findLocalPlace();
        boolean isLast = false;
        if ( myPlace + 1 == this.tourney.remaining )
        {
            isLast = true;
        }
        boolean inTop = false;
        if ( myPlace < 5 )
        {
            inTop = true;
        }

        box.top = 80;
        // Up to five top rows are shown when the local player is last or in the top five,
        // otherwise four, never more than remain. Outside the top five the local row is added, and
        // the last row follows when the player is not last and more than five remain.
        byte rows = 4;
        if ( isLast || inTop )
        {
            rows = 5;
        }
        if ( this.tourney.remaining < rows )
        {
            rows = (byte) this.tourney.remaining;
        }
        for ( byte row = 0; row < rows; row++ )
        {
            int color = -1;
            if ( inTop && myPlace == row )
            {
                color = -16711681;
            }
            this.drawTourneyRow( box, row, color );
            box.top += 15;
        }
        if ( !inTop )
        {
            this.drawTourneyRow( box, myPlace, -16711681 );
            box.top += 15;
        }
        if ( !isLast && this.tourney.remaining > 5 )
        {
            this.drawTourneyRow( box, this.tourney.remaining - 1, -1 );
        }
    }

    /**
     * Draws the place label and name, then the chip count, in the same box with different text
     * flags.
     */
    private void drawTourneyRow( Rect box, int row, int color )
    {
        String first = new StringBuffer().append( "" ).append( this.tourney.placeLabel( row ) ).toString();
        String second = new StringBuffer().append( first ).append( "  " ).toString();
        this.drawStyledText( new StringBuffer().append( second ).append( this.tourney.rowName( row ) ).toString(), box,
                this.game.fontSets[1], 262144, color );
        this.drawStyledText( new StringBuffer().append( "" ).append( this.tourney.rowChips( row ) ).toString(), box,
                this.game.fontSets[1], 524288, color );
    }

    /**
     * Sets up an animation at step 0. Type 1 flop takes 10 steps, 2 turn and 3 river take 7, and 4
     * result takes 10 after computing its text and ending the turn timer. Type 5 hole deal takes 2
     * * dealtCount + 5 steps, 17 for six dealt; finishAnimation then reveals every hole card,
     * whatever step each reached.
     */
    private void startAnimation( byte type )
    {
        this.animating = true;
        this.animDelay = 1;
        this.animIndex = 0;
        this.animType = type;
        switch ( this.animType )
        {
            case 1:
                this.animLength = 10;
                return;
            case 2:
            case 3:
                this.animLength = 7;
                return;
            case 4:
                this.computeResults();
                this.animLength = 10;
                this.turnActive = false;
                return;
            case 5:
                this.animLength = (byte) ( ( this.table.dealtCount << 1 ) + 5 );
                break;
            default:
                break;
        }
    }

    /**
     * Moves the animation one step per call, since animDelay is reset to 1, revealing cards as it
     * goes. Flop cards appear at steps 2, 4 and 6, and the turn or river card from step 3. In the
     * hole deal, a seat's first card appears 5 steps after its deal starts and its second after
     * 10. At animLength, finishAnimation ends it.
     */
    private void updateAnimation()
    {
        if ( !this.animating )
        {
            return;
        }
        if ( this.animType == -1 )
        {
            return;
        }
        if ( --this.animDelay > 0 )
        {
            return;
        }

        switch ( this.animType )
        {
            case 1:
                if ( this.animIndex > 1 )
                {
                    this.revealedCommunity[0] = true;
                    if ( this.animIndex > 3 )
                    {
                        this.revealedCommunity[1] = true;
                        if ( this.animIndex > 5 )
                        {
                            this.revealedCommunity[2] = true;
                        }
                    }
                }
                break;

            case 2:
            case 3:
                if ( this.animIndex > 2 )
                {
                    // animType 2 reveals board card 3 and type 3 reveals card 4.
                    this.revealedCommunity[3 + ( this.animType - 2 )] = true;
                }
                break;

            case 5:
            {
                byte dealt = this.table.dealtCount;
                for ( byte idx = 0; idx < dealt; idx++ )
                {
                    byte seat = this.table.dealOrder[idx];
                    byte step;
                    if ( ( step = (byte) ( this.animIndex - idx ) ) >= 10 )
                    {
                        this.revealedHole[seat][1] = true;
                    }
                    if ( step >= 5 )
                    {
                        this.revealedHole[seat][0] = true;
                    }
                }
                break;
            }

            default:
                break;
        }

        this.animDelay = 1;
        if ( ++this.animIndex >= this.animLength )
        {
            this.finishAnimation();
        }
    }

    /**
     * After the result animation, the PokerBrat may say a random line from the chosen remark
     * group. After the hole deal, all hole flags are set. animIndex and animType then go to -1,
     * which means no animation.
     */
    private void finishAnimation()
    {
        switch ( this.animType )
        {
            case 4:
                if ( this.bratRemark != -1 )
                {
                    byte pick = (byte) Deck.randomInt( GameStrings.bratRemarks[this.bratRemark].length );
                    String remark = GameStrings.bratRemarks[this.bratRemark][pick];
                    this.showBubble( this.bratSeat, remark );
                }
                this.bratRemark = -1;
                this.bratRaised = false;
                break;

            case 5:
                for ( byte seat = 0; seat < 6; seat++ )
                {
                    this.revealedHole[seat][0] = true;
                    this.revealedHole[seat][1] = true;
                }
                break;

            default:
                break;
        }
        this.animating = false;
        this.animIndex = -1;
        this.animType = -1;
    }

    private boolean isLocalTurn()
    {
        return this.isSeatTurn( this.seatIndex );
    }

    /**
     * True only when this seat is acting, the table waits for it, no animation is running, and the
     * round is a betting round: 3, 5, 7 or 9.
     */
    private boolean isSeatTurn( byte seat )
    {
        if ( this.table == null )
        {
            return false;
        }
        if ( this.table.activeSeat != seat )
        {
            return false;
        }
        if ( !this.table.waitingForAction )
        {
            return false;
        }
        if ( this.animating )
        {
            return false;
        }
        if ( this.table.round != 3 && this.table.round != 5 && this.table.round != 7 && this.table.round != 9 )
        {
            return false;
        }
        // A side effect: any painter asking whether it is a seat's turn also reveals that seat's
        // hole cards.
        this.revealedHole[seat][0] = true;
        this.revealedHole[seat][1] = true;
        return true;
    }

    /**
     * Returns a random nickname followed either by the drawn number, when it is below 50, or by a
     * random suffix. Example: a draw of 17 gives the nickname plus "17".
     */
    private static String randomPlayerName()
    {
        byte nameIndex = (byte) Deck.randomInt( GameStrings.playerNicknames.length );
        String baseName = GameStrings.playerNicknames[nameIndex];
        byte number;
        String name;
        if ( ( number = (byte) Deck.randomInt( 100 ) ) < 50 )
        {
            name = new StringBuffer().append( baseName ).append( number ).toString();
        }
        else
        {
            byte suffixIndex = (byte) Deck.randomInt( GameStrings.nameSuffixes.length );
            name = new StringBuffer().append( baseName ).append( GameStrings.nameSuffixes[suffixIndex] ).toString();
        }
        return name;
    }

    // Maps a seat to its screen slot so that the local player always sits in slot 5.
    private byte seatSlot( byte seat )
    {
        // Heads-up: seat 2 goes to slot 1, the local seat to slot 5, and every other seat to slot
        // 0.
        if ( this.gameType == 1 )
        {
            if ( seat == 2 )
            {
                return 1;
            }
            if ( this.seatIndex == seat )
            {
                return 5;
            }
            return 0;
        }
        // Rotates seats so that the local seat lands on slot 5. Example: with local seat 2, seat 2
        // gives 5, seat 3 gives 0 and seat 1 gives 4.
        return (byte) ( ( 5 - this.seatIndex + seat ) % 6 );
    }

    private void validateRaise()
    {
        // Parses the form text, so the text must hold digits only. Empty text, after the clear key
        // took the last digit, counts as 0.
        this.raiseAmount = this.raiseForm.text.length() == 0 ? 0 : Integer.parseInt( this.raiseForm.text );
        // canLower and canRaise gate the step keys and set the arrow colours. At exactly minRaise
        // only lowering is blocked, and at maxRaise only raising.
        this.canLower = true;
        this.canRaise = true;
        if ( this.raiseAmount <= this.table.minRaise )
        {
            this.canLower = false;
        }
        if ( this.raiseAmount >= this.table.maxRaise )
        {
            this.canRaise = false;
        }
        this.raiseForm.style.foregroundColor = -16777216;
        this.raiseForm.style.selectedColor = -16777216;
        if ( this.raiseAmount < this.table.minRaise || this.raiseAmount > this.table.maxRaise )
        {
            this.raiseForm.style.foregroundColor = -3735552;
            this.raiseForm.style.selectedColor = -3735552;
        }
    }

    /**
     * Shows the bet box, the amount field, and one arrow on each side of the field, bright when
     * that step is possible and dim when not.
     */
    private void drawRaisePrompt()
    {
        this.drawImage( this.game.betBoxSprite, 0, 92, 275 );
        this.raiseForm.paint( this.g );

        SoftKeyBar softKeys = SoftKeyBar.getInstance();
        // While the prompt is drawn, the soft keys switch to the normal icon set. onKey puts the
        // red set back when the prompt closes.
        SoftKeyBar.setSlotImage( 4, this.game.checkIcon );
        SoftKeyBar.setSlotImage( 3, this.game.backIcon );
        SoftKeyBar.setSlotImage( 0, this.game.checkIcon );
        SoftKeyBar.setSlotImage( 1, this.game.crossIcon );
        softKeys.paint( this.g );

        int leftX = this.raiseX;
        leftX -= 9;
        leftX -= 4;
        int arrowY = this.raiseY + 4;
        if ( this.canLower )
        {
            this.drawArrow( leftX, arrowY, 0, -15839 );
        }
        else
        {
            this.drawArrow( leftX, arrowY, 0, -8167680 );
        }

        int rightX = this.raiseX + this.raiseW;
        rightX += 7;
        if ( this.canRaise )
        {
            this.drawArrow( rightX, arrowY, 1, -15839 );
        }
        else
        {
            this.drawArrow( rightX, arrowY, 1, -8167680 );
        }

        Rect box;
        ( box = new Rect() ).left = 15;
        box.top = 308;
        box.width = 210;
        box.height = 10;
        this.drawStyledText( "Please enter amount (*=All-in)", box, this.font, 65536, -1 );
    }

    private void drawChatForm()
    {
        if ( this.chatForm == null )
        {
            return;
        }
        this.drawRect( 0, 308, 227, 12, -15839 );
        this.chatForm.paint( this.g );
    }

    /**
     * Counts down every slot's bubble once per processed update.
     */
    private void updateBubbles()
    {
        for ( int i = 0; i < 6; i++ )
        {
            this.seatBubbles[i].countDown();
        }
    }

    private void showBubble( byte seat, String text )
    {
        byte slot = this.seatSlot( seat );
        this.seatBubbles[slot].setText( text );
        // A bubble lasts (1 + lineCount) seconds in 50 ms ticks. Example: two lines give 3 * 1000
        // / 50 = 60 ticks.
        this.seatBubbles[slot].remainingTicks = ( 1 + this.seatBubbles[slot].lineCount ) * 1000 / 50;
    }

    private void drawMenuHint()
    {
        if ( !this.raiseOpen && !this.chatActive )
        {
            Widget.drawArrow( this.g, 234, 317, 3, -1 );
        }
    }

    /**
     * Copies the tournament's seating into SeatTable. Seats without an entry are vacated. A seat
     * whose entry changed since the last call is seated again as kind 2 with the entry's name,
     * chips and avatar. A seat with an unchanged entry keeps its SeatTable stack, so prevSlotIds
     * must always reflect what was last seated.
     */
    private void syncSeatsFromTourney()
    {
        for ( byte seat = 0; seat < 6; seat++ )
        {
            short playerId;
            if ( ( playerId = this.tourney.playerIdAt( seat ) ) == -1 )
            {
                if ( this.seats.slots[seat] != null )
                {
                    this.seats.slots[seat].occupied = false;
                }
            }
            else if ( this.prevSlotIds[seat] != playerId )
            {
                String name = this.tourney.seatName( seat );
                int stake = this.tourney.seatChips( seat );
                this.seats.slots[seat].sit( name, (byte) 2, stake );
                this.playerNames[seat] = GameMain.truncateText( name, 60, this.font, 524288 );
                this.seatAvatars[seat] = this.tourney.seatAvatar( seat );
            }
            this.prevSlotIds[seat] = playerId;
        }
    }

    /**
     * Returns the 0-based rank of entry 0, the local player, in tourney.order, or 0 if it is not
     * found.
     */
    private int findLocalPlace()
    {
        int place = 0;
        for ( int idx = 0; idx < this.tourney.count; idx++ )
        {
            if ( this.tourney.order[idx] == 0 )
            {
                place = idx;
                break;
            }
        }
        return place;
    }

    public final boolean writeState( DataOutputStream stream ) throws Exception
    {
        // Field order must match readState: size, variant, level, seat table, tournament table.
        stream.writeShort( this.tourney.count );
        stream.writeByte( this.variantIndex );
        stream.writeByte( this.levelIndex );
        // Returns false as soon as either table fails to save, leaving tourneySaved untouched.
        if ( !this.seats.save( stream ) )
        {
            return false;
        }
        if ( !this.tourney.save( stream ) )
        {
            return false;
        }
        this.game.tourneySaved = true;
        return true;
    }

    /**
     * Reads back what writeState wrote, in the same order, and rebuilds tourney with the stored
     * size before loading it. With skipTourneyLoad set, nothing is read.
     */
    public final void readState( DataInputStream stream ) throws Exception
    {
        if ( this.game.skipTourneyLoad )
        {
            return;
        }
        short size = stream.readShort();
        this.variantIndex = stream.readByte();
        this.levelIndex = stream.readByte();
        this.seats.load( stream );
        this.tourney = new SlotTable( size, (byte) 6, (short) 0, (byte) 0 );
        this.tourney.load( stream );
        this.syncSeatsFromTourney();
    }

    /**
     * Network callback with avatar photos. It first adds up the sizes of all entries (tag 128,
     * size in tag 10) to find where the image data starts, then slices each image in turn. Any
     * parse failure is dropped, and the result is always false.
     */
    public final boolean accept( Request request )
    {
        try
        {
            // The images are packed back to back at the end of the response body.
            TlvNode root;
            // Example: sizes 300 and 500 in a 2000-byte response place the first image at bytes
            // 1200-1499 and the second at 1500-1999.
            int count = ( root = GameMain.parseResponse( request ) ).getChildByTag( 4 ).getIntValue();
            TlvNode entry = null;
            int remaining = 0;
            for ( int idx = 0; idx < count; idx++ )
            {
                entry = root.getNextChildByTag( 128, entry );
                remaining += entry.getChildByTag( 10 ).getIntValue();
            }

            TlvNode item = null;
            for ( int idx = 0; idx < count; idx++ )
            {
                int size = ( item = root.getNextChildByTag( 128, item ) ).getChildByTag( 10 ).getIntValue();
                int offset = request.response.length - remaining;
                remaining -= size;
                byte[] bytes = new byte[size];
                System.arraycopy( request.response, offset, bytes, 0, size );
                Image image = Image.createImage( bytes, 0, size );

                // Heads-up has a single opponent, so the image goes to the big portrait. Otherwise
                // it goes to every seat whose stored user id matches tag 1.
                if ( this.gameType == 1 )
                {
                    if ( this.opponentAvatar == null )
                    {
                        this.opponentAvatar = new SpriteSheet();
                    }
                    this.opponentAvatar.setImage( image );
                    this.opponentAvatarReady = true;
                }
                else
                {
                    int userId = item.getChildByTag( 1 ).getIntValue();
                    for ( int seat = 0; seat < 6; seat++ )
                    {
                        if ( this.avatarUserIds[seat] == userId )
                        {
                            if ( this.avatarImages[seat] == null )
                            {
                                this.avatarImages[seat] = new SpriteSheet();
                            }
                            this.avatarImages[seat].setImage( image );
                            this.avatarLoaded[seat] = true;
                        }
                    }
                }
            }
            // The next seat that still needs a photo may be requested now.
            this.avatarRequestPending = false;
        }
        catch ( Exception e )
        {
        }
        return false;
    }

    /**
     * Connection events: 6 reads the next game packet, 17 with param 1 sends the join request, and
     * 18 reports a failed connection. 219 stops after the superclass has seen it.
     */
    public final void handleEvent( int eventId, int param, int extra )
    {
        super.handleEvent( eventId, param, extra );
        if ( eventId == 219 )
        {
            return;
        }
        if ( eventId == 6 )
        {
            GameMain.flushInput();
            this.handlePacket( this.connection.nextGamePacket() );
            return;
        }
        if ( eventId == 17 )
        {
            GameMain.flushInput();
            if ( param == 1 )
            {
                this.sendAction( -10, 0 );
                return;
            }
        }
        else if ( eventId == 18 )
        {
            try
            {
                UdpConnection.shutdownInstance();
            }
            catch ( Exception e )
            {
            }
            GameMain.flushInput();
            String head = new StringBuffer().append( "Cannot connect to the server. Please try again later." )
                    .append( " - " ).toString();
            String message = new StringBuffer().append( head ).append( this.connection.errorMessage ).toString();
            this.messageBox.setText( message );
            this.messageShown = true;
            this.messageFresh = true;
            GameMain.setSoftKeys( 4, -1 );
            this.disconnected = true;
        }
    }

    /**
     * Decodes one server packet by its first byte. Unless it was the join reply, it then runs
     * onCommand and rebuilds the reveal flags from the round held before the packet. Hole cards
     * show from round 3, the flop from 5, the turn from 7 and the river from 9. Rounds 2, 4, 6, 8
     * and 11 start the matching animation.
     */
    private void handlePacket( DataInputStream stream )
    {
        boolean refresh = true;
        if ( stream == null )
        {
            return;
        }

        byte round = this.table.round;
        try
        {
            byte type = stream.readByte();
            int previousType = this.lastPacketType;
            this.lastPacketType = type;
            switch ( type )
            {
                case -10:
                    this.readJoinReply( stream );
                    refresh = false;
                    break;
                case -9:
                case -6:
                    this.readErrorMessage( stream );
                    break;
                case -8:
                    this.readChat( stream );
                    break;
                case -5:
                    this.readNotice( stream );
                    break;
                case 1:
                    if ( this.joined )
                    {
                        this.readGameState( stream );
                    }
                    break;
                case 2:
                    // A player list does not count as the last packet type; the previous type is
                    // kept.
                    this.lastPacketType = previousType;
                    this.readPlayers( stream );
                    break;
                case 3:
                    this.readNewHand( stream );
                    break;
                case 5:
                    this.readKickWarning( stream );
                    break;
                default:
                    break;
            }
        }
        catch ( Exception e )
        {
        }

        if ( refresh )
        {
            this.onCommand( 0 );

            // Show every card that was already dealt before this round.
            for ( byte card = 0; card < 5; card++ )
            {
                this.revealedCommunity[card] = false;
            }
            for ( byte seat = 0; seat < 6; seat++ )
            {
                this.revealedHole[seat][0] = false;
                this.revealedHole[seat][1] = false;
            }
            // Cards dealt in earlier rounds are shown at once, and only the round's own deal is
            // animated.
            if ( round > 2 )
            {
                for ( byte seat = 0; seat < 6; seat++ )
                {
                    this.revealedHole[seat][0] = true;
                    this.revealedHole[seat][1] = true;
                }
                if ( round > 4 )
                {
                    this.revealedCommunity[0] = true;
                    this.revealedCommunity[1] = true;
                    this.revealedCommunity[2] = true;
                    if ( round > 6 )
                    {
                        this.revealedCommunity[3] = true;
                        if ( round > 8 )
                        {
                            this.revealedCommunity[4] = true;
                        }
                    }
                }
            }

            switch ( round )
            {
                case 2:
                    this.startAnimation( (byte) 5 );
                    return;
                case 4:
                    this.startAnimation( (byte) 1 );
                    return;
                case 6:
                    this.startAnimation( (byte) 2 );
                    return;
                case 8:
                    this.startAnimation( (byte) 3 );
                    return;
                case 11:
                    // Round 11 marks the hand over before the result animation computes its text.
                    this.table.handOver = true;
                    this.startAnimation( (byte) 4 );
                    break;
                default:
                    break;
            }
        }
    }

    private void readJoinReply( DataInputStream stream )
    {
        try
        {
            // A negative seat means the join was refused and a reason follows.
            byte seat;
            if ( ( seat = stream.readByte() ) < 0 )
            {
                String message = stream.readUTF();
                this.messageBox.setText( message );
                this.messageShown = true;
                this.messageFresh = true;
                GameMain.setSoftKeys( 4, -1 );
                this.disconnected = true;
                return;
            }

            // On success the reply carries the seat, a session id for the connection, and the
            // player list.
            this.seatIndex = seat;
            short sessionId = stream.readShort();
            this.connection.setSession( sessionId, this.seatIndex );
            this.playerNames[this.seatIndex] = GameMain.truncateText( this.playerName, 60, this.font, 524288 );
            this.seatAvatars[this.seatIndex] = this.avatarCode;
            this.readPlayers( stream );
            // joined is set only after the list has been read. From then on sendAction lets game
            // actions through.
            this.joined = true;
            this.loadOwnAvatar();
            return;
        }
        catch ( Exception e )
        {
            return;
        }
    }

    private void readErrorMessage( DataInputStream stream )
    {
        try
        {
            String message = stream.readUTF();
            this.messageBox.setText( message );
            this.messageShown = true;
            this.messageFresh = true;
            GameMain.setSoftKeys( 4, -1 );
            this.disconnected = true;
            return;
        }
        catch ( Exception e )
        {
            return;
        }
    }

    /**
     * Marks every seat empty, then reads count entries of seat, name, chips and avatar. Seats left
     * empty lose all their avatar data afterwards, even if reading stopped part way.
     */
    private void readPlayers( DataInputStream stream )
    {
        for ( byte seat = 0; seat < 6; seat++ )
        {
            this.table.players[seat].seated = false;
        }
        try
        {
            byte count = stream.readByte();
            for ( byte idx = 0; idx < count; idx++ )
            {
                byte seat = stream.readByte();
                this.table.players[seat].seated = true;
                String name = GameMain.stripParenthesis( stream.readUTF() );
                this.playerNames[seat] = GameMain.truncateText( name, 60, this.font, 524288 );
                this.table.players[seat].name = this.playerNames[seat];
                this.table.players[seat].chips = stream.readInt();

                // Values below 50 are built-in avatars, anything else is a user id with a photo.
                int avatar = stream.readInt();
                // Avatar changes for other seats reset the cached photo. A built-in avatar is
                // stored directly, and in heads-up its big sprite is loaded. A user id marks the
                // seat as 50 so that requestAvatars fetches the photo.
                if ( seat != this.seatIndex )
                {
                    if ( avatar < 50 )
                    {
                        if ( avatar != this.seatAvatars[seat] )
                        {
                            this.avatarLoaded[seat] = false;
                            this.avatarImages[seat] = null;
                            this.seatAvatars[seat] = (byte) avatar;
                            if ( this.gameType == 1 )
                            {
                                this.opponentAvatar = null;
                                this.opponentAvatar = this.game.loadSprite( 43 + avatar );
                                this.opponentAvatarReady = true;
                            }
                            else
                            {
                                this.avatarUserIds[seat] = 0;
                            }
                        }
                    }
                    else if ( avatar != this.avatarUserIds[seat] )
                    {
                        this.seatAvatars[seat] = 50;
                        if ( this.gameType == 1 )
                        {
                            this.opponentAvatarReady = false;
                            this.opponentAvatar = null;
                        }
                        this.avatarLoaded[seat] = false;
                        this.avatarImages[seat] = null;
                        this.avatarUserIds[seat] = avatar;
                    }
                }
            }
        }
        catch ( Exception e )
        {
        }

        for ( byte seat = 0; seat < 6; seat++ )
        {
            if ( !this.table.players[seat].seated )
            {
                this.avatarLoaded[seat] = false;
                this.avatarImages[seat] = null;
                this.avatarUserIds[seat] = 0;
                this.seatAvatars[seat] = 0;
            }
        }
    }

    // Requests the photo of the first seat that still needs one.
    private void requestAvatars()
    {
        // Only one request is in flight at a time: the flag is set here and cleared by accept.
        if ( this.avatarRequestPending )
        {
            return;
        }
        for ( int seat = 0; seat < 6; seat++ )
        {
            if ( seat != this.seatIndex && this.seatAvatars[seat] == 50 && !this.avatarLoaded[seat]
                    && this.avatarUserIds[seat] > 0 )
            {
                String query = new StringBuffer().append( "&users[]=" ).append( this.avatarUserIds[seat] ).toString();
                int kind;
                if ( this.gameType == 1 )
                {
                    kind = 1;
                }
                else
                {
                    kind = 0;
                }
                String url = this.game.buildAvatarUrl( query, (byte) kind );
                this.avatarRequestPending = true;
                this.networkQueue.query( url, this );
                // Setting seat to 6 ends the loop after the first request.
                seat = 6;
            }
        }
    }

    /**
     * Starts a new online hand: clears any kick warning, hides cards, ends the showdown, clears
     * action labels and rereads the players.
     */
    private void readNewHand( DataInputStream stream )
    {
        this.warnCountdown = 0;
        this.kickWarning = false;
        this.table.cardsShown = false;
        this.table.handOver = false;
        this.clearActions();
        this.readPlayers( stream );
    }

    /**
     * Reads the full table state in a fixed field order, which has to match the server's layout
     * byte for byte. A read failure leaves the fields read so far in place.
     */
    private void readGameState( DataInputStream stream )
    {
        this.timedOut = false;
        if ( this.noticeShown && this.noticeCountdown < 0 )
        {
            this.noticeShown = false;
        }
        try
        {
            this.table.blindsRaised = false;
            this.table.handOver = false;
            // The turn length arrives in seconds and is turned into 50 ms ticks. Example: 20
            // seconds gives 400.
            this.turnTimeout = stream.readInt() * 1000 / 50;

            byte flags = stream.readByte();
            // Flag bits: 4 means bets collected, 2 waiting for action, 1 cards shown.
            this.table.betsCollected = ( flags & 4 ) != 0;
            this.table.waitingForAction = ( flags & 2 ) != 0;
            this.table.cardsShown = ( flags & 1 ) != 0;

            this.table.dealer = stream.readByte();
            this.table.round = stream.readByte();
            this.table.playerCount = stream.readByte();
            this.table.dealtCount = stream.readByte();
            this.table.raiseStep = stream.readInt();
            this.table.activeSeat = stream.readByte();
            this.table.currentBet = stream.readInt();
            for ( byte idx = 0; idx < 6; idx++ )
            {
                this.table.dealOrder[idx] = stream.readByte();
            }
            this.table.sidePotCount = stream.readByte();
            for ( byte idx = 0; idx < 5; idx++ )
            {
                this.table.pots[idx] = stream.readInt();
            }
            // One byte between the pots and the board is read and dropped.
            stream.readByte();
            for ( byte idx = 0; idx < 5; idx++ )
            {
                this.table.board[idx] = stream.readByte();
            }
            for ( byte seat = 0; seat < 6; seat++ )
            {
                this.readPlayerState( this.table.players[seat], stream );
            }

            // The raise limits follow from the acting player's stack. With no seat to act (active
            // seat -1, as at the showdown) they are left as they were.
            if ( this.table.activeSeat >= 0 )
            {
                // Example: stack 1000, raiseStep 100, currentBet 200 and own bet 50 give fullRaise
                // 250, so minRaise is 250 and maxRaise 1000. With a stack of 200, minRaise falls
                // to 200.
                this.table.maxRaise = this.table.players[this.table.activeSeat].chips;
                int fullRaise = this.table.raiseStep + this.table.currentBet - this.table.players[this.table.activeSeat].bet;
                if ( this.table.maxRaise < fullRaise )
                {
                    this.table.minRaise = this.table.maxRaise;
                }
                else
                {
                    this.table.minRaise = fullRaise;
                }
            }

            for ( byte pot = 0; pot < 5; pot++ )
            {
                this.table.winnerCounts[pot] = stream.readByte();
                for ( byte idx = 0; idx < 6; idx++ )
                {
                    this.table.winners[pot][idx] = stream.readByte();
                }
            }
            for ( byte seat = 0; seat < 6; seat++ )
            {
                // In each seat's hit byte, bits 2 and 1 are the two hole cards and 2 << (5 - card)
                // gives board cards 0 to 4 as 64 down to 4. Example: 0x43 marks both hole cards
                // and board card 0.
                byte bits = stream.readByte();
                this.table.holeHits[seat][0] = ( bits & 2 ) != 0;
                this.table.holeHits[seat][1] = ( bits & 1 ) != 0;
                for ( byte card = 0; card < 5; card++ )
                {
                    this.table.boardHits[seat][card] = ( bits & 2 << 5 - card ) != 0;
                }
            }
            return;
        }
        catch ( Exception e )
        {
            return;
        }
    }

    /**
     * Reads one seat: flags (4 seated, 2 in hand, 1 winner), chips, bet, winnings, last action,
     * two hole cards, a packed option mask, hand rank and five hand cards.
     */
    private void readPlayerState( PlayerProfile profile, DataInputStream stream )
    {
        try
        {
            byte flags = stream.readByte();
            profile.seated = ( flags & 4 ) != 0;
            profile.inHand = ( flags & 2 ) != 0;
            profile.winner = ( flags & 1 ) != 0;
            profile.chips = stream.readInt();
            profile.bet = stream.readInt();
            profile.winnings = stream.readInt();
            profile.lastAction = stream.readByte();
            for ( byte idx = 0; idx < 2; idx++ )
            {
                profile.holeCards[idx] = stream.readByte();
            }
            // The mask becomes up to three 1-based option numbers. Example: mask 41 gives options
            // 1, 4 and 6, which drawTurnOptions shows as FOLD, CALL and RAISE.
            byte packed = stream.readByte();
            for ( byte idx = 0; idx < 3; idx++ )
            {
                profile.options[idx] = nthSetBit( packed, idx );
            }
            profile.handRank = stream.readByte();
            for ( byte idx = 0; idx < 5; idx++ )
            {
                profile.handCards[idx] = stream.readByte();
            }
            return;
        }
        catch ( Exception e )
        {
            return;
        }
    }

    private void readKickWarning( DataInputStream stream )
    {
        try
        {
            this.kickWarning = true;
            this.warnCountdown = stream.readInt();
            // The value is scaled into 50 ms ticks and then halved, because onCommand reaches the
            // countdown only on every second call. A value of 30 gives 300.
            this.warnCountdown = this.warnCountdown * 1000 / 50 / 2;
            String message = stream.readUTF();
            this.messageBox.setText( message );
            this.messageShown = true;
            this.messageFresh = true;
            // Both soft keys are shown, matching the two answers onKey accepts for the warning.
            GameMain.setSoftKeys( 4, 3 );
            return;
        }
        catch ( Exception e )
        {
            return;
        }
    }

    private void readNotice( DataInputStream stream )
    {
        try
        {
            this.noticeShown = true;
            this.noticeCountdown = stream.readInt();
            // A positive value becomes a countdown that clears the notice by itself in onCommand. Zero
            // waits for a confirm key in onKey. A negative value stays until the next game
            // state clears it.
            if ( this.noticeCountdown > 0 )
            {
                // Example: 5 seconds becomes 100 counts.
                this.noticeCountdown *= 20;
            }
            String message = stream.readUTF();
            this.messageBox.setText( message );
            this.messageShown = true;
            this.messageFresh = true;
            GameMain.setSoftKeys( 4, -1 );
            return;
        }
        catch ( Exception e )
        {
            return;
        }
    }

    /**
     * Shows a chat line in the sender's seat bubble. A failed read leaves seat -1 and empty text,
     * so nothing is shown, and with ignoreChat on nothing is shown either.
     */
    private void readChat( DataInputStream stream )
    {
        byte seat = -1;
        String text = "";
        try
        {
            seat = stream.readByte();
            text = stream.readUTF();
        }
        catch ( Exception e )
        {
        }
        if ( this.game.gameData.ignoreChat > 0 )
        {
            return;
        }
        if ( text.length() > 0 && seat >= 0 && seat < 6 )
        {
            this.showBubble( seat, text );
        }
    }

    // Returns the 1-based position of the n-th set bit of mask, or 0.
    private static byte nthSetBit( byte mask, byte n )
    {
        if ( mask == 0 )
        {
            return 0;
        }
        byte count = 0;
        // Only the low seven bits are checked. Example: mask 41 has bits 1, 8 and 32 set, so n =
        // 0, 1 and 2 give 1, 4 and 6.
        for ( int bit = 1; bit <= 7; bit++ )
        {
            if ( ( mask & 1 << bit - 1 ) != 0 )
            {
                byte current = count;
                count++;
                if ( n == current )
                {
                    return (byte) bit;
                }
            }
        }
        return 0;
    }

    /**
     * For a photo avatar, 50 or more, the local seat takes the game's own avatar image and the
     * account's user id.
     */
    private void loadOwnAvatar()
    {
        if ( this.avatarCode >= 50 )
        {
            if ( this.game.loadAvatar( 0 ) )
            {
                if ( this.avatarImages[this.seatIndex] == null )
                {
                    this.avatarImages[this.seatIndex] = new SpriteSheet();
                }
                this.avatarImages[this.seatIndex].setImage( this.game.ownAvatarSprite.image );
                this.avatarUserIds[this.seatIndex] = this.game.gameData.userId;
                this.avatarLoaded[this.seatIndex] = true;
                return;
            }
            // When the photo cannot be loaded, avatarCode falls back to 6, and a later join
            // request sends it as a built-in avatar.
            this.avatarCode = 6;
        }
    }

    // Picks what the PokerBrat says after the showdown.
    private void chooseBratRemark()
    {
        if ( this.bratSeat == -1 )
        {
            return;
        }

        boolean inHand = this.table.players[this.bratSeat].inHand;
        boolean winner = this.table.players[this.bratSeat].winner;
        boolean foldedAfterRaise = false;
        boolean bratBusted = false;
        boolean otherBusted = false;

        if ( !inHand && this.bratRaised )
        {
            foldedAfterRaise = true;
        }

        for ( byte seat = 0; seat < 6; seat++ )
        {
            if ( this.table.players[seat].seated && this.table.players[seat].chips == 0
                    && this.table.players[seat].winnings == 0 )
            {
                if ( seat == this.bratSeat )
                {
                    bratBusted = true;
                }
                else
                {
                    otherBusted = true;
                }
            }
        }

        // Remark groups in order of priority: 0 folded after raising, 4 the brat busted itself, 3
        // won while someone else busted, 1 won, and 2 still in the hand without winning. Otherwise
        // it stays -1 and nothing is said.
        if ( foldedAfterRaise )
        {
            this.bratRemark = 0;
            return;
        }
        if ( bratBusted )
        {
            this.bratRemark = 4;
            return;
        }
        if ( winner )
        {
            if ( otherBusted )
            {
                this.bratRemark = 3;
                return;
            }
            this.bratRemark = 1;
            return;
        }
        if ( inHand )
        {
            this.bratRemark = 2;
        }
    }

    /**
     * The next quick chat line to load, from 0 to 10. Reaching 10 clears the field and wraps to 0.
     */
    public int chatIndex;

    /**
     * True right after chat opens, so the cycle key loads quick chats even over existing text.
     * Typing clears it.
     */
    public boolean chatFresh;

    public boolean avatarRequestPending;

    public GameMain game;

    public SeatTable seats;

    /**
     * The shared GameState that both modes write and all painting reads.
     */
    public GameState table;

    public BitmapFont font;

    public BitmapFont smallFont;

    public byte blinkPhase;

    public boolean online;

    public byte gameType;

    public byte levelIndex;

    public byte variantIndex;

    /**
     * The local player's seat: 0 offline, assigned by the join reply online.
     */
    public byte seatIndex = 0;

    public String playerName;

    public byte avatarCode;

    /**
     * Curtain state for updateTransition: 0 and 4 are fixed at frames 3 and 0, 3 is fully closed
     * at frame 7, 1 and 5 are opening and 2 is closing.
     */
    public byte phase;

    public byte phaseStep;

    public boolean transitioning;

    /**
     * Paints to wait before the curtain starts moving; paintScreen uses one up per paint.
     */
    public byte holdFrames;

    public int topBarHeight;

    public int bottomBarY;

    public boolean joined;

    public UdpConnection connection = null;

    public String[] playerNames;

    public TextInput raiseForm;

    public boolean canLower;

    public boolean canRaise;

    public int raiseAmount;

    public int raiseX;

    public int raiseY;

    public int raiseW;

    public int raiseH;

    /**
     * When set, leaveTable tells the server by sending the leave packet -2.
     */
    public boolean leaving;

    public TextInput chatForm;

    public int chatX;

    public int chatY;

    public int chatW;

    public int chatH;

    public int chatTicks;

    public boolean chatActive;

    public ListScreen gameMenu;

    public DialogPanel messageBox;

    public SpeechBubble[] seatBubbles;

    public InputHistory optionItem;

    public short[] actionTimers;

    public String[] actionLabels;

    public String[] actionAmounts;

    public boolean[] actionShown;

    /**
     * Steps left before the waiting bot acts; updateOffline sets it to 5 plus a random extra.
     */
    public int botDelay;

    public boolean botWaiting;

    /**
     * Ticks left in the current turn; the timer bars draw timeLeft / turnTimeout of their length.
     */
    public int timeLeft;

    public boolean turnActive;

    /**
     * Set when the local turn ran out, so the timer does not restart until readGameState clears
     * it.
     */
    public boolean timedOut;

    public boolean animating = false;

    public int animDelay;

    /**
     * The current animation step; -1 when no animation is running.
     */
    public byte animIndex;

    public byte animLength;

    /**
     * 1 flop, 2 turn, 3 river, 4 result, 5 hole deal, -1 none.
     */
    public byte animType;

    /**
     * Which board cards and hole cards may be drawn face up or as backs; the animations and
     * handlePacket set them.
     */
    public boolean[] revealedCommunity;

    public boolean[][] revealedHole;

    public String[] resultLines;

    public byte resultCount;

    public int resultWidth;

    public boolean menuOpen = false;

    public boolean confirmLeave = false;

    public boolean disconnected = false;

    public boolean raiseOpen = false;

    public boolean busted = false;

    public boolean won = false;

    public boolean showTourneyInfo = false;

    public boolean showBlindsNotice = false;

    public boolean kickWarning = false;

    /**
     * Counts down the kick warning; at 0 the table disconnects itself.
     */
    public int warnCountdown;

    public boolean noticeShown = false;

    /**
     * Notice timer: above 0 it counts down, 0 waits for a key, below 0 waits for the next game
     * state.
     */
    public int noticeCountdown;

    public SpriteSheet[] avatarImages;

    public SpriteSheet opponentAvatar;

    /**
     * Per seat: a built-in avatar frame, 7 for the PokerBrat, or 50 for a downloaded photo.
     */
    public byte[] seatAvatars;

    public boolean[] avatarLoaded;

    /**
     * The user id whose photo each seat shows or waits for; 0 when there is none.
     */
    public int[] avatarUserIds;

    public boolean opponentAvatarReady;

    public short maxPlayers;

    public SlotTable tourney;

    /**
     * The tournament entry seated at each seat at the last sync; -1 forces a reseat.
     */
    public short[] prevSlotIds;

    public int prizeAmount;

    public int[] prevPots;

    public int[] prevStacks;

    public int[] prevBets;

    public int[] prevWinnings;

    public byte[] lastOptions;

    public String turnInfoText;

    /**
     * The PokerBrat's seat, or -1 when none is seated.
     */
    public byte bratSeat;

    /**
     * The remark group chosen for after the showdown, or -1 for none.
     */
    public byte bratRemark;

    public boolean bratRaised;

    /**
     * Turn length in ticks; 4000 until the server sends one.
     */
    public int turnTimeout = 4000;

    /**
     * The time at the last timer step and the milliseconds carried over; updateOnline uses them to
     * catch up late ticks.
     */
    private long turnStartMs = 0L;

    private int timeDeltaMs = 0;

    /**
     * Offline, the time of the last key. After 30 seconds without one, onCommand stops updating.
     */
    private long lastActionMs = 0L;

    private boolean inputIdle = false;

    private byte lastActiveSeat = -1;

    /**
     * Counts skipped calls while a message is up; one call in 17 goes through.
     */
    private byte redrawWait = 0;

    private boolean quitting = false;

    private boolean forceRedraw = false;

    private boolean messageShown = false;

    /**
     * When the last betting key was accepted; -1 means a new one may be taken.
     */
    private long nextKeyAtMs = -1L;

    /**
     * Lets the first paint after a new message draw the table under it once.
     */
    private boolean messageFresh = false;

    public boolean blinkA = false;

    public boolean blinkB = false;

    /**
     * Toggles on each onCommand, so game updates run on every second call.
     */
    public boolean skipFrame = false;

    /**
     * The type byte of the last packet handled, not counting player lists.
     */
    public int lastPacketType;
}
