/*
 * Stores strings in an ObjectList and walks them as a ring with the cursor value: next steps
 * forward, previous steps back, each wrapping at the ends, and current reads without moving.
 */
package unnamed;

public final class InputHistory
  {

    public TextStyle colors = new TextStyle();

    public boolean enabled;

    public ObjectList history;

    public int value;

    public int limit;

  public InputHistory()
    {
        this.colors.backgroundColor = -65281;

        this.colors.highlightColor = -65281;

        this.history = new ObjectList();

        this.enabled = true;

        this.value = 0;
    }

    public final void push(String s)
    {
        this.history.add(s);
    }

    public final String current()
    {
      return (String)this.history.get(this.value);
    }

    /**
     * Needs a non-empty history; with size 3 and value 2, (2 + 1) % 3 gives 0.
     */
    public final String next()
    {
          this.value = (this.value + 1) % this.history.size;

          return (String)this.history.get(this.value);
    }

    public final String previous()
    {
          this.value--;

          if (this.value < 0)
        {
              this.value = (this.history.size - 1);
        }

        return (String)this.history.get(this.value);
    }
}
