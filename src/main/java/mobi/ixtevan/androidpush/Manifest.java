/*
 * Holds the package's C2D_MESSAGE permission name as a compile-time constant.
 */
package mobi.ixtevan.androidpush;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="mobi.ixtevan.androidpush.permission.C2D_MESSAGE";
    }
}
