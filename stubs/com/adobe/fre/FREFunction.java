/*
 * Stand-in for Adobe AIR's com.adobe.fre.FREFunction: a function that ActionScript calls through
 * a context's function map.
 */
package com.adobe.fre;

public interface FREFunction {
	FREObject call(FREContext context, FREObject[] args);
}
