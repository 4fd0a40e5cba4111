import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Does AIR's part for an extension: loads the class named by -Dext, creates its context, hands it
 * an activity and calls its function (-Dfunction, default MyFun) once for each call in -Dcalls.
 * Calls are separated by ";", arguments by "|"; "int:5" and "bool:true" pass an int and a boolean,
 * anything else a String. Run only when named: mvn -B test -Dtest=AirExample -Dext=... -Dcalls=...
 */
@RunWith(RobolectricTestRunner.class)
public class AirExample {

	@Test
	public void run() throws Exception {
		FREExtension extension = (FREExtension) Class.forName(System.getProperty("ext")).newInstance();
		extension.initialize();
		FREContext context = extension.createContext("");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		context.setActivity(activity);
		context.setStatusEventListener((code, level) -> System.out.println("event " + code + ": " + level));

		for (String call : System.getProperty("calls").split(";")) {
			String[] texts = call.split("\\|", -1);
			FREObject[] args = new FREObject[texts.length];
			for (int i = 0; i < texts.length; i++) {
				if (texts[i].startsWith("int:")) {
					args[i] = FREObject.newObject(Integer.parseInt(texts[i].substring(4)));
				} else if (texts[i].startsWith("bool:")) {
					args[i] = FREObject.newObject(Boolean.parseBoolean(texts[i].substring(5)));
				} else {
					args[i] = FREObject.newObject(texts[i]);
				}
			}
			FREObject result = context.getFunctions().get(System.getProperty("function", "MyFun")).call(context, args);
			shadowOf(Looper.getMainLooper()).idle();
			Intent started = shadowOf(activity).getNextStartedActivity();
			if (started != null && started.getComponent() != null) {
				Class<? extends Activity> type = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
				Robolectric.buildActivity(type, started).setup();
				System.out.println("started " + type.getName());
			}
			System.out.println(call + " returned " + result);
		}
		context.dispose();
		extension.dispose();
	}
}
