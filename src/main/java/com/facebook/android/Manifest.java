/*
 * Holds a permission name as a compile-time string constant in nested classes, laid out the way
 * Android manifest permission names are.
 */
package com.facebook.android;

public final class Manifest {
	public static final class permission {
		/**
		 * Callers inline this compile-time constant, so changing it means recompiling them.
		 */
		public final static java.lang.String C2D_MESSAGE="com.norratro.vividruntime.game_ticket_133.permission.C2D_MESSAGE";
	}
}
