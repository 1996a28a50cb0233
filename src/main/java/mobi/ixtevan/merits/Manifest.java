package mobi.ixtevan.merits;

/**
 * Constants for the permissions declared by the app.
 */
public final class Manifest {

    public static final class permission {

        /**
         * Name of the app's C2D_MESSAGE permission.
         */
        public static final String C2D_MESSAGE = "mobi.ixtevan.merits.permission.C2D_MESSAGE";
    }

}
