/*
 * Holds static helpers around a fixed worker pool sized to the processor count and a cached pool
 * for work that should start at once, plus file, text and system-property utilities. Callers hand
 * Runnables, Callables or JavaFX Tasks to submitToWorker or submitImmediate and get Futures back.
 * Both static pools are shared by every caller and live until shutdown, lazyShutdown or
 * terminateImmediate. Each instance owns a separate fixed pool, reached only through the instance
 * submit methods. The SysInfo enum reads its system properties once, when the enum is first used.
 */
package com.company;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javafx.concurrent.Task;

public class SystemInfo {
    /**
     * System.getProperties returns the live properties object, so later System.setProperty calls
     * show up here.
     */
    private static Properties properties = System.getProperties();
    /**
     * Read once at class load, so roots that appear later are not listed.
     */
    private static File[] listRoots = File.listRoots(); // disk directories
    /**
     * newFixedThreadPool uses an unbounded queue, so work beyond the core count waits rather than
     * being rejected.
     */
    private static ThreadPoolExecutor tpeGlobal = (ThreadPoolExecutor) Executors.newFixedThreadPool(CPU_CORE_COUNT());
    /**
     * A cached pool has no core threads, an unbounded maximum and a hand-off queue, so each
     * submission runs at once on an idle or new thread.
     */
    private static ThreadPoolExecutor tpeGlobalImmediate = (ThreadPoolExecutor) Executors.newCachedThreadPool();
    private ThreadPoolExecutor tpeLocal;
    /**
     * Replaced by each batch submit, so it only holds the Futures of the most recent batch.
     */
    private static List<Future<?>> futureList = new ArrayList<>();

    static {
        // Idle threads of the cached pool end after 10 ms instead of the default minute.
        tpeGlobalImmediate.setKeepAliveTime(10, TimeUnit.MILLISECONDS);
        // Applies only to threads above the core size, such as those left after setAvaibleThreads
        // lowers it.
        tpeGlobal.setKeepAliveTime(30, TimeUnit.SECONDS);
    }


    /**
     * Creates a private pool that serves only the instance submit methods. The static pools are
     * not affected. Its threads end after one idle second.
     */
    SystemInfo(int threads) {
        System.out.println("Only use this constructor to refresh the static TPE");
        this.tpeLocal = (ThreadPoolExecutor) Executors.newFixedThreadPool(threads);
        this.tpeLocal.setKeepAliveTime(1, TimeUnit.SECONDS);
        this.tpeLocal.allowCoreThreadTimeOut(true);
    }

    public SystemInfo() {
        this(CPU_CORE_COUNT());
    }

    // file handlers

