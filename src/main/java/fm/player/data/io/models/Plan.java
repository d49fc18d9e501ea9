/*
 * Public fields only; features holds plain strings and is null until set.
 */
package fm.player.data.io.models;

import java.util.ArrayList;

/**
 * A membership plan and the features it unlocks.
 */
public class Plan {

    public String name;
    public String fullName;
    public ArrayList<String> features;
}
