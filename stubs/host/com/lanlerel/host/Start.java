// The start of the program on this machine: Robolectric hosts MainActivity, the Engine stand-in answers
// the natives, and Device runs the script file named on the command line, one engine call or device
// action a line, printing each line ("> "), what reaches the engine ("native ...") and what a call
// returned ("=> ").
package com.lanlerel.host;

import android.app.AlertDialog;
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
import org.robolectric.shadows.ShadowDialog;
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
		Object dialog = null;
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
			}
			catch (Exception e)
			{
				Throwable cause = e instanceof java.lang.reflect.InvocationTargetException ? e.getCause() : e;
				System.out.println("!! " + cause);
			}
			// What the user sees next: a new dialog, an activity the app started.
			if (ShadowDialog.getLatestDialog() != dialog && (dialog = ShadowDialog.getLatestDialog()) instanceof AlertDialog && ((AlertDialog) dialog).isShowing())
				System.out.println("device: dialog \"" + shadowOf((AlertDialog) dialog).getTitle() + "\" \"" + shadowOf((AlertDialog) dialog).getMessage() + "\"");
			for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
				System.out.println("device: start activity " + intent.toUri(0) + (intent.hasExtra(Intent.EXTRA_INTENT) ? " with " + ((Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT)).toUri(0) : ""));
		}
	}
}