    public static void WriteFile(Path path, String content) {
        // Overwrites the file instead of appending, using the platform default charset. A failed
        // write throws UncheckedIOException.
        try (FileWriter fw = new FileWriter(path.toFile(), false)) {

            fw.write(content);
            fw.flush();
            // end transfer

        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        System.out.println("Success...");
    }

    /**
     * Since the maximum stays at the processor count, a value above it makes ThreadPoolExecutor
     * throw IllegalArgumentException.
     */
    public static void setAvaibleThreads(int threads) {
        tpeGlobal.setCorePoolSize(threads);
    }

    public static void SmoothThread(int amount) { // sleep thread for loading - override try catch
        try {
            // An interrupt ends the sleep early and is printed, and the thread's interrupt status
            // is left cleared.
            Thread.sleep(amount);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    // text handlers
    public static String YesNo(boolean value) {
        return value ? "Yes" : "No";
    }


    public static List<Collection<?>> groupList(Collection<?> collection, int groups) {
        // Example: 10 elements in 3 groups give a size of 4 and three lists: 4, 4 and 2. A zero
        // groups value throws ArithmeticException, and an empty collection gives an empty list.
        int groupSize = Math.max(1, (collection.size() + groups - 1) / groups);
        List<Collection<?>> listGrouped = new ArrayList<>();
        // The copy keeps the collection's iteration order, and drainTo moves up to groupSize
        // elements per list; a null element makes the copy throw NullPointerException.
        BlockingDeque<?> unGrouped = new LinkedBlockingDeque<>(collection); // while deque not empty drain group size element to list (fast processing)
        while (!unGrouped.isEmpty()) {
            List list = new ArrayList<>();
            unGrouped.drainTo(list, groupSize);
            listGrouped.add(list);
        }

        return listGrouped;
    }

    // MULTITHREADING
    public static synchronized List<Future<?>> submitToWorker(Task<?> task, int times) {
        futureList = new ArrayList<>();
        for (int i = 0; i < times; i++) {
            futureList.add(tpeGlobal.submit(task));
        }
        return futureList;
    }

    /**
     * Each submission calls the Callable independently, so it runs times times.
     */
    public static synchronized List<Future<?>> submitToWorker(Callable<?> task, int times) {
        futureList = new ArrayList<>();
        for (int i = 0; i < times; i++) {
            futureList.add(tpeGlobal.submit(task));
        }
        return futureList;
    }

    public static synchronized List<Future<?>> submitToWorker(Runnable task, int times) {
        futureList = new ArrayList<>();
        for (int t = 0; t < times; t++) {
            futureList.add(tpeGlobal.submit(task));
        }
        return futureList;
    }

    public static List<Future<?>> submitToWorker(Runnable task) {
        return submitToWorker(task, 1);
    }

    public static List<Future<?>> submitToWorker(Task task) {
        return submitToWorker(task, 1);
    }

    public static Future<?> submitToWorker(Callable<?> task) {
        return submitToWorker(task, 1).get(0);
    }

    /**
     * The cached pool rejects work only after shutdown or once its maximum is limited by
     * setImmediateCores or setImmediateMaximumWorkAmount. With true, a new thread spins until
     * getImmediateFreeCores is positive and then resubmits; with false, rejected work is dropped
     * and its Future never runs.
     */
    public static void submitToGlobalOnNoWork(boolean task) {
        if (task) {
            tpeGlobalImmediate.setRejectedExecutionHandler((r, executor) -> { // global queue handling on rejection
                Runnable runnable = () -> {
                    System.out.println("QUE is full!");
                    while (getImmediateFreeCores() <= 0) {
                    } // busy wait until a core is free
                    executor.submit(r); // try add back to queue - may reject again
                };
                new Thread(runnable).start(); // move to new thread and handle blocked execution
            });
        } else {
            tpeGlobalImmediate.setRejectedExecutionHandler((r, executor) -> {});
            }
        }

    public static Future<?> submitImmediate(Runnable task) {
        return tpeGlobalImmediate.submit(task);
    }

    public static Future<?> submitImmediate(Callable task) {
        return tpeGlobalImmediate.submit(task);
    }

    public static Future<?> submitImmediate(Task task) {
        return tpeGlobalImmediate.submit(task);
    }

    /**
     * Example: 8 maximum threads with 5 active leaves 3.
     */
    public static int getFreeThreads() {
        return tpeGlobal.getMaximumPoolSize() - tpeGlobal.getActiveCount();
    }

    /**
     * The default cached pool has a core size of 0, so this is 0 or negative until
     * setImmediateCores raises it; example: 4 core threads with 3 active leaves 1.
     */
    public static int getImmediateFreeCores() {
        return tpeGlobalImmediate.getCorePoolSize() - tpeGlobalImmediate.getActiveCount();
    }

    public static void setImmediateCores(int availableCores) {
        // The maximum is raised first where needed, since a core size above it throws.
        tpeGlobalImmediate.setMaximumPoolSize(Math.max(availableCores, tpeGlobalImmediate.getMaximumPoolSize()));
        tpeGlobalImmediate.setCorePoolSize(availableCores);
        tpeGlobalImmediate.setMaximumPoolSize(availableCores);
    }

    public static void setImmediateMaximumWorkAmount(int amount) {
        // A value below the current core size makes ThreadPoolExecutor throw
        // IllegalArgumentException.
        tpeGlobalImmediate.setMaximumPoolSize(amount);
    }

    public static void terminateImmediate() {
        try {
            tpeGlobalImmediate.shutdown();
            // Waits at most one second; tasks still running continue afterwards, and later
            // submitImmediate calls are rejected.
            tpeGlobalImmediate.awaitTermination(1, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the live queue of the shared static pool, not that of this instance's pool.
     */
    public BlockingQueue<Runnable> getQue() {
        return tpeGlobal.getQueue();
    }

    public static void shutdown() {
        tpeGlobal.shutdown();
    }

    public static void lazyShutdown() {
        try {
            tpeGlobal.shutdown();
            // Blocks the caller for up to 120 seconds while queued and running work finishes.
            tpeGlobal.awaitTermination(120, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the shared static pool, not tpeLocal.
     */
    public ThreadPoolExecutor getTpe() {
        return tpeGlobal;
    }
// END THREADPOOL STUFF

    public static Properties getAllProperties() {
        return properties;
    }

    public static File[] getDriveLetters() {
        return listRoots;
    }

    public static List<File> getDriveLettersAsList() {
        // The list is a fixed-size view over the shared roots array: add and remove throw
        // UnsupportedOperationException, and set writes into the array that getDriveLetters
        // returns.
        return Arrays.asList(listRoots);
    }


    //returns amount of detected CPU Cores
    public static int CPU_CORE_COUNT() {
        return Runtime.getRuntime().availableProcessors();
    }


    /**
     * Lists one level only; listFiles returns null for a non-directory or an I/O error, which
     * gives an empty deque.
     */
    public static LinkedBlockingDeque<File> getFiles(File file) {
        File[] fList = file.listFiles();
        if (fList != null) {
            return new LinkedBlockingDeque<>(Arrays.asList(fList));
        }
        return new LinkedBlockingDeque<>();
    }

    /**
     * Walks the tree depth first, appending only regular files to the given list and returning
     * that same list; a non-directory argument leaves it unchanged.
     */
    public static List<File> getFilesAndSubfiles(File file, List<File> files) {
        File[] fList = file.listFiles();
        if (fList != null) {
            for (File f : fList) {
                if (f.isFile()) {
                    files.add(f);
                } else if (f.isDirectory()) {
                    getFilesAndSubfiles(f, files);
                }
            }
        } else
            return files;
        return files;
    }

    public static Runnable getFilesRunnable(File dir) {
        // The Runnable discards the listing, so running it only reads the directory.
        return () -> getFiles(dir);
    }

    /**
     * Runs on this instance's pool, whose threads time out after one idle second.
     */
    public Future<?> submit(Runnable task) {
        return tpeLocal.submit(task);
    }

    public Future<?> submit(Task task) {
        return tpeLocal.submit(task);
    }

    public Future<?> submit(Callable<?> task) {
        return tpeLocal.submit(task);
    }

    public int getLocalThreads() {
        return tpeLocal.getCorePoolSize();
    }

    public int freeLocalThreads() {
        return tpeLocal.getMaximumPoolSize() - tpeLocal.getActiveCount();
    }


    // ENUMS
    public enum SysInfo { // Enums for system infos
        OS_ARCHITECTURE("os.arch"), OS_NAME("os.name"), OS_VERSION("os.version"), USER_DIR("user.dir"),
        USER_HOME("user.home"), USER_NAME("user.name"), LOGGER("logging.properties");

        private String property;

        SysInfo(String parameter) {
            this.property = System.getProperty(parameter);
        }

        @Override
        public String toString() {
            return property;
        }

        /**
         * Creates the path as directories when it does missing, and createDirectories reports the
         * cause when mkdirs fails; a null property makes the File constructor throw
         * NullPointerException.
         */
        public File getPropertyAsFile() throws IOException {
            File asFile = new File(this.toString());
            if (!asFile.exists()) {
                if (!asFile.mkdirs()) {
                    Files.createDirectories(asFile.toPath());
                }
            }
            return asFile;
        }
    }
}
