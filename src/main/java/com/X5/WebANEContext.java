package com.X5;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

/**
 * The context of the com.X5 extension: ActionScript calls its one function, "MyFun".
 */
public class WebANEContext extends FREContext {

	@Override
	public Map<String, FREFunction> getFunctions() {
		Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
		functions.put("MyFun", new MyFun());
		return functions;
	}

	@Override
	public void dispose() {

	}

}
