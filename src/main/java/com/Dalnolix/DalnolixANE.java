package com.Dalnolix;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

/**
 * The class that AIR loads for the com.Dalnolix extension; every context name gets a new
 * DalnolixANEContext.
 */
public class DalnolixANE implements FREExtension {

	@Override
	public FREContext createContext(String contextType) {
		return new DalnolixANEContext();
	}

	@Override
	public void dispose() {

	}

	@Override
	public void initialize() {

	}

}
