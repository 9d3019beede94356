package com.cylatra.autonews.utils;

/**
 * The Chinese zodiac animal of a year and the star sign of a day, as indexes into the lists
 * that WheelViewSXPopWindows shows.
 */
public class TianGanDizhiShengXiaoAndXZ {
	/** First day of each month's second sign, January to December. */
	private static final int[] SIGN_START_DAY = { 20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22 };

	/**
	 * 0 rat, 1 ox, 2 tiger, 3 rabbit, 4 dragon, 5 snake, 6 horse, 7 goat, 8 monkey, 9 rooster,
	 * 10 dog, 11 pig; 2020 gives 0.
	 */
	public static int getAnimalYearIndex(int year) {
		return ((year - 4) % 12 + 12) % 12;
	}

	/**
	 * month 1-12. 0 Capricorn, 1 Aquarius, 2 Pisces, 3 Aries, 4 Taurus, 5 Gemini, 6 Cancer,
	 * 7 Leo, 8 Virgo, 9 Libra, 10 Scorpio, 11 Sagittarius; 21 March gives 3.
	 */
	public static int getConstellationIndex(int month, int day) {
		return day < SIGN_START_DAY[month - 1] ? month - 1 : month % 12;
	}
}
