package com.jalnotia.englishreading.common;

public class UtilRandom {

	// Returns a random index in [min, max] that differs from currentIndex.
	public static int getRandomIndex(int currentIndex, int min, int max) {
		// A one-value range has no other index, so its value is returned at once.
		if (min == max) {
			return min;
		}

		int index;

		for (;;) {
			index = random(min, max);

			if (index != currentIndex) {
				return index;
			}
		}
	}

	public static int random(int min, int max) {
		if (min == 0 && max == 0) {
			return 0;
		}

		int result;

		for (int i = 0; i < (System.currentTimeMillis() % 100); i++) {
			Math.random();
		}

		// With min 2, max 5 and Math.random() 0.6, this gives (int)(0.6 * 4 + 2) = 4.
		result = (int) (Math.random() * ((max - min) + 1) + min);
		result = result <= max ? result : max;
		result = result < min ? min : result;
		return result;
	}
}
