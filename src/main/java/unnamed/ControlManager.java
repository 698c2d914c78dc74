/*
 * Keeps an ordered list of child controls, paints them in list order, and tracks the focused one
 * by reference and index. Key events go first to the focused control. For event type 8, a key
 * matching nextKey or prevKey then moves focus forward or back with wrap-around, skipping controls
 * whose state is -1, and invalidates the current state so it redraws.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ControlManager {
	/**
	 * content ChildSprite objects
	 */
	public ObjectList controls = new ObjectList();

	// currently focused control
	public ChildSprite active;
	public int activeIndex;

	public int nextKey;
	public int prevKey;


	public ControlManager() {
		active = null;
		activeIndex = -1;

		nextKey = 0;
		prevKey = 0;
	}


	/**
	 * The control losing focus gets update before focus moves. A child missing from the list is
	 * only logged, and activeIndex takes whatever indexOf returns for it.
	 */
	public final void setActive( ChildSprite child ) {
		if ( active != null ) {
			active.update();
		}

		active = child;

		if ( active == null ) {
			activeIndex = -1;
			return;
		}

		
		if ( !controls.contains( active ) ) {
			DebugLog.errorLog.append6( "ALERT: active control not in control list" ).flush();
		}
		
		activeIndex = controls.indexOf( active );
	}


	public final void add( ChildSprite item ) {
		controls.add( item );
	}


	public final void remove( ChildSprite item ) {
		if ( item == active ) {
			setActive( null );
		}

		controls.remove( item );
		// Recomputed because removing an item before the focused control shifts its position.
		activeIndex = controls.indexOf( active );
	}


	public final void paint( Graphics g ) {
		for ( int i = 0; i < controls.size; ++i ) {
			((ChildSprite)controls.get( i )).paint( g );
		}
	}


	private void focusNext() {
		ChildSprite control = null;
		int traverse = activeIndex;

		// Starting one past activeIndex and wrapping tries each control at most once; from -1 the
		// first try is index 0. If every control has state -1, focus stays where it was.
		for ( int i = 0; i < controls.size; ++i ) {
			traverse++;

			if ( traverse >= controls.size ) {
				traverse = 0;
			}

			control = (ChildSprite)controls.get( traverse );
			if ( control.state != -1 ) {
				setActive( control );

				break;
			}
		}

		StateManager.currentState().invalidate();
	}


	private void focusPrev() {
		ChildSprite control  = null;
		int traverse = activeIndex;

		for ( int i = 0; i < controls.size; ++i ) {
			traverse--;

			if ( traverse < 0 ) {
				traverse = controls.size - 1;
			}

			control = (ChildSprite)controls.get( traverse );
			if ( control.state != -1 ) {
				setActive( control );

				break;
			}
		}

		StateManager.currentState().invalidate();
	}


	public final void handleEvent( int type, int keycode, int param ) {
		if ( active != null )
			active.handleEvent( type, keycode, param );

		switch ( type ) {
		case 8:
			if ( keycode == nextKey ) {
				focusNext();
			}
			else if ( keycode == prevKey ) {
				focusPrev();
			}
			
			break;
		}
	}
}
