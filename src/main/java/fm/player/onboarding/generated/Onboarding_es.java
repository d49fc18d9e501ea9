/*
 * Holds the onboarding channel array for the "es" key as one static constant, which
 * OnboardingChannelsGenerated registers under that language code.
 */
package fm.player.onboarding.generated;

import fm.player.data.io.models.Channel;

public class Onboarding_es {
    /**
     * Fifteen entries that match the other arrays by position on id, second string and fourth
     * string. The third string holds the Spanish text, so only that column changes between
     * languages.
     */
    public static final Channel[] CHANNELS = new Channel[] {
        new Channel("19","daily-news","Noticias Diarias","jpg"),
        new Channel("18","tech","Tecnología","png"),
        new Channel("20","android","Android","jpg"),
        new Channel("11","history","Historia","jpg"),
        new Channel("7","science","Ciencia","jpg"),
        new Channel("932125","arts","Artes","jpg"),
        new Channel("25","current-affairs","Temas de actualidad","jpg"),
        new Channel("8","true-stories","Historias Verdaderas","jpg"),
        new Channel("4066679","comedy","Comedia","jpg"),
        new Channel("236528","pop-culture","Cultura Pop","jpg"),
        new Channel("662","fitness","Fitness","jpg"),
        new Channel("1131","religion","Religión","jpg"),
        new Channel("827","rock","Rock","jpg"),
        new Channel("820","electronic","Electrónica","jpg"),
        new Channel("818","classical","Clásica","jpg")
    };
}
