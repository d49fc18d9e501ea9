/*
 * Checks the generated onboarding channel table against English: English must list 15 topics, and
 * every language in LANGUAGES must have an array of that length whose entry at each index has the
 * same id and slug as English and a non-empty title of its own.
 */
package fm.player.onboarding.generated;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import fm.player.data.io.models.Channel;

import org.junit.Test;

/**
 * Onboarding picks topics by index, so every language lists the same topics in the same order.
 */
public class OnboardingChannelsGeneratedTest {

    @Test
    public void everyLanguageListsTheSameTopicsInTheSameOrderWithItsOwnNames() {
        Channel[] english = OnboardingChannelsGenerated.CHANNELS.get("en");
        // English is the reference for every other language, so adding or removing a topic means
        // changing this count.
        assertEquals(15, english.length);
        for (String language : OnboardingChannelsGenerated.LANGUAGES) {
            Channel[] channels = OnboardingChannelsGenerated.CHANNELS.get(language);
            assertNotNull(language, channels);
            assertEquals(language, english.length, channels.length);
            for (int i = 0; i < channels.length; i++) {
                // The message carries the language and the index, so a failure names the exact
                // entry that is out of step.
                assertEquals(language + " " + i, english[i].id, channels[i].id);
                assertEquals(language + " " + i, english[i].slug, channels[i].slug);
                assertFalse(language + " " + i, channels[i].title == null || channels[i].title.isEmpty());
            }
        }
    }
}
