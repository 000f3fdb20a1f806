package com.ibm.as400.access;

/**
 * Stand-in for the jt400 class AS400, on the test classpath only: it is the local system.
 * Only the constructor ZipFile calls is here.
 */
public class AS400 {

	public AS400()
	{
	}
}
