/*
 * Models a 52-card deck as the codes 0 to 51, with rank code % 13 and suit code / 13, so 27 is
 * rank 1 of suit 2. shuffle fills order with a random permutation and resets cursor, and nextCard
 * deals from it, returning -1 after 52 cards. The shared Random also feeds randomInt and
 * randomNormal.
 */
package unnamed;

import java.util.Random;

public final class Deck implements ChipTable {
    public static final byte rankOf(byte card) {
   	    return (byte) (card % 13);
    }
    public static final byte suitOf(byte card) {
        return (byte) (card / 13);
    }
    public static Random random = new Random();
    private void allocate()
    {
        order = new byte[52];
    }
    
    public byte[] order;
	
    public Deck()
    {
        allocate();
    }
    
    /**
     * The next card in the deck to be dealt.
     */
    public byte cursor;
    
    public final void shuffle()
    {
        byte max = 52;
        byte i;
        cursor = 0;
        byte[] tmp = new byte[52];
        for (i = 0; i < 52; i++) tmp[i] = i;
        for (i = 0; i < 52; i++)
        {
			// f lies in 0 to max - 1, and max shrinks by one each pass, so f always indexes one of
			// the cards still left.
			int f = (byte) randomInt(max--);
            byte n = 0;
			byte j;
            for (j = 0; j < 52; j++)
            {
                if (tmp[j] != -1)
                {
                    // Stops on the f-th unused code counting from 0, so f = 0 takes the lowest
                    // remaining code.
                    if (n++ >= f) break;
                }
            }
            order[i] = j;
            tmp[j] = -1;
        }
    }
    public final byte nextCard()
    {
        if (cursor < 52)
        {
            return order[cursor++];
        }
        return -1;
    }
    public static final int randomInt(int max)
    {
   	    int r = random.nextInt() % max;
        if (r > 0) return r;
        else return -r;
    }

	public static int randomNormal(int m, int sd) {
        int n = 0;
		for (int i = 0; i < 12; i++)
        {
            n += random.nextInt() & 0xfff;
        }
        // Twelve 12-bit samples summed and centred spread about 4096; shifting right by 2,
        // multiplying by sd * 1024 and shifting right by 20 scales this to about sd around m.
        // Negative results are drawn again.
        n -= 0x6000;
        n >>= 2;
        n *= sd << 10;
        n >>= 20;
        n += m;
        if (n < 0) return randomNormal(m, sd); else return n;
    }
}
