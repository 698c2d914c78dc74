package unnamed;

public final class InputHistory
  {

    public TextStyle style = new TextStyle();

    public boolean disabled;

    public ObjectList history;

    public int index;

    public int offset;

  public InputHistory()
    {
        this.style.color = -65281;

        this.style.flags = -65281;

        this.history = new ObjectList();

        this.disabled = true;

        this.index = 0;
    }

    public final void push(String s)
    {
        this.history.add(s);
    }

    public final String current()
    {
      return (String)this.history.get(this.index);
    }

    public final String next()
    {
          this.index = (this.index + 1) % this.history.size;

          return (String)this.history.get(this.index);
    }

    public final String prev()
    {
          this.index--;

          if (this.index < 0)
        {
              this.index = (this.history.size - 1);
        }

        return (String)this.history.get(this.index);
    }
}
