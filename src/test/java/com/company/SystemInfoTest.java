/*
 * Checks the helpers for thread pools, files, lists and system properties. The first test works
 * through the shared worker pool, the immediate pool and an own pool in one sequence, ending with
 * the immediate pool terminated and the worker pool shut down. The other tests use temporary
 * folders and plain values.
 */
package com.company;

import java.io.File;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javafx.concurrent.Task;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

class SystemInfoTest
{
	@Test
	void sharedAndOwnPoolsRunTasksUntilShutDown() throws Exception
	{
		Fx.start(); // a Task reports to the FX thread
		AtomicInteger runs = new AtomicInteger();
		// One future comes back per run, so a count of 3 gives three runs.
		for (Future<?> run : SystemInfo.submitToWorker(runs::incrementAndGet, 3))
			run.get(10, TimeUnit.SECONDS);
		assertEquals(3, runs.get());
		assertEquals(7, SystemInfo.submitToWorker(() -> 7).get(10, TimeUnit.SECONDS));
		Task<String> task = new Task<>() {
			@Override
			protected String call()
			{
				return "done";
			}
		};
		// For a Task, the task's own get gives its result. The first future only marks that it
		// ended.
		SystemInfo.submitToWorker(task).get(0).get(10, TimeUnit.SECONDS);
		assertEquals("done", task.get());

		SystemInfo.setImmediateCores(1);
		// A second setImmediateCores call replaces the first, so 2 free cores are reported.
		SystemInfo.setImmediateCores(2);
		assertEquals(2, SystemInfo.getImmediateFreeCores());
		assertEquals(8, SystemInfo.submitImmediate(() -> 8).get(10, TimeUnit.SECONDS));
		SystemInfo own = new SystemInfo();
		// An own pool has one thread per core.
		assertEquals(SystemInfo.CPU_CORE_COUNT(), own.getLocalThreads());
		assertEquals(9, own.submit(() -> 9).get(10, TimeUnit.SECONDS));
		// The own pool's threads end when idle, so instances don't keep the JVM alive.
		Thread ownThread = (Thread) own.submit(Thread::currentThread).get(10, TimeUnit.SECONDS);
		// The join gives the idle thread up to 5 s to end.
		ownThread.join(5000);
		assertFalse(ownThread.isAlive());

		// Once terminated, the immediate pool takes no task; with the handler off it drops them.
		SystemInfo.submitToGlobalOnNoWork(false);
		SystemInfo.terminateImmediate();
		Future<?> dropped = SystemInfo.submitImmediate(runs::incrementAndGet);
		Thread.sleep(200);
		// The dropped future never completes, and the counter stays at 3.
		assertFalse(dropped.isDone());
		assertEquals(3, runs.get());

		// lazyShutdown lets running work end before it returns, then the pool takes no more.
		Future<?> slow = SystemInfo.submitToWorker(() -> SystemInfo.SmoothThread(300)).get(0);
		SystemInfo.lazyShutdown();
		// lazyShutdown has already waited for the slow task to end, so it is done without any get.
		assertTrue(slow.isDone());
		assertThrows(RejectedExecutionException.class, () -> SystemInfo.submitToWorker(runs::incrementAndGet));
	}

	@Test
	void filesAreWrittenAndListed(@TempDir Path dir) throws Exception
	{
		Path text = dir.resolve("c.txt");
		SystemInfo.WriteFile(text, "a longer first content");
		// The shorter second write replaces the whole file, leaving no tail of the first content.
		SystemInfo.WriteFile(text, "second");
		assertEquals("second", Files.readString(text));
		// The missing parent folder is not created; the failure comes as an UncheckedIOException.
		assertThrows(UncheckedIOException.class, () -> SystemInfo.WriteFile(dir.resolve("missing/d.txt"), "lost"));
		Files.createDirectories(dir.resolve("a"));
		Files.writeString(dir.resolve("a/b.txt"), "b");

		// getFiles lists only direct entries, counting folder a and c.txt as 2. Given a plain
		// file, it gives nothing.
		assertEquals(2, SystemInfo.getFiles(dir.toFile()).size());
		assertTrue(SystemInfo.getFiles(text.toFile()).isEmpty());
		List<File> files = SystemInfo.getFilesAndSubfiles(dir.toFile(), new ArrayList<>());
		// Going into subfolders yields only files, in no fixed order, so the names are sorted
		// before comparing.
		assertEquals(List.of("b.txt", "c.txt"), files.stream().map(File::getName).sorted().collect(Collectors.toList()));
		assertEquals(List.of(File.listRoots()), SystemInfo.getDriveLettersAsList());
	}

	@Test
	void groupListGivesAtMostTheGroupsAsked()
	{
		assertEquals("Yes", SystemInfo.YesNo(true));
		assertEquals("No", SystemInfo.YesNo(false));
		List<Integer> ten = IntStream.range(0, 10).boxed().collect(Collectors.toList());
		List<Collection<?>> groups = SystemInfo.groupList(ten, 3);
		// Ten items into 3 groups makes groups of 10 / 3 rounded up = 4, giving 4, 4 and 2. Asking
		// for 20 groups gives 10 groups of one.
		assertEquals(List.of(4, 4, 2), groups.stream().map(Collection::size).collect(Collectors.toList()));
		assertEquals(List.of(0, 1, 2, 3), groups.get(0));
		assertEquals(10, SystemInfo.groupList(ten, 20).size());
		assertTrue(SystemInfo.groupList(List.of(), 3).isEmpty());
		// Zero groups throws ArithmeticException.
		assertThrows(ArithmeticException.class, () -> SystemInfo.groupList(ten, 0));
	}

	@Test
	void systemPropertiesAndTheirFolders(@TempDir Path dir) throws Exception
	{
		Path missing = dir.resolve("logs/fx");
		// The property is set before LOGGER is read, so LOGGER uses this not-yet-existing path.
		// Reading it as a file creates the folders.
		System.setProperty("logging.properties", missing.toString());
		assertEquals(System.getProperty("user.home"), SystemInfo.SysInfo.USER_HOME.toString());
		assertEquals(missing.toFile(), SystemInfo.SysInfo.LOGGER.getPropertyAsFile());
		assertTrue(Files.isDirectory(missing));
		assertEquals(new File(System.getProperty("user.dir")), SystemInfo.SysInfo.USER_DIR.getPropertyAsFile());
	}
}
