package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class SlotTable
  {
    public byte width;
    public short count;
    public short unassigned;
    public ServerEntry[] entries;
    public byte groupCount;
    public Frame[] groups;
    public short[] order;
    public int threshold;
    public int cap;
    public short focusGroup;
    public byte focusSlot;

  public SlotTable(short count, byte width, short focusGroup, byte focusSlot)
    {
    this.unassigned = this.count = count;
    this.width = width;
    this.focusGroup = focusGroup;
    this.focusSlot = focusSlot;
    this.entries = new ServerEntry[this.count];
    this.order = new short[this.count];

    for (short s = 0; s < this.count; s++)
      {
        this.order[s] = s;
        this.entries[s] = new ServerEntry();
      }

    this.groupCount = computeGroupCount();
    this.groups = new Frame[this.groupCount];

    for (short s = 0; s < this.groupCount; s = (short)(s + 1))
      {
        this.groups[s] = new Frame();
        this.groups[s].kind = (byte)0;
        this.groups[s].coords = new short[this.width];

        for (short s1 = 0; s1 < this.width; s1 = (short)(s1 + 1))
            {
            this.groups[s].coords[s1] = -1;
            }
      }

    distribute();
    }

  public final void setEntry(short index, String name, int value, byte flag)
    {
    if ((index < 0) || (index >= this.count))
    {
    return;
    }

  ServerEntry e;

  (e = this.entries[index]).locked = true;
  e.name = name;
  e.count = value;
  e.size = value;
  e.height = index;
  e.flag = flag;
  e.width = 1;
    }

  private void restoreValues()
    {
    for (short s = 0; s < this.count; s++)
      {
    ServerEntry e;

        if ((e = this.entries[s]).locked)
        {
        e.size = e.count;
        }
      }
    }

  private void finishPass()
    {
    sortEntries();
    rebalance();
    }

  private byte countFilled(int g)
    {
    byte b = 0;

    for (byte b1 = 0; b1 < this.width; b1 = (byte)(b1 + 1))
      {
        if (this.groups[g].coords[b1] != -1)
        {
          b = (byte)(b + 1);
          }
      }

    return b;
    }

  private byte computeGroupCount()
    {
    return (byte)((this.unassigned + this.width - 1) / this.width);
    }

  private byte countNonEmptyGroups()
    {
    byte b = 0;

    for (byte b1 = 0; b1 < this.groupCount; b1++)
      {
        if (countFilled(b1) > 0)
        {
          b = (byte)(b + 1);
          }
      }

    return b;
    }

  // The focus slot only accepts entry 0, and in the focus group entry 0 only takes the focus slot.
  private boolean insertIntoGroup(short entryIndex, byte groupIndex)
    {
    for (byte b = 0; b < this.width; b++)
      {
        if ((groupIndex == this.focusGroup) && ((b == this.focusSlot) != (entryIndex == 0)))
        continue;

        if (this.groups[groupIndex].coords[b] == -1)
            {
            this.groups[groupIndex].coords[b] = entryIndex;
            this.entries[entryIndex].kind = groupIndex;

            return true;
          }
      }

    return false;
    }

  private short removeFromGroup(byte slot, byte group)
    {
    short s = this.groups[group].coords[slot];

    this.entries[s].kind = -1;

    this.groups[group].coords[slot] = -1;

    return s;
    }

  private void distribute()
    {
    byte b = (byte)this.focusGroup;

    for (short s = 0; s < this.count; s++)
      {
        byte b1 = b;

        b = (byte)(b + 1);

        insertIntoGroup(s, b1);

        if (b >= this.groupCount)
        {
        b = 0;
        }
      }
    }

  // Merges surplus groups, then moves entries until the group sizes are even.
  private void rebalance()
    {
    if (this.groups[this.focusGroup].coords[this.focusSlot] == -1)
      {
      return;
      }

    byte b = computeGroupCount();

    int i;

    for (i = countNonEmptyGroups(); i > b; i--)
      {
    evictGroup();
      }

    int ii = this.unassigned / i;
    int iii = (this.unassigned + this.width - 1) / i;

    boolean ccc;

    do
      {
    byte b1 = findMostFilledGroup();
    byte b4 = findLeastFilledGroup(false);
    byte b3 = countFilled(b1);
    byte bb = countFilled(b4);

    ccc = true;

    if ((b3 > iii) || (bb < ii))
          {
          ccc = false;

          insertIntoGroup(removeFromGroup(findSlotIndex(b1), b1), b4);
          }
      }
    while (!ccc);
    }

    private void evictGroup()
        {
        byte b1 = findLeastFilledGroup(true);

        short[] bbb = new short[this.width];

        for (int a = 0; a < this.width; a++)
          {
            bbb[a] = this.groups[b1].coords[a];
            this.groups[b1].coords[a] = -1;
          }

        for (int c = 0; c < this.width; c++)
          {
            if (bbb[c] == -1)
            continue;

            byte b = findLeastFilledGroup(false);

            insertIntoGroup(bbb[c], b);
          }
        }

    private byte findLeastFilledGroup(boolean skipFocus)
        {
        byte gg = -1;

        byte d = (byte)(this.width + 1);

        for (byte g = 0; g < this.groupCount; g++)
        {
        if ((skipFocus) && (g == this.focusGroup))
                {
                continue;
                }

        byte b = countFilled(g);

        if (b == 0)
        {
        continue;
        }

          if (b < d)
        {
        d = b;

        gg = g;
        }
        }

        return gg;
        }

    private byte findMostFilledGroup()
        {
            byte b1 = -1;

            byte b2 = 0;

            for (byte b3 = 0; b3 < this.groupCount; b3++)
          {
          byte b;

          if ((b = countFilled(b3)) > b2)
              {
              b2 = b;

              b1 = b3;
              }
        }

    return b1;
    }

  // Picks a random filled slot of the group, never the focus slot.
  private byte findSlotIndex(byte b)
        {
        byte b5 = countFilled(b);

        byte b6 = (byte)Deck.randomInt(b5);

        if ((b == this.focusGroup) && (b6 == this.focusSlot))
          {
            b6 = (byte)((b6 + 1) % b5);
          }

            byte b2 = 0;

            for (byte b3 = 0; b3 < this.width; b3++)
          {
            byte b4;

            if (this.groups[b].coords[b3] == -1)
            continue;

            b4 = b2;

            b2 = (byte)(b2 + 1);

            if (b4 == b6)
                {
                return ((b == this.focusGroup) && (b3 == this.focusSlot)) ? nextFilledSlot(b, b3) : b3;
                }
          }

        return -1;
        }

  // Takes entries without value out of their groups and ranks all entries.
  private void sortEntries()
        {
        short aa = 0;

        short cc = 0;

        short[] s1 = new short[this.unassigned];

        short[] s3 = new short[this.unassigned];

        for (short gg = 0; gg < this.groupCount; gg = (short)(gg + 1))
          {
            if (countFilled(gg) == 0)
            {
                continue;
            }

            for (short cf = 0; cf < this.width; cf = (short)(cf + 1))
              {
        short ee;

                if ((ee = this.groups[gg].coords[cf]) == -1)
                continue;

        ServerEntry e;

                if ((e = this.entries[ee]).count <= 0)
                  {
                  this.groups[gg].coords[cf] = -1;

                  s1[aa++] = ee;
                  }
                  else
                    {
                    s3[cc++] = ee;
                    }
              }
      }

        for (short h = (short)(aa - 1); h >= 0; h = (short)(h - 1))
          {
            for (short s5 = 1; s5 <= h; s5 = (short)(s5 + 1))
              {
                if (this.entries[s1[s5 - 1]].size > this.entries[s1[s5]].size)
                  {
                    short s = s1[s5 - 1];

                    s1[s5 - 1] = s1[s5];

                    s1[s5] = s;
                  }
              }
          }

        for (short h = (short)(cc - 1); h >= 0; h = (short)(h - 1))
          {
            for (short s5 = 1; s5 <= h; s5 = (short)(s5 + 1))
              {
                if (this.entries[s3[s5 - 1]].count < this.entries[s3[s5]].count)
                  {
                    short s = s3[s5 - 1];

                    s3[s5 - 1] = s3[s5];

                    s3[s5] = s;
                  }
              }
          }

    int n;

        for (short s4 = 0; s4 < aa; s4 += n)
          {
            n = 1;

            int s5 = this.entries[s1[s4]].size;

            for (short s6 = (short)(s4 + 1); (s6 < aa) && (s5 == this.entries[s1[s6]].size); s6 = (short)(s6 + 1))
               {
                n++;
                }

            this.unassigned -= n;

            for (short s7 = 0; s7 < n; s7 = (short)(s7 + 1))
              {
                ServerEntry e = this.entries[s1[s4 + s7]];

                e.width = (short)(this.unassigned + 1);

               e.locked = false;

                this.order[(this.unassigned + s7)] = s1[(s4 + s7)];
              }
          }

    int m;

        for (short s4 = 0; s4 < cc; s4 += m)
          {
          m = 1;

            int ii = this.entries[s3[s4]].count;

            for (short s6 = (short)(s4 + 1); (s6 < cc) && (ii == this.entries[s3[s6]].count); s6 = (short)(s6 + 1))
        {
                 m++;
               }

            for (short s8 = 0; s8 < m; s8 = (short)(s8 + 1))
          {
            this.order[(s4 + s8)] = s3[(s4 + s8)];

            this.entries[s3[(s4 + s8)]].width = (short)(s4 + 1);
          }
        }
    }

     private byte advanceCursor(int g)
    {
    byte b1 = this.groups[g].kind;

    this.groups[g].kind = nextFilledSlot(g, b1);

    return this.groups[g].kind;
     }

    private byte nextFilledSlot(int g, byte a)
     {
        int e = 0;
        Frame gg = this.groups[g];

        do
              {
                e++;

                if (++a >= this.width)
                a = 0;
            }
                  while ((gg.coords[a] == -1) && (e <= this.width));

                return a;
     }

  public final void sortRanking()
       {
        restoreValues();

        for (byte b = 0; b < this.groupCount; b = (byte)(b + 1))
              {
                    if (b == this.focusGroup)
                continue;

                playHand(b);
              }

        finishPass();
       }

  // Plays one round within the group: two entries pay in, random others stake, one wins the pot.
  private void playHand(byte g)
        {
            short e = -1;

            if (countFilled(g) < 2)
            {
            return;
            }

            byte h = advanceCursor(g);

            Frame p = this.groups[g];

            byte li = nextFilledSlot(g, h);

            byte m = nextFilledSlot(g, li);

            ServerEntry ff;

            int pot;

            if ((ff = this.entries[p.coords[li]]).count < this.cap)
              {
                pot = ff.count;
                ff.count = 0;
              }
            else
              {
                pot = this.cap;
                ff.count -= this.cap;
              }

            ServerEntry ee;

        if ((ee = this.entries[p.coords[m]]).count < this.threshold)
              {
                pot += ee.count;
          ee.count = 0;
              }
            else
            {
                pot += this.threshold;

                ee.count -= this.threshold;
            }

            int ve = -1;

            short[] xx = new short[this.width];

            int ey = 0;

        for (byte pwd = 0; pwd < this.width; pwd++)
              {
        short s3;

                if (((s3 = p.coords[pwd]) != -1) && (Deck.randomInt(100) < 30))
                      {
                      xx[ey++] = s3;

                      int ab = this.entries[s3].count;

                      if ((ve == -1) || (ab < ve))
                      {
                    ve = ab;
                    }

                      if (this.entries[s3].flag == 7)
                      {
                    e = s3;
                    }
                  }
              }

            int tw;

                                if (ve <= this.threshold)
                  {
                tw = ve;
                }
                  else
                      {
                    int t3;

                        if ((t3 = (byte)Deck.randomInt(100) + 20) > 100)
                      {
                            t3 = 100;
                          }

                      tw = ve * t3 / 100;
                        }

            for (byte cnt = 0; cnt < ey; cnt++)
              {
                       short u = xx[cnt];

                 pot += tw;

                       this.entries[u].count -= tw;
              }

            if (ey == 0)
              {
                ee.count += pot;

                return;
              }

                  short winner = xx[Deck.randomInt(ey)];

                  if ((e != -1) && (Deck.randomInt(2) == 0))
                      {
                    winner = e;
                    }

                this.entries[winner].count += pot;
    }

    public final String getName(short s)
        {
            return this.entries[s].name;
        }

     public final short playerIdAt(byte s)
        {
            return this.groups[this.focusGroup].coords[s];
        }

     private ServerEntry getEntryAt(byte s)
        {
            return this.entries[playerIdAt(s)];
        }

 public final String seatName(byte s)
        {
    return getEntryAt(s).name;
        }

    public final int seatChips(byte s)
        {
    return getEntryAt(s).count;
        }

    public final byte seatAvatar(byte s)
        {
            return getEntryAt(s).flag;
        }

     public final void setChips(byte s, int v)
        {
        getEntryAt(s).count = v;
        }

     public final short placeLabel(int c)
        {
            return this.entries[this.order[c]].width;
        }

     public final String rowName(int d)
        {
            return this.entries[this.order[d]].name;
        }

     public final int rowChips(int d)
        {
            return this.entries[this.order[d]].count;
        }

     public final short finishPlace(int z)
        {
            return this.entries[z].width;
        }

     public final boolean save(DataOutputStream ds) throws Exception
        {
            ds.writeByte(this.width);

            ds.writeShort(this.unassigned);

            ds.writeByte(this.groupCount);

            ds.writeInt(this.threshold);

            ds.writeInt(this.cap);

            ds.writeByte(this.focusGroup);

            ds.writeByte(this.focusSlot);

            for (short s = 0; s < this.count; s = (short)(s + 1))
              {
                ds.writeShort(this.order[s]);

                byte len = (byte)this.entries[s].name.length();

                ds.writeByte(len);

                for (short s1 = 0; s1 < len; s1 = (short)(s1 + 1))
                  {
                ds.writeChar(this.entries[s].name.charAt(s1));
                }

                ds.writeInt(this.entries[s].count);

                ds.writeShort(this.entries[s].width);

                ds.writeByte(this.entries[s].kind);

                ds.writeShort(this.entries[s].height);

                ds.writeByte(this.entries[s].flag);
              }
            for (short s = 0; s < this.groupCount; s = (short)(s + 1))
              {
            for (short s1 = 0; s1 < this.width; s1 = (short)(s1 + 1))
                  {
                ds.writeShort(this.groups[s].coords[s1]);
                }

                ds.writeByte(this.groups[s].kind);
              }
            return true;
        }

    public final void load(DataInputStream ds) throws Exception
        {
            this.width = ds.readByte();

            this.unassigned = ds.readShort();

        this.groupCount = ds.readByte();

        this.threshold = ds.readInt();

            this.cap = ds.readInt();

            this.focusGroup = ds.readByte();

            this.focusSlot = ds.readByte();

            for (int s = 0; s < this.count; s++)
            {
                this.order[s] = ds.readShort();

                byte j = ds.readByte();

                this.entries[s].name = "";

                for (int s1 = 0; s1 < j; s1++)
                  {
                    StringBuffer sb = new StringBuffer();

                    ServerEntry e = this.entries[s];

                    e.name = sb.append(e.name).append(ds.readChar()).toString();
                  }

                int v = ds.readInt();

                this.entries[s].count = v;

                this.entries[s].size = v;

                if (v > 0)
                  {
                this.entries[s].locked = true;
                }
                else
                this.entries[s].locked = false;

                this.entries[s].width = ds.readShort();

                this.entries[s].kind = ds.readByte();

                this.entries[s].height = ds.readShort();

                this.entries[s].flag = ds.readByte();
              }
        for (int s = 0; s < this.groupCount; s++)
              {
            for (int s1 = 0; s1 < this.width; s1++)
                  {
                this.groups[s].coords[s1] = ds.readShort();
                }

                this.groups[s].kind = ds.readByte();
              }
        }
  }
