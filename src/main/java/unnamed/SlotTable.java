/*
 * Simulates poker-style play across groups of width seats. Entries are dealt round-robin into
 * groups, with entry 0 placed in slot focusSlot of group focusGroup. Each sortRanking call
 * snapshots stacks and plays one random hand in every group except the focus group. It then ranks
 * all entries, unseats those without chips, and merges or evens out groups. order lists entry
 * indices by rank and place holds each entry's place, both read by the accessors; save and load
 * stream the whole state into an instance of the same size.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class SlotTable
  {
    /**
     * Seats per group; every seats array has this length.
     */
    public byte width;
    /**
     * Total entries, fixing the sizes of entries and order; load reads into arrays of this size.
     */
    public short count;
    /**
     * Entries not yet eliminated; sortEntries lowers it, and computeGroupCount derives the needed
     * number of groups from it.
     */
    public short remaining;
    public ServerEntry[] entries;
    public byte groupCount;
    public Frame[] groups;
    /**
     * Entry indices by rank: survivors sorted by chips fill the front, and eliminated entries fill
     * the back, the earliest out last.
     */
    public short[] order;
    /**
     * Both blinds start at 0 and are assigned in this class only by load; playHand charges them to
     * the two seats after the dealer.
     */
    public int bigBlind;
    public int smallBlind;
    /**
     * Group and slot reserved for entry 0; sortRanking never plays a hand there and evictGroup
     * never empties that group.
     */
    public short focusGroup;
    public byte focusSlot;

  /**
   * Each entry starts as an empty ServerEntry and order as the identity. groupCount is the ceiling
   * of count / width, so 23 entries at width 10 give 3 groups; all seats start at -1 before
   * distribute seats everyone.
   */
  public SlotTable(short count, byte width, short focusGroup, byte focusSlot)
    {
    this.remaining = this.count = count;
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
        this.groups[s].dealer = (byte)0;
        this.groups[s].seats = new short[this.width];

        for (short s1 = 0; s1 < this.width; s1 = (short)(s1 + 1))
            {
            this.groups[s].seats[s1] = -1;
            }
      }

    distribute();
    }

  /**
   * Out-of-range indices are ignored; startChips starts equal to value and place starts at 1 until
   * the first ranking.
   */
  public final void setEntry(short index, String name, int value, byte flag)
    {
    if ((index < 0) || (index >= this.count))
    {
    return;
    }

  ServerEntry e;

  (e = this.entries[index]).inPlay = true;
  e.name = name;
  e.chips = value;
  e.startChips = value;
  e.id = index;
  e.avatar = flag;
  e.place = 1;
    }

  /**
   * Copies each in-play stack into startChips before a round, so sortEntries can order entries
   * eliminated in that round by the stack they started it with.
   */
  private void restoreValues()
    {
    for (short s = 0; s < this.count; s++)
      {
    ServerEntry e;

        if ((e = this.entries[s]).inPlay)
        {
        e.startChips = e.chips;
        }
      }
    }

  /**
   * sortEntries must run first: it unseats eliminated entries and lowers remaining, which
   * rebalance uses to decide how many groups to keep.
   */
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
        if (this.groups[g].seats[b1] != -1)
        {
          b = (byte)(b + 1);
          }
      }

    return b;
    }

  /**
   * Ceiling division: 17 remaining at width 10 gives (17 + 9) / 10 = 2.
   */
  private byte computeGroupCount()
    {
    return (byte)((this.remaining + this.width - 1) / this.width);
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
    // Takes the first free allowed slot and returns false when the group has none; the callers
    // here ignore that result.
    for (byte b = 0; b < this.width; b++)
      {
        if ((groupIndex == this.focusGroup) && ((b == this.focusSlot) != (entryIndex == 0)))
        continue;

        if (this.groups[groupIndex].seats[b] == -1)
            {
            this.groups[groupIndex].seats[b] = entryIndex;
            this.entries[entryIndex].group = groupIndex;

            return true;
          }
      }

    return false;
    }

  /**
   * The slot must hold an entry, since its value is used as an index; the entry is marked as
   * ungrouped with -1.
   */
  private short removeFromGroup(byte slot, byte group)
    {
    short s = this.groups[group].seats[slot];

    this.entries[s].group = -1;

    this.groups[group].seats[slot] = -1;

    return s;
    }

  /**
   * Deals round-robin starting at the focus group, so entry 0 lands there first and takes the
   * focus slot: with 3 groups and focusGroup 1, entries 0, 1, 2 and 3 go to groups 1, 2, 0 and 1.
   */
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
    // With the focus slot empty, nothing is merged or moved.
    if (this.groups[this.focusGroup].seats[this.focusSlot] == -1)
      {
      return;
      }

    byte b = computeGroupCount();

    int i;

    // Evicts groups until no more than the needed count are occupied; i ends as the number of
    // occupied groups.
    for (i = countNonEmptyGroups(); i > b; i--)
      {
    evictGroup();
      }

    // ii is the lower bound and iii the upper bound on a group's size; with 17 remaining, width 10
    // and 2 groups, they are 8 and 13.
    int ii = this.remaining / i;
    int iii = (this.remaining + this.width - 1) / i;

    boolean ccc;

    do
      {
    byte b1 = findMostFilledGroup();
    // Empty groups are skipped, so a group emptied by eviction is never refilled here.
    byte b4 = findLeastFilledGroup(false);
    byte b3 = countFilled(b1);
    byte bb = countFilled(b4);

    ccc = true;

    // Moves one random entry, never the focus one, from the fullest to the emptiest occupied group
    // and checks again: sizes 10 and 7 become 9 and 8, and the loop stops.
    if ((b3 > iii) || (bb < ii))
          {
          ccc = false;

          insertIntoGroup(removeFromGroup(findSlotIndex(b1), b1), b4);
          }
      }
    while (!ccc);
    }

    /**
     * Empties the least-filled group other than the focus group, then seats each of its entries
     * into whichever occupied group is least filled at that moment, so the receiving groups fill
     * evenly.
     */
    private void evictGroup()
        {
        byte b1 = findLeastFilledGroup(true);

        short[] bbb = new short[this.width];

        for (int a = 0; a < this.width; a++)
          {
            bbb[a] = this.groups[b1].seats[a];
            this.groups[b1].seats[a] = -1;
          }

        for (int c = 0; c < this.width; c++)
          {
            if (bbb[c] == -1)
            continue;

            byte b = findLeastFilledGroup(false);

            insertIntoGroup(bbb[c], b);
          }
        }

    /**
     * Returns the occupied group with the fewest seated entries, the lowest index on ties, or -1
     * when none qualifies; starting d at width + 1 lets any size win the first comparison.
     */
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

    /**
     * Returns the fullest group, the lowest index on ties, or -1 when all groups are empty.
     */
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
        // Picks a random rank among the filled slots; the loop below returns the slot that holds
        // that rank in slot order.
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

            if (this.groups[b].seats[b3] == -1)
            continue;

            b4 = b2;

            b2 = (byte)(b2 + 1);

            if (b4 == b6)
                {
                // A pick that lands on the focus slot is moved to the next filled slot after it.
                return ((b == this.focusGroup) && (b3 == this.focusSlot)) ? nextFilledSlot(b, b3) : b3;
                }
          }

        // Reached only when no filled slot has the chosen rank.
        return -1;
        }

  // Takes entries without value out of their groups and ranks all entries.
  private void sortEntries()
        {
        // aa counts eliminated entries gathered in s1, and cc counts seated entries with chips
        // gathered in s3; both arrays are sized by remaining, which must cover every seated entry.
        short aa = 0;

        short cc = 0;

        short[] s1 = new short[this.remaining];

        short[] s3 = new short[this.remaining];

        for (short gg = 0; gg < this.groupCount; gg = (short)(gg + 1))
          {
            if (countFilled(gg) == 0)
            {
                continue;
            }

            for (short cf = 0; cf < this.width; cf = (short)(cf + 1))
              {
        short ee;

                if ((ee = this.groups[gg].seats[cf]) == -1)
                continue;

        ServerEntry e;

                if ((e = this.entries[ee]).chips <= 0)
                  {
                  this.groups[gg].seats[cf] = -1;

                  s1[aa++] = ee;
                  }
                  else
                    {
                    s3[cc++] = ee;
                    }
              }
      }

        // Bubble sort of the eliminated entries by startChips, ascending.
        for (short h = (short)(aa - 1); h >= 0; h = (short)(h - 1))
          {
            for (short s5 = 1; s5 <= h; s5 = (short)(s5 + 1))
              {
                if (this.entries[s1[s5 - 1]].startChips > this.entries[s1[s5]].startChips)
                  {
                    short s = s1[s5 - 1];

                    s1[s5 - 1] = s1[s5];

                    s1[s5] = s;
                  }
              }
          }

        // Bubble sort of the survivors by chips, descending.
        for (short h = (short)(cc - 1); h >= 0; h = (short)(h - 1))
          {
            for (short s5 = 1; s5 <= h; s5 = (short)(s5 + 1))
              {
                if (this.entries[s3[s5 - 1]].chips < this.entries[s3[s5]].chips)
                  {
                    short s = s3[s5 - 1];

                    s3[s5 - 1] = s3[s5];

                    s3[s5] = s;
                  }
              }
          }

    int n;

        // Eliminated entries are placed from the smallest starting stack up, and equal startChips
        // share one place. With remaining 10 and stacks 100 and 200, they get places 10 and 9, and
        // remaining ends at 8.
        for (short s4 = 0; s4 < aa; s4 += n)
          {
            n = 1;

            int s5 = this.entries[s1[s4]].startChips;

            for (short s6 = (short)(s4 + 1); (s6 < aa) && (s5 == this.entries[s1[s6]].startChips); s6 = (short)(s6 + 1))
               {
                n++;
                }

            this.remaining -= n;

            for (short s7 = 0; s7 < n; s7 = (short)(s7 + 1))
              {
                ServerEntry e = this.entries[s1[s4 + s7]];

                e.place = (short)(this.remaining + 1);

               e.inPlay = false;

                // Puts them at the back of order, just after the new remaining count.
                this.order[(this.remaining + s7)] = s1[(s4 + s7)];
              }
          }

    int m;

        // Survivors fill order from the front, and tied chip counts share the place of the first
        // in the tie, so stacks 500, 300 and 300 get places 1, 2 and 2.
        for (short s4 = 0; s4 < cc; s4 += m)
          {
          m = 1;

            int ii = this.entries[s3[s4]].chips;

            for (short s6 = (short)(s4 + 1); (s6 < cc) && (ii == this.entries[s3[s6]].chips); s6 = (short)(s6 + 1))
        {
                 m++;
               }

            for (short s8 = 0; s8 < m; s8 = (short)(s8 + 1))
          {
            this.order[(s4 + s8)] = s3[(s4 + s8)];

            this.entries[s3[(s4 + s8)]].place = (short)(s4 + 1);
          }
        }
    }

     /**
      * Moves the group's dealer marker to the next filled slot and returns it.
      */
     private byte advanceCursor(int g)
    {
    byte b1 = this.groups[g].dealer;

    this.groups[g].dealer = nextFilledSlot(g, b1);

    return this.groups[g].dealer;
     }

    /**
     * Steps forward from a, wrapping at width, to the next filled slot. The counter stops after
     * width + 1 steps, so with no filled slot the result is empty. Example: width 6, a = 4, slots
     * 5 and 0 empty and slot 1 filled gives 1.
     */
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
                  while ((gg.seats[a] == -1) && (e <= this.width));

                return a;
     }

  /**
   * Runs one round: snapshot stacks, play one hand in each group except the focus group, then
   * rank, unseat and rebalance.
   */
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

            // Needs two seated entries. The two slots after the dealer pay the small and big
            // blind, and with exactly two entries the big blind falls on the dealer.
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

            // A blind larger than the stack takes the whole stack, so blinds never push a stack
            // below zero.
            if ((ff = this.entries[p.seats[li]]).chips < this.smallBlind)
              {
                pot = ff.chips;
                ff.chips = 0;
              }
            else
              {
                pot = this.smallBlind;
                ff.chips -= this.smallBlind;
              }

            ServerEntry ee;

        if ((ee = this.entries[p.seats[m]]).chips < this.bigBlind)
              {
                pot += ee.chips;
          ee.chips = 0;
              }
            else
            {
                pot += this.bigBlind;

                ee.chips -= this.bigBlind;
            }

            int ve = -1;

            short[] xx = new short[this.width];

            int ey = 0;

        // Each seated entry, blind payers included, joins when Deck.randomInt(100) is below 30. ve
        // tracks the smallest stack among joiners after blinds, and e keeps the last joiner whose
        // avatar is 7.
        for (byte pwd = 0; pwd < this.width; pwd++)
              {
        short s3;

                if (((s3 = p.seats[pwd]) != -1) && (Deck.randomInt(100) < 30))
                      {
                      xx[ey++] = s3;

                      int ab = this.entries[s3].chips;

                      if ((ve == -1) || (ab < ve))
                      {
                    ve = ab;
                    }

                      if (this.entries[s3].avatar == 7)
                      {
                    e = s3;
                    }
                  }
              }

            int tw;

                                // The stake never exceeds the smallest joining stack. It is the
                                // whole stack when that is at most the big blind; otherwise it is
                                // t3 percent of it, where t3 is Deck.randomInt(100) plus 20 capped
                                // at 100, so 1000 at 50 gives 500.
                                if (ve <= this.bigBlind)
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

                       this.entries[u].chips -= tw;
              }

            // With no joiners, the big blind entry takes back the whole pot of both blinds.
            if (ey == 0)
              {
                ee.chips += pot;

                return;
              }

                  // The winner is a random joiner; a joiner with avatar 7, if any, replaces it
                  // when Deck.randomInt(2) returns 0. Chips only move between entries, so the
                  // group total is unchanged.
                  short winner = xx[Deck.randomInt(ey)];

                  if ((e != -1) && (Deck.randomInt(2) == 0))
                      {
                    winner = e;
                    }

                this.entries[winner].chips += pot;
    }

    public final String getName(short s)
        {
            return this.entries[s].name;
        }

     /**
      * The seat accessors below read the focus group; an empty seat gives -1, which getEntryAt
      * would use as an index.
      */
     public final short playerIdAt(byte s)
        {
            return this.groups[this.focusGroup].seats[s];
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
    return getEntryAt(s).chips;
        }

    public final byte seatAvatar(byte s)
        {
            return getEntryAt(s).avatar;
        }

     public final void setChips(byte s, int v)
        {
        getEntryAt(s).chips = v;
        }

     /**
      * placeLabel, rowName and rowChips take a rank position into order, while finishPlace takes
      * an entry index.
      */
     public final short placeLabel(int c)
        {
            return this.entries[this.order[c]].place;
        }

     public final String rowName(int d)
        {
            return this.entries[this.order[d]].name;
        }

     public final int rowChips(int d)
        {
            return this.entries[this.order[d]].chips;
        }

     public final short finishPlace(int z)
        {
            return this.entries[z].place;
        }

     /**
      * Writes the header, then the order value at position s and entry s's fields for each s, then
      * the seats and dealer of each active group. focusGroup and the name length are written as
      * one byte each; startChips and inPlay are not written. Returns true, and stream errors
      * propagate as exceptions.
      */
     public final boolean save(DataOutputStream ds) throws Exception
        {
            ds.writeByte(this.width);

            ds.writeShort(this.remaining);

            ds.writeByte(this.groupCount);

            ds.writeInt(this.bigBlind);

            ds.writeInt(this.smallBlind);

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

                ds.writeInt(this.entries[s].chips);

                ds.writeShort(this.entries[s].place);

                ds.writeByte(this.entries[s].group);

                ds.writeShort(this.entries[s].id);

                ds.writeByte(this.entries[s].avatar);
              }
            for (short s = 0; s < this.groupCount; s = (short)(s + 1))
              {
            for (short s1 = 0; s1 < this.width; s1 = (short)(s1 + 1))
                  {
                ds.writeShort(this.groups[s].seats[s1]);
                }

                ds.writeByte(this.groups[s].dealer);
              }
            return true;
        }

    /**
     * Reads the layout save writes into the existing arrays, so the instance must have the same
     * count and room for the saved width and group count; startChips is reset to chips, and inPlay
     * is set only for positive stacks.
     */
    public final void load(DataInputStream ds) throws Exception
        {
            this.width = ds.readByte();

            this.remaining = ds.readShort();

        this.groupCount = ds.readByte();

        this.bigBlind = ds.readInt();

            this.smallBlind = ds.readInt();

            this.focusGroup = ds.readByte();

            this.focusSlot = ds.readByte();

            for (int s = 0; s < this.count; s++)
            {
                this.order[s] = ds.readShort();

                byte j = ds.readByte();

                this.entries[s].name = "";

                for (int s1 = 0; s1 < j; s1++)
                  {
                    // Builds the name one char at a time onto the previous value.
                    StringBuffer sb = new StringBuffer();

                    ServerEntry e = this.entries[s];

                    e.name = sb.append(e.name).append(ds.readChar()).toString();
                  }

                int v = ds.readInt();

                this.entries[s].chips = v;

                this.entries[s].startChips = v;

                if (v > 0)
                  {
                this.entries[s].inPlay = true;
                }
                else
                this.entries[s].inPlay = false;

                this.entries[s].place = ds.readShort();

                this.entries[s].group = ds.readByte();

                this.entries[s].id = ds.readShort();

                this.entries[s].avatar = ds.readByte();
              }
        for (int s = 0; s < this.groupCount; s++)
              {
            for (int s1 = 0; s1 < this.width; s1++)
                  {
                this.groups[s].seats[s1] = ds.readShort();
                }

                this.groups[s].dealer = ds.readByte();
              }
        }
  }
