/*
 * Holds one permission name string in a nested permission class.
 */
package com.lanlerel.alienpinball;

public final class Manifest {
	public static final class permission {
   		public static final String C2D_MESSAGE = "com.lanlerel.ZenPinball.permission.C2D_MESSAGE";
	}
}
