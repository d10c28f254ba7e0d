/*
 * Holds the app's custom C2D message permission name as a constant for code references.
 */
package net.pelvotix.junes_journey_hidden_object_mystery_game;

public final class Manifest
{
    public static final class permission
    {
        public static final java.lang.String C2D_MESSAGE="net.pelvotix.junes_journey_hidden_object_mystery_game.permission.C2D_MESSAGE";
    }
}
