/*
 * Holds the sign-in flag, user name, password and the title picked for update in static fields.
 * Every screen in the process shares them. Each field starts out false or empty, and only its
 * static setter changes it.
 */
package com.utl.data;

public class Var {
	private static boolean isLogin = false;
	private static String userName = "";
	private static String password = "";
	private static String updateTitle = "";

	public static boolean getIsLogin() {
		return isLogin;
	}

	public static void setIsLogin(boolean isLogin) {
		Var.isLogin = isLogin;
	}

	public static String getUserName() {
		return userName;
	}

	public static void setUserName(String userName) {
		Var.userName = userName;
	}

	public static void setPassword(String password) {
		Var.password = password;
	}

	public static String getUpdateTitle() {
		return updateTitle;
	}

	public static void setUpdateTitle(String updateTitle) {
		Var.updateTitle = updateTitle;
	}
}
