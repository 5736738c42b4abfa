// The start of the program on this machine: Robolectric hosts MainActivity, the Engine stand-in answers
// the natives, and Device runs the script file named on the command line, one engine call or device
// action a line, printing each line ("> "), what reaches the engine ("native ...") and what a call
// returned ("=> ").
package com.lanlerel.host;

import android.content.Intent;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Start
{
	public static void main(String[] args)
	{
		System.setProperty("start.script", args[0]);
		Result result = new JUnitCore().run(Start.class);
		for (Failure failure : result.getFailures())
			System.out.println(failure.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception
	{
		ShadowLog.stream = System.out;
		System.out.println("device: launch MainActivity");
		Device.launch();
		for (String line : Files.readAllLines(Paths.get(System.getProperty("start.script"))))
		{
			if (line.trim().isEmpty())
				continue;
			System.out.println("> " + line);
			try
			{
				Object result = Device.run(line);
				if (result != Device.NONE)
					System.out.println("=> " + Engine.render(result));
				for (Intent opened; (opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
					System.out.println("device: open " + opened.toUri(0));
			}
			catch (Exception e)
			{
				Throwable cause = e instanceof java.lang.reflect.InvocationTargetException ? e.getCause() : e;
				System.out.println("!! " + cause);
			}
		}
	}
}
