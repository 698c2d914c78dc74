/*
 * Scrolling multi-column text list drawn as a child control. Each of up to five columns holds its
 * own list of styled labels, and rows are drawn side by side from firstVisible for as many rows as
 * the font ascent fits into the bounds. When cyclic is set, up and down keys move a highlighted
 * selection and scroll to keep it on the page; otherwise they only scroll. Setting bounds
 * recomputes equal column widths and pageSize, and paint loads each cell's text and colours into
 * shared fields just before drawing it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PagedList extends ChildSprite {
	static final int MAX_COLUMNS = 5;

	public boolean remapKeys = false;

	public ObjectList[] items;
	public int firstVisible;
	public int selected;
	public int count;
	public int columns;
	public int pageSize;

	public boolean cyclic;

	public int textFlags;
	public int textColor;
	public int bgColor;
	public String label;

	public Rect[] cells;
	public int[] columnX;
	public int[] columnWidths;

	public int[] itemCounts;


	public PagedList( Form2 owner ) {
		super( owner );

		firstVisible = 0;
		selected = 0;
		count = 0;
		columns = 1;
		cyclic = true;

		items = new ObjectList[MAX_COLUMNS];
		cells = new Rect[MAX_COLUMNS];

		for ( int i = 0; i < MAX_COLUMNS; ++i ) {
			items[i] = new ObjectList();
			cells[i] = new Rect();
		}

		columnX = new int[MAX_COLUMNS];
		columnWidths = new int[MAX_COLUMNS];
		itemCounts = new int[MAX_COLUMNS];

		pageSize = visibleCount();
	}


	public final boolean addItem( int column, String caption ) {
		StyledLabel newItem = new StyledLabel();

		newItem.style.copyFrom( style );

		newItem.label = caption;
		newItem.visible = true;

		if ( column >= MAX_COLUMNS ) {
			return false;
		}

		items[column].add( newItem );
		itemCounts[column] = items[column].size;

		// count becomes the longest column's length, so rows run until the longest column ends and
		// shorter columns leave blank cells.
		for ( int i = 0; i < MAX_COLUMNS; ++i ) {
			final int colCount = itemCounts[i];

			if ( colCount > count )
				count = colCount;
		}

		return true;
	}


	public final void clear() {
		for ( int i = 0; i < MAX_COLUMNS; ++i ) {
			items[i].clear();
			itemCounts[i] = 0;
		}

		count = 0;
		selected = 0;
		firstVisible = 0;
	}


	public final void onKey( int key ) {
		// remap keys when remapKeys is set
		if ( remapKeys ) {
			switch ( key ) {
			case 16384:
				key = 536870912;
				break;
			
			case 65536:
				key = 134217728;
				break;
			
			case 131072:
				key = 67108864;
				break;
			
			case 262144:
				key = 268435456;
				break;
				
			case 1048576:
				key = 1073741824;
				break;				
			}			
		}

		switch ( key ) {
		case 1073741824: // move up
			if ( cyclic ) {
				if ( selected > 0 ) {
					// The selection sits on the top row, so the window scrolls with it:
					// firstVisible 3 and selected 3 both become 2.
					if ( selected == firstVisible ) {
						--firstVisible;
					}

					--selected;
				}
			} 
			else if ( firstVisible > 0 ) {
				--firstVisible;
			}

			invalidate();

			break;

		case 536870912: // move down
			if ( cyclic ) {
				if ( selected + 1 < count ) {
					++selected;

					// Scrolls once the selection passes the last visible row: with firstVisible 0
					// and pageSize 4, moving to selected 4 makes firstVisible 1.
					if ( firstVisible + pageSize - 1 < selected ) {
						++firstVisible;
					}
				}
			}
			else if ( firstVisible + pageSize < count ) {

				// Without a selection, down only scrolls while rows remain below the page.
				++firstVisible;
			}

			invalidate();
			
			break;
		}

	}


	public final void setBounds( Rect area ) {
		super.setBounds( area );

		updateCells( area.left, area.width );
	}


	public final void setBounds( int x, int y, int w, int h ) {
		super.setBounds( x, y, w, h );

		updateCells( x, w );
	}


	/**
	 * Splits the width evenly. columnX gets each column's x and columnWidths its width. For example, x
	 * 0, w 100 and 3 columns give width 33 at x 0, 33 and 66, and 1 pixel is left over.
	 */
	private void updateCells( int x, int w ) {
		int currX = x;

		if ( columns < 1 ) {
			columns = 1;
		}

		final int columnWidth = w / columns;

		for ( int i = 0; i < columns; ++i ) {
			columnX[i] = currX;
			columnWidths[i] = columnWidth;

			currX += columnWidth;
		}

		pageSize = visibleCount();
	}


	private void loadItem( int column, int index ) {
		StyledLabel item = null;

		if ( index >= itemCounts[column] ) {
			return;
		}

		item = (StyledLabel)( items[column].get( index ) );

		if ( item == null ) {
			label = "";
			return;
		}

		textFlags = item.style.textFlags;

		// Highlight colours apply only in cyclic mode, the only mode with a selection.
		if ( index == selected && cyclic ) { // selected item
			textColor = item.style.selectedColor;
			bgColor = item.style.highlightColor;
		}
		else { // other
			textColor = item.style.foregroundColor;
			bgColor = item.style.backgroundColor;
		}

		label = item.label;
	}


	public final void paint( Graphics g ) {
		super.paint( g );

		if ( !visible ) {
			return;
		}

		if ( style.font == null || count == 0 ) {
			return;
		}

		final int deltaY = style.font.ascent;

		// set boundaries
		for ( int i = 0; i < columns; ++i ) {
			cells[i].left = columnX[i];
			cells[i].top = bounds.top;
			cells[i].width = columnWidths[i];
			cells[i].height = deltaY;
		}

		// draw items
		int end = firstVisible + visibleCount();
		// Clamps the end row to count: firstVisible 8, 4 visible rows and count 10 give end 12,
		// cut to 10.
		if ( end > count - 1 ) {
			end = count;
		}

		for ( int i = firstVisible; i < end; ++i ) {
			for ( int col = 0; col < columns; ++col ) {
				if ( i < itemCounts[col] ) {
					loadItem( col, i );

					TextDrawer.drawText( g, label, cells[col], style.font, textFlags, textColor, bgColor );

					// Each column moves its own cell down one ascent per drawn row, so columns
					// advance independently.
					cells[col].top += deltaY;
				}
			}
		}

		// draw up/down arrows
		paintArrows( g );
	}


	/**
	 * Integer division: a height of 50 with ascent 12 gives 4 rows.
	 */
	private int visibleCount() {
		// how many items fit in the bounds
		return bounds.height / style.font.ascent;
	}


	private void paintArrows( Graphics g ) {
		int visCount = visibleCount();

		// Arrows appear only when rows exceed the page: the up arrow when rows are hidden above,
		// the down arrow when rows remain below.
		if ( visCount >= count ) {
			return;
		}

		if ( firstVisible > 0 ) {
			drawArrow( g, bounds.left + bounds.width - 6, bounds.top + bounds.height - 12, 2, style.foregroundColor );
		}

		if ( firstVisible + pageSize < count ) {
			drawArrow( g, bounds.left + bounds.width - 6, bounds.top + bounds.height - 4, 3, style.foregroundColor );
		}
	}
}
