/*
 * Holds two style IDs as raw int literals, not R references.
 */
package app.ids;

public final class StyleIds {
  public static final int primaryStyle = 2131558400;
  public static final int accentStyle = 2131558401;
}
