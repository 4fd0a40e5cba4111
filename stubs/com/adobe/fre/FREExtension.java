/*
 * Stand-in for Adobe AIR's com.adobe.fre.FREExtension (AIR is served by no registry): the class
 * that AIR loads for a native extension. Only the members that this project uses.
 */
package com.adobe.fre;

public interface FREExtension {
	void initialize();

	FREContext createContext(String contextType);

	void dispose();
}
