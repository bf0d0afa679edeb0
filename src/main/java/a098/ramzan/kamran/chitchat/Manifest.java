/*
 * Exposes one permission name as a nested compile-time string constant.
 */
package a098.ramzan.kamran.chitchat;

public final class Manifest
{
    public static final class permission
    {
        public static final String C2D_MESSAGE = "com.example.chitchat.permission.C2D_MESSAGE";
    }
}
