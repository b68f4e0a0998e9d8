/* Stand-in for the EaseMob chat SDK (not served): error codes. */
package com.easemob;

public class EMError {
	/** The login was refused: user name or password empty. */
	public static final int INVALID_USER_NAME_OR_PASSWORD = 1;
	/** The same account signed in on another device; this one was signed out. */
	public static final int CONNECTION_CONFLICT = 2;
}
