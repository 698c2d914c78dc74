/*
 * Holds a sprite sheet with a frame index and drawing offset: attaching resets both to zero and
 * enlarges the sheet's bounds, paint draws the current frame, advance steps frames.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScrollState {
	public int offsetX = 0;
	public int offsetY = 0;
	public int index = 0;
	
	public SpriteSheet model = null;
		
	
	public final void setModel( SpriteSheet model ) {
		attach( model, 0 );
	}
	
	
	private void attach( SpriteSheet model, int index ) {
		this.offsetX = this.offsetY = this.index = 0;
		
		this.model = model;
		
		if ( this.model != null ) {
			this.model.bounds.width = 0x00FFFFFF;
			this.model.bounds.height = 0x00FFFFFF;
		}
	}
	
	
	public final void paint( final Graphics g ) {
		if ( model != null ) {
			model.drawFrame( g, index, offsetX, offsetY );
		}
	}
	
	
	public final void setOffset( int x, int y ) {
		offsetX = x;
		offsetY = y;
	}
	
	
	public final void advance() {
		// Wraps after the last frame: with 4 frames, index 3 becomes 0.
		index = ( index + 1 ) % model.frameCount;
	}
	
	
	public final int getCount() {
		return model.frameCount;
	}
}
