/*
 * Registers the onboarding channel arrays by language code when the class loads. A static
 * initializer fills LANGUAGES with each code in insertion order and fills CHANNELS with the
 * matching per-language Channel array, so both structures hold the same keys. Readers can iterate
 * LANGUAGES for a stable order and look each code up in CHANNELS.
 */
package fm.player.onboarding.generated;

import fm.player.data.io.models.Channel;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Class that holds list of all channels user can choose in Onboarding screen.
 */
public class OnboardingChannelsGenerated {
    /**
     * Language codes in the alphabetical order they are added below; only the reference is final,
     * so the list itself stays mutable.
     */
    public static final ArrayList<String> LANGUAGES = new ArrayList<>();
    /**
     * Maps each code to the CHANNELS array of its Onboarding_<code> class; get returns null for a
     * code not added here.
     */
    public static final HashMap<String, Channel[]> CHANNELS = new HashMap<>();

    static {
        // Each code goes into both structures side by side, so a new language needs both lines to
        // keep them matching.
        LANGUAGES.add("ar");
        CHANNELS.put("ar", Onboarding_ar.CHANNELS);

        LANGUAGES.add("de");
        CHANNELS.put("de", Onboarding_de.CHANNELS);

        LANGUAGES.add("el");
        CHANNELS.put("el", Onboarding_el.CHANNELS);

        LANGUAGES.add("en");
        CHANNELS.put("en", Onboarding_en.CHANNELS);

        LANGUAGES.add("es");
        CHANNELS.put("es", Onboarding_es.CHANNELS);

        LANGUAGES.add("fa");
        CHANNELS.put("fa", Onboarding_fa.CHANNELS);

        LANGUAGES.add("fr");
        CHANNELS.put("fr", Onboarding_fr.CHANNELS);

        LANGUAGES.add("hu");
        CHANNELS.put("hu", Onboarding_hu.CHANNELS);

        LANGUAGES.add("it");
        CHANNELS.put("it", Onboarding_it.CHANNELS);

        LANGUAGES.add("ja");
        CHANNELS.put("ja", Onboarding_ja.CHANNELS);

        LANGUAGES.add("ko");
        CHANNELS.put("ko", Onboarding_ko.CHANNELS);

        LANGUAGES.add("nl");
        CHANNELS.put("nl", Onboarding_nl.CHANNELS);

        LANGUAGES.add("pl");
        CHANNELS.put("pl", Onboarding_pl.CHANNELS);

        LANGUAGES.add("pt");
        CHANNELS.put("pt", Onboarding_pt.CHANNELS);

        LANGUAGES.add("ro");
        CHANNELS.put("ro", Onboarding_ro.CHANNELS);

        LANGUAGES.add("ru");
        CHANNELS.put("ru", Onboarding_ru.CHANNELS);

        LANGUAGES.add("sv");
        CHANNELS.put("sv", Onboarding_sv.CHANNELS);

        LANGUAGES.add("th");
        CHANNELS.put("th", Onboarding_th.CHANNELS);

        LANGUAGES.add("tr");
        CHANNELS.put("tr", Onboarding_tr.CHANNELS);

        LANGUAGES.add("uk");
        CHANNELS.put("uk", Onboarding_uk.CHANNELS);

        LANGUAGES.add("vi");
        CHANNELS.put("vi", Onboarding_vi.CHANNELS);

        LANGUAGES.add("zh");
        CHANNELS.put("zh", Onboarding_zh.CHANNELS);
    }
}
