/*
 * A single start callback that takes no arguments and returns nothing.
 */
package com.dorletor.interfaces;

public interface AddDayInterface {
	public void start();
}
