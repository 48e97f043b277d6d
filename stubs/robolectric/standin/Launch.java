/*
 * The start command (see README). Under Robolectric it plugs in the probe stand-in, sends the
 * launcher intent through the host stand-in, and then plays the steps given in -Dsteps, separated
 * by ';', printing the screen after the start and after each step:
 *   touch N | lift | unplug | plug    the probe
 *   wait S                            let S seconds pass
 *   tap X | menu X | type X | back    what a user does (X: a shown text or a view's id name)
 */
package standin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() {
		GoldTesterProbe.attach();
		Host host = new Host();
		host.launchApp();
		System.out.println(host.describe());
		host.run(1500);
		System.out.println(host.describe());
		for (String step : System.getProperty("steps", "").split(";")) {
			step = step.trim();
			if (step.isEmpty()) {
				continue;
			}
			String word = step.split(" ")[0];
			String rest = step.substring(word.length()).trim();
			switch (word) {
			case "touch": GoldTesterProbe.touch(Integer.parseInt(rest)); break;
			case "lift": GoldTesterProbe.lift(); break;
			case "unplug": GoldTesterProbe.unplug(); break;
			case "plug": GoldTesterProbe.attach(); break;
			case "wait": host.run((long) (Double.parseDouble(rest) * 1000)); break;
			case "tap": host.tap(rest); break;
			case "menu": host.menu(rest); break;
			case "type": host.type(rest); break;
			case "back": host.back(); break;
			default: throw new IllegalArgumentException("Unknown step: " + step);
			}
			host.run(300);
			System.out.println("> " + step + "\n" + host.describe());
		}
		host.close();
	}
}
