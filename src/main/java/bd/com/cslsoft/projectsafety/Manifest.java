/*
 * Holds one constant: the app-specific C2D_MESSAGE permission name string.
 */
package bd.com.cslsoft.projectsafety;

public final class Manifest {

	public static final class permission {
		public static final String C2D_MESSAGE = "bd.com.cslsoft.projectsafety.gcm.permission.C2D_MESSAGE";
	}
}
