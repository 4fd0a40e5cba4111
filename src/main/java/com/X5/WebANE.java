/*
 * Extension entry point that returns a new WebANEContext for every context the runtime requests.
 */
package com.X5;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class WebANE implements FREExtension {

 
	@Override
	public FREContext createContext(String contextType) {
		return new WebANEContext();
	}

	@Override
	public void dispose() {

	}

	@Override
	public void initialize() { 
	 
	}

}
