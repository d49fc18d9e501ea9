/*
 * Holds the app's two custom permission names as string constants for use in code.
 */
package fm.player;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="fm.player.permission.C2D_MESSAGE";
    public static final String READ="fm.player.permission.READ";
  }
}
