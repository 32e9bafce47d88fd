package com.mliven;

/**
 * The text resource of each language.
 */
public final class ResourceTable {
	
	public static final int[] languages = {0, 16};
}
