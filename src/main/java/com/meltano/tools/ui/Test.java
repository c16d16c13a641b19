/*
 * Entry point that only constructs a File for the working directory.
 */
package com.meltano.tools.ui;

import java.io.File;

public class Test {
	public static void main(String[] args) throws Exception {
		new File(".");
	}
}
