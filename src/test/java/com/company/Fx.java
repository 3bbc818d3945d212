package com.company;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javafx.application.Platform;

import com.company.stubs.PictureSites;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Starts the stand-in sites and the JavaFX toolkit once per test JVM, and runs code on the FX thread.
 */
final class Fx
{
	private static boolean started;

	static synchronized void start() throws Exception
	{
		if (started)
			return;
		PictureSites.start();
		Platform.startup(() -> {});
		Platform.setImplicitExit(false);
		started = true;
	}

	static <T> T call(Callable<T> code) throws Exception
	{
		start();
		FutureTask<T> task = new FutureTask<>(code);
		Platform.runLater(task);
		return task.get(30, TimeUnit.SECONDS);
	}

	/** Waits up to 30 seconds for the condition, checked on the FX thread. */
	static void await(BooleanSupplier condition) throws Exception
	{
		long end = System.currentTimeMillis() + 30_000;
		while (!call(condition::getAsBoolean) && System.currentTimeMillis() < end)
			Thread.sleep(50);
		assertTrue(call(condition::getAsBoolean), "condition not met in 30 s");
	}
}
