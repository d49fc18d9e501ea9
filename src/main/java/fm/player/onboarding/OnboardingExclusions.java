/*
 * Hides some onboarding topics per language: EXCLUSIONS maps a lang value to the topic slugs not
 * offered for it, and is filled once when the class loads.
 */
package fm.player.onboarding;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class OnboardingExclusions {

    public static final HashMap<String, ArrayList<String>> EXCLUSIONS = new HashMap<>();

    static {
        EXCLUSIONS.put("fa", new ArrayList<>(Arrays.asList("religion","history", "fitness", "true-stories", "android", "pop-culture", "rock", "electronic", "classical")));
        EXCLUSIONS.put("tr", new ArrayList<>(Arrays.asList("history", "true-stories", "android", "rock", "electronic", "classical")));
        EXCLUSIONS.put("ar", new ArrayList<>(Arrays.asList("fitness", "true-stories", "android", "history", "rock", "electronic", "classical", "arts", "comedy")));
        EXCLUSIONS.put("vi", new ArrayList<>(Arrays.asList("tech", "fitness", "android", "history", "pop-culture", "comedy", "rock", "electronic", "classical")));
        EXCLUSIONS.put("id", new ArrayList<>(Arrays.asList("tech","android", "history", "science", "arts", "pop-culture", "fitness","rock", "electronic", "classical", "true-stories", "comedy")));
    }

    /**
     * Returns false only when lang has an entry listing topic by exact, case-sensitive match;
     * ("tr", "rock") is false, ("tr", "tech") is true, and a lang with no entry, including null,
     * allows every topic.
     */
    public static boolean isTopicAvailable(String lang, String topic) {

        ArrayList<String> excludedTopics = OnboardingExclusions.EXCLUSIONS.get(lang);
        if (excludedTopics == null) {
            return true;
        }

        if (excludedTopics.contains(topic)) {
            return false;
        }

        return true;
    }

}
