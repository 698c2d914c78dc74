/*
 * Keeps a list of strings and a current position that steps forward or backward through it,
 * wrapping at either end.
 */
package unnamed;

public final class StringCycler
{
  public boolean enabled;
  public int index;
  public ObjectList items;
  public Style style=new Style();
  public int offset;

  public StringCycler()
  {
    style.background=0xFFFF00FF;
    style.foreground=0xFFFF00FF;
    items=new ObjectList();
    enabled=true;
    // list starts empty
    index=0;
  }

  public final String current()
  {
    return (String)items.get(index);
  }

  public final String next()
  {
    // Modulo wraps past the last item: with 3 items, index 2 becomes 0.
    index=(index+1)%items.size;
    return (String)items.get(index);
  }

  public final String previous()
  {
    index--;

    if (index<0) index=items.size-1;
    return (String)items.get(index);
  }
}
