/*
 * Constant text tables of card ranks, player names and hand nicknames that implementing classes
 * can read by simple name.
 */
package unnamed;

public interface TextTables {
	
	/**
	 * Index 0 is deuce through 12 for ace; column 0 is the singular name and column 1 the plural.
	 */
	public static String[][] rankNames = new String[][] {
		{"DEUCE", "DEUCES"},
		{"THREE", "THREES"},
		{"FOUR", "FOURS"},
		{"FIVE", "FIVES"},
		{"SIX", "SIXES"},
		{"SEVEN", "SEVENS"},
		{"EIGHT", "EIGHTS"},
		{"NINE", "NINES"},
		{"TEN", "TENS"},
		{"JACK", "JACKS"},
		{"QUEEN", "QUEENS"},
		{"KING", "KINGS"},
		{"ACE", "ACES"}};

	/**
	 * Holds 33 names, indexed 0 to 32.
	 */
	public static String[] playerNames = new String[] {
		"Jumbo", "Rocket", "Hammer", "Sneaky",
		"Wild", "Pat", "Terry", "Donk", "Chaser",
		"Happy", "Lucky", "Fishy", "Grind", "Rocky",
		"Holdem", "Omaha", "Texas", "Crispy", "Funny",
		"Pocket", "Loose", "Maniac", "Chris", "Jackal",
		"Sheepy", "Eagle", "Slow", "Easy", "Allin",
		"Foldy", "Lumpy", "Bluffy", "Master"};

	/**
	 * Holds 21 entries, indexed 0 to 20.
	 */
	public static String[] holeHands = new String[] {
		"AA", "KK", "AK", "Aces", "Kings", "Ducks",
		"Money", "Chips", "Bluff", "Smith", "Jones",
		"Master", "_AA", "_AKs", "_00", "Donk", "_Moo", "Moose",
		"Fist", "Bomb", "Fitz"};
}
