/*
 * Process-wide soft key bar: one instance plus static slots of label items, with leftIndex and
 * rightIndex naming the slot on each key, -1 meaning none. In native-command mode each slot gets
 * an LCDUI Command, setting a key swaps commands on the canvas, and command presses come back as
 * posted type 8 events; otherwise slots take the configured styles and positions and this sprite
 * paints them. init must run before setSlot, setSoftKeys or paint, since it records the canvas and
 * mode and creates the slot array.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SoftKeyBar extends ChildSprite implements CommandListener {
	public static GameCanvasBase screen;
	private static SoftKeyBar instance = null;

	public static int leftIndex;
	public static int rightIndex;

	public static boolean useCommands;

	public static LabelItem[] slots;

	public static Rect rightPos;
	public static Rect leftPos;

	public static TextStyle leftStyle;
	public static TextStyle rightStyle;


	private SoftKeyBar() {
		super( null );

		instance = this;

		leftIndex = -1;
		rightIndex = -1;
	}
	

	public static SoftKeyBar getInstance() {
		if ( instance == null ) {
			instance = new SoftKeyBar();
		}

		return instance;
	}


	public final void commandAction( Command command, Displayable displayable ) {
		if ( command.getCommandType() == Command.OK ) {
			// OK and EXIT commands become two distinct codes, posted as both event arguments, so
			// handlers see them like key presses.
			EventQueue.post( 8, 8388608, 8388608 );
		}
		else if ( command.getCommandType() == Command.EXIT ) {
			EventQueue.post( 8, 16777216, 16777216 );
		}
	}


	public final void init( GameCanvasBase canvas, boolean nativeCommands, int maxItems )
	{
		screen = canvas;
		useCommands = nativeCommands;

		if ( useCommands ) {
			screen.setCommandListener( this );
		}

		slots = new LabelItem[maxItems];
	}


	public static void setPositions( Rect leftSoftKeyPos, TextStyle leftSoftKeyStyle, Rect rightSoftKeyPos, TextStyle rightSoftKeyStyle ) {
		rightPos = rightSoftKeyPos;
		rightStyle = rightSoftKeyStyle;
		leftStyle = leftSoftKeyStyle;
		leftPos = leftSoftKeyPos;
	}


	/**
	 * set Positive or Negative soft key 
	 */
	public static LabelItem setSlot( LabelItem item, int id ) {
		slots[id] = item;

		if ( useCommands ) {
			item.icon = null;
			// Selectable items become OK commands and the rest EXIT commands, the two types
			// commandAction turns back into events.
			item.command = new Command( item.caption, ( item.selectable ? Command.OK : Command.EXIT ), 1 );
		}
		else {
			// Without native commands, selectable items take the left style and position, others
			// the right.
			if ( item.selectable ) {
				item.style.copyFrom( leftStyle );
				item.bounds.copyFrom( leftPos );
			}
			else {
				item.style.copyFrom( rightStyle );
				item.bounds.copyFrom( rightPos );
			}
		}

		return item;
	}


	// icon image of a soft key slot
	public static void setSlotImage( int id, Image image ) {
		slots[id].icon.setImage( image );
	}


	public final void paint( Graphics g ) {
		// soft keys are drawn here only when native commands are not used
		if ( !useCommands ) {
			if ( leftIndex != -1 ) {
				slots[leftIndex].paint( g );
			}

			if ( rightIndex != -1 ) {
				slots[rightIndex].paint( g );
			}
		}
	}


	private static void setLeft( int id ) {
		if ( !useCommands ) {
			leftIndex = id;
			instance.invalidate();

			return;
		}

		// The old command is removed only when a different slot replaces it, so setting the same
		// id again leaves the canvas as it is.
		final boolean remove = leftIndex != -1 && leftIndex != id;

		// remove old command item
		if ( remove ) {
			try {
				screen.removeCommand( slots[leftIndex].command );
			}
			catch ( Exception e ) {
				DebugLog.errorLog.append6( "Exception in SetCommands, removing LSK: " ).append6( e.toString() ).flush();
			}
		}

		// add new command item
		if ( id != -1 && leftIndex != id ) {
			// An OK command on this key is only logged; it is still added.
			try {
				if ( slots[id].command.getCommandType() == Command.OK ) {
					DebugLog.errorLog.append6( "ALERT: setting positive command to LSK" ).flush();
				}

				screen.addCommand( slots[id].command );
			}
			catch ( Exception e ) {
				DebugLog.errorLog.append6( "Exception in SetCommands, adding LSK: " ).append6( e.toString() ).flush();
			}
		}

		leftIndex = id;
	}


	private static void setRight( int id ) {
		if ( !useCommands ) {
			rightIndex = id;
			instance.invalidate();

			return;
		}

		final boolean remove = rightIndex != -1 && rightIndex != id;

		// remove old command item
		if ( remove ) {
			try {
				screen.removeCommand( slots[rightIndex].command );
			}
			catch ( Exception e ) {
				DebugLog.errorLog.append6( "Exception in SetCommands, removing RSK: " ).append6( e.toString() ).flush();
			}
		}

		// add new command item
		if ( id != -1 && rightIndex != id ) {
			// An EXIT command on this key is only logged; it is still added.
			try {
				if ( slots[id].command.getCommandType() == Command.EXIT ) {
					DebugLog.errorLog.append6( "ALERT: setting negative command to RSK" ).flush();
				}

				screen.addCommand( slots[id].command );
			}
			catch ( Exception e ) {
				DebugLog.errorLog.append6( "Exception in SetCommands, adding RSK: " ).append6( e.toString() ).flush();
			}
		}

		rightIndex = id;
	}


	public static void setSoftKeys( int rightId, int leftId ) {
		// Right is set before left, matching the argument order of right id first.
		setRight( rightId );
		setLeft( leftId );
	}


	public static int getRightIndex() {
		return rightIndex;
	}



	public static int getLeftIndex() {
		return leftIndex;
	}
}
