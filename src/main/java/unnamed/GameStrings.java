/*
 * Holds constant text tables for menus, leaderboards, chat and generated names; interface fields
 * are implicitly public, static and final, so each array reference here is constant even where
 * final is not written.
 */
package unnamed;

public abstract interface GameStrings
{

    /**
     * Two leaderboard titles, table winners first, then head-to-head winners.
     */
    static final String[] tableWinnerLabels =
        {
            "Top Table Winners", "Top H2H Winners"
        };

        /**
         * Four time spans, from all time down to the last month.
         */
        static final String[] timeRangeLabels =
            {
                "All time", "Last 24 Hours", "Last 1 Week", "Last 1 Month"
            };

    /**
     * Thirteen ranks from deuce (row 0) to ace (row 12); column 0 is the singular name and column
     * 1 the plural.
     */
    static final String[][] cardRankNames =
    {
      new String[]{"DEUCE", "DEUCES"}, new String[]{"THREE", "THREES"}, new String[]{"FOUR", "FOURS"}, new String[]{"FIVE", "FIVES"}, new String[]{"SIX", "SIXES"}, new String[]{"SEVEN", "SEVENS"}, new String[]{"EIGHT", "EIGHTS"}, new String[]{"NINE", "NINES"}, new String[]{"TEN", "TENS"}, new String[]{"JACK", "JACKS"}, new String[]{"QUEEN", "QUEENS"}, new String[]{"KING", "KINGS"}, new String[]{"ACE", "ACES"}
    };

    static final String[] chatPhrases = 
    {
      "lol", "Nice Hand.", "Thank you.", "Good Game.", "You're welcome.", "Nice catch.", "Sorry about that!", "I can't believe that!", "That's poker.", "That was lucky."};

    /**
     * Thirty-three first name parts; nameSuffixes below holds 21 endings, some starting with an
     * underscore.
     */
    static final String[] playerNicknames = 
    {
      "Jumbo", "Rocket", "Hammer", "Sneaky", "Wild", "Pat", "Terry", "Donk", "Chaser", "Happy", "Lucky", "Fishy", "Grind", "Rocky", "Holdem", "Omaha", "Texas", "Crispy", "Funny", "Pocket", "Loose", "Maniac", "Chris", "Jackal", "Sheepy", "Eagle", "Slow", "Easy", "Allin", "Foldy", "Lumpy", "Bluffy", "Master"};
    static final String[] nameSuffixes = 
    {
      "AA", "KK", "AK", "Aces", "Kings", "Ducks", "Money", "Chips", "Bluff", "Smith", "Jones", "Master", "_AA", "_AKs", "_00", "Donk", "_Moo", "Moose", "Fist", "Bomb", "Fitz"};

    /**
     * Five rows of three remarks each, addressed as [row][remark].
     */
    static final String[][] bratRemarks = {
      {"Nice Try", "Can't Trap Me!", "Nobody Else Dodges That!"}, {"All Day, Baby!", "I Am The Reaper!", "Shh! Hear The Greatness?"}, {"You Played THAT??", "Unbelievable", "Lucky Donk!"}, {"'nuther One Bites The Dust!", "Can't Beat Greatness!", "HA! So Sorry!"}, {"Can't Beat Stupid And Lucky!", "Moron Should've Folded", "Idiot!"}};

 /**
  * Ten labels whose text starts with the score, so index i holds score i + 1.
  */
 static String[] ratingLabels =
    {
      "1: Root Canal", "2: Garbage", "3: Awful", "4: Disappointing", "5: Average", "6: Good", "7: Great", "8: Excellent", "9: Outstanding", "10: The Best"};

}
