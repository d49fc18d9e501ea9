/*
 * Seeded pseudo-random number helpers, where the same seed always gives the same numbers, and
 * string parsers that return 0 instead of throwing on malformed input.
 */
package fm.player.utils;

import java.util.ArrayList;
import java.util.Random;

public class NumberUtils {

    /**
     * java.util.Random with a fixed seed repeats its sequence, so an equal seed and size give an
     * equal list over the full int range.
     */
    public static ArrayList<Integer> getSameRandomNumbers(long seed, int size) {
        ArrayList<Integer> randomNumbers = new ArrayList<Integer>(size);
        Random random = new Random(seed);
        for(int i = 0; i < size; i++){
            randomNumbers.add(random.nextInt());
        }

        return randomNumbers;
    }

    /**
     * Equal bounds return an empty list. With minValue 0 the values run from 0 to maxValue - 1;
     * otherwise both bounds are included. So min 1, max 6 gives 1 to 6, but min 0, max 6 gives 0
     * to 5.
     */
    public static ArrayList<Integer> getSameRandomNumbersFromRange(long seed, int size, int minValue, int maxValue) {
        ArrayList<Integer> randomNumbers = new ArrayList<Integer>(size);

        if(minValue == maxValue){
            return randomNumbers;
        }

        Random random = new Random(seed);
        if (minValue == 0){
            for(int i = 0; i < size; i++){
                randomNumbers.add(random.nextInt(maxValue));
            }
        } else {
            for(int i = 0; i < size; i++){
                randomNumbers.add(random.nextInt(maxValue - minValue + 1) + minValue);
            }
        }

        return randomNumbers;
    }

    /**
     * Uses the same bound rules as the list version, except that equal bounds return maxValue.
     * Otherwise the result equals the first element of that list for the same seed and bounds.
     */
    public static int getSingleSameRandomNumberFromRange(long seed, int minValue, int maxValue) {

        if(minValue == maxValue){
            return maxValue;
        }

        Random random = new Random(seed);
        if (minValue == 0){
            int number = random.nextInt(maxValue);
            return number;
        } else {
            int number = random.nextInt(maxValue - minValue + 1) + minValue;
            return number;
        }

    }

    /**
     * Works like parseInt: a malformed or null string gives 0.
     */
    public static int intValueOf(String stringNumber) {
        try {
            return Integer.parseInt(stringNumber);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Malformed input gives 0.0f; Float.parseFloat trims surrounding whitespace first.
     */
    public static float parseFloat(String floatToParse) {
        float valueFloat = 0.0f;
        try {
            valueFloat = Float.parseFloat(floatToParse);
        } catch (NumberFormatException ignored) {
        }

        return valueFloat;
    }

    public static int parseInt(String intToParse) {
        int valueInt = 0;
        try {
            valueInt = Integer.parseInt(intToParse);
        } catch (NumberFormatException ignored) {
        }

        return valueInt;
    }

    public static long parseLong(String longToParse) {
        long valueLong = 0;
        try {
            valueLong = Long.parseLong(longToParse);
        } catch (NumberFormatException ignored) {
        }

        return valueLong;
    }


}
