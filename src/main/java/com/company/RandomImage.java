/*
 * Builds JavaFX images from a fixed random-image endpoint and from a crawled wallpaper listing
 * page. The static initializer forms two endpoint URLs, one sized to the thumbnail target and one
 * to DisplayInfo.getMonitorResolution(). generate and fastGenerate first probe the thumbnail URL,
 * and when the response code is below 400 they add num images loaded through getRandomImage,
 * either one after another or in a small ForkJoinPool. generateImages and generateImageObjects
 * wrap that work in a JavaFX Task on a worker pool. The nested crawler fetches pages into two
 * blocking deques while a consumer thread pairs their elements into objects that cache thumbnail
 * and full-size images.
 */
package com.company;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.Dimension2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.IntStream;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.scene.image.ImageView;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class RandomImage {
    /**
     * Stays null when the static initializer catches a MalformedURLException, and getRandomImage()
     * dereferences it without a check.
     */
    public static URL randScrSizeImg;

    public static URL RandomImageURL;
    /**
     * Declared as Dimension2D but holds a Dimension; WallHavenObject.getThumbnail casts it to
     * Dimension, so assigning another Dimension2D subclass would throw ClassCastException there.
     */
    public static Dimension2D THUMBNAIL_TARGET_DIMENSION = new Dimension(300,300);

    static {
        try {
            // Built once at class load, with each side cast to int (300 gives "/300/300"), so
            // later changes to THUMBNAIL_TARGET_DIMENSION do not change this URL.
            RandomImageURL = new URL("https://picsum.photos/" + (int) THUMBNAIL_TARGET_DIMENSION.getWidth() + "/" + (int) THUMBNAIL_TARGET_DIMENSION.getHeight());
            // Runs at class load, so the first use of any RandomImage member also queries the
            // monitor resolution.
            randScrSizeImg = new URL("https://picsum.photos/" + (int) DisplayInfo.getMonitorResolution().getWidth() + "/" + (int) DisplayInfo.getMonitorResolution().getHeight());
        } catch (MalformedURLException e) {
            // Only prints the trace, leaving whichever URL was not yet assigned as null.
            e.printStackTrace();
        }
    }

    /**
     * Scales with SCALE_SMOOTH, then draws the scaled image into a new buffer of the source's
     * type; a source of TYPE_CUSTOM makes the BufferedImage constructor throw
     * IllegalArgumentException.
     */
    public static BufferedImage resize(BufferedImage img, int newW, int newH) {
        Image tmp = img.getScaledInstance(newW, newH, Image.SCALE_SMOOTH);
        BufferedImage dimg = new BufferedImage(newW, newH, img.getType());

        Graphics2D g2d = dimg.createGraphics();
        g2d.drawImage(tmp, 0, 0, null);
        g2d.dispose();

        return dimg;
    }

    /**
     * Loads the monitor-sized URL synchronously, because backgroundLoading is false, so the call
     * blocks until the load ends or fails.
     */
    public static javafx.scene.image.Image getRandomImage() throws URISyntaxException {
        return new javafx.scene.image.Image(randScrSizeImg.toURI().toString(), false);
    }

    /**
     * With backgroundLoading true, the load runs asynchronously and isError may still be false
     * here, so the retry loop below only acts on synchronous loads.
     */
    public static javafx.scene.image.Image getRandomImage(Dimension2D imageDimension, boolean preserveRatio, boolean smooth, boolean backgroundLoading) {
        javafx.scene.image.Image image = new javafx.scene.image.Image(RandomImageURL.toString(),
                imageDimension.getWidth(), imageDimension.getHeight(), preserveRatio, smooth, backgroundLoading);
        for (int retries = 3; image.isError() && retries > 0; retries--) {
            // Prints the failed attempt's exception before waiting and building the next attempt.
            image.getException().printStackTrace();
            SystemInfo.SmoothThread(1000);
            // A failed load is retried up to three times, about one second apart, with the same
            // arguments; after that the failed image is returned.
            image = new javafx.scene.image.Image(RandomImageURL.toString(),
                    imageDimension.getWidth(), imageDimension.getHeight(), preserveRatio, smooth, backgroundLoading);
            }
        return image;
    }

    /**
     * Delegates to generate with background loading on; the probe connection still blocks the
     * calling thread, but each image constructor returns before its pixels arrive.
     */
    public static void backgroundLoadable(Collection<javafx.scene.image.Image> imageCollection, int num) {
        generate(imageCollection, num, true);
    }

    /**
     * Returns the collection at once while a worker thread adds the same URL instance size times,
     * 200 ms apart, so the caller sees it grow later from another thread.
     */
    public static Collection<URL> generateRandomImageURLS(Collection<URL> collection, int size) {
        Runnable runnable = () -> IntStream.range(0, size).forEach(index -> {
            collection.add(RandomImageURL);
            SystemInfo.SmoothThread(200);
        });
        SystemInfo.submitToWorker(runnable);
        return collection;
    }

    /**
     * The images are added from several pool threads at once, so the collection passed in has to
     * accept concurrent add calls.
     */
    private static Collection<?> fastGenerate(Collection<? super javafx.scene.image.Image> collection, int num, boolean backgroundLoading) {
        try {
            HttpURLConnection urlConnection = (HttpURLConnection) RandomImageURL.openConnection();
            boolean response = urlConnection.getResponseCode() < 400;
            if (response) {
                Logger.getGlobal().log(Level.INFO, "Connection successfull to " + RandomImageURL + "\nContent: " + urlConnection.getContentType()); // trace connection in console for feedback
                // For example, 4 cores give a pool of 4 threads, while 12 cores give 6.
                ForkJoinPool myPool = new ForkJoinPool(Math.min(6, SystemInfo.CPU_CORE_COUNT())); // get own pool with limited cores or 6 max
                // Running the parallel stream inside this pool makes its subtasks use myPool
                // instead of the common pool; get() blocks until every image has been added.
                myPool.submit(() -> {
                    IntStream.range(0, num).parallel().forEach(i -> collection.add(getRandomImage(THUMBNAIL_TARGET_DIMENSION, false, true, backgroundLoading))); // fill collection with random images
                }).get();
                // Shut down after get() so the pool's threads end once the batch is done.
                myPool.shutdown();
            } else {
                Logger.getGlobal().log(Level.WARNING, "Connection failed " + RandomImageURL + "\nResponse: " + urlConnection.getResponseCode() + "\nMessage: " + urlConnection.getResponseMessage()); // printout log details
            }
        } catch (IOException | InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }
        return collection;
    }

    /**
     * Adds the images one by one on the calling thread; each add can take a full load plus up to
     * three retries about one second apart.
     */
    private static Collection<?> generate(Collection<? super javafx.scene.image.Image> collection, int num, boolean backgroundLoading) {
        try {
            HttpURLConnection urlConnection = (HttpURLConnection) RandomImageURL.openConnection();
            // The probe is a separate request from the image loads that follow, so the loads can
            // still fail after a good probe.
            boolean response = urlConnection.getResponseCode() < 400;

            if (response) {
                Logger.getGlobal().log(Level.INFO, "Fetch image connection successful to " + RandomImageURL + "\nContent: " + urlConnection.getContentType()); // trace connection in console for feedback
                IntStream.range(0, num).forEach(i -> collection.add(getRandomImage(THUMBNAIL_TARGET_DIMENSION, false, true, backgroundLoading))); // fill collection with random images
            } else {
                Logger.getGlobal().log(Level.WARNING, "Fetch image connection failed " + RandomImageURL + "\nResponse: " + urlConnection.getResponseCode() + "\nMessage: " + urlConnection.getResponseMessage()); // printout log details
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return collection;
    }

    /**
     * Submits the Task to SystemInfo's shared fixed pool and returns it before it runs, so callers
     * follow its state, value and progress through the Task.
     */
    public static Task<Collection<javafx.scene.image.Image>> generateImages(int num, Collection<javafx.scene.image.Image> imageCollection, boolean fastMode) { // makes a imggener task
        Task<Collection<javafx.scene.image.Image>> task = new Task<>() {
            // Captured when the Task object is created, for example 5 existing plus num 10 gives
            // 15, so adds made by other code before call() runs also count toward the target.
            private int targetSize = imageCollection.size() + num;

            @Override
            protected Collection<javafx.scene.image.Image> call() {
                // Generation finishes inside this call, so the check below sees the final size.
                Collection<?> objects = fastMode ? fastGenerate(imageCollection, num, false) : generate(imageCollection, num, false); // get generation type
                // If fewer than num images were added, for example after a failed probe, the
                // progress is left at the share that was added, and the task ends.
                if (!isDone() && imageCollection.size() < targetSize) {
                    // Only the images added by this task count, so 5 existing and 3 added of 10
                    // report 3/10.
                    updateProgress(imageCollection.size() - (targetSize - num), num);
                }
                // Returns the caller's own collection, not a copy.
                return imageCollection;
            }

            // JavaFX calls this on the FX application thread after the state changes to FAILED.
            @Override
            protected void failed() {
                System.out.println("Task \"GenerateImageURLS\" failed!");
                super.failed();
                getException().printStackTrace();
            }

            @Override
            protected void cancelled() {
                System.out.println("Task cancelled!");
                super.cancelled();
            }
        };
        // The fixed pool queues the Task behind earlier work when all its threads are busy.
        SystemInfo.submitToWorker(task);
        return task;
    }

    /**
     * Works like generateImages for a Collection<Object>, but runs on a new cached pool created
     * for each call instead of the shared worker pool.
     */
    public static Task<Collection<Object>> generateImageObjects(int num, Collection<Object> objectCollection, boolean fastMode) { // makes a imggener task
        Task<Collection<Object>> task = new Task<>() {
            // Same target rule as generateImages: the existing size plus num, taken at Task
            // creation.
            private int targetSize = objectCollection.size() + num;

            @Override
            protected Collection<Object> call() {
                Collection<?> objects = fastMode ? fastGenerate(objectCollection, num, false) : generate(objectCollection, num, false); // get generation type
                if (!isDone() && objectCollection.size() < targetSize) {
                    updateProgress(objectCollection.size() - (targetSize - num), num);
                }
                return objectCollection;
            }

            @Override
            protected void failed() {
                System.out.println("Task \"GenerateImageURLS\" failed!");
                super.failed();
                getException().printStackTrace();
            }

            @Override
            protected void cancelled() {
                System.out.println("Task cancelled!");
                super.cancelled();
            }
        };
        // shutdown right after submit still lets the submitted Task finish; after that, the pool's
        // thread ends and nothing stays alive.
        ThreadPoolExecutor tpe = (ThreadPoolExecutor) Executors.newCachedThreadPool();
        tpe.submit(task);
        tpe.shutdown();
        return task;
    }

    /**
     * The checks run in a fixed order: an Image is returned as is, an ImageView gives its current
     * image, a WallHavenObject gives its cached or loaded thumbnail, and a Path, String, URL or
     * URI is loaded as a URL. A null argument fails every instanceof check and then throws
     * NullPointerException at toString().
     */
    public static javafx.scene.image.Image getImageFromObject(Object imageObject) throws URISyntaxException { // get object and send back image
        if (imageObject instanceof javafx.scene.image.Image) {
            return (javafx.scene.image.Image) imageObject;
        } else if (imageObject instanceof ImageView) {
            return ((ImageView) imageObject).getImage();
        } else if (imageObject instanceof WallHavenCrawler.WallHavenObject) {
            return ((WallHavenCrawler.WallHavenObject) imageObject).getThumbnail();
        } else if (imageObject instanceof Path) {
            // The Path becomes a file URI, because the Image constructor takes a URL string.
            return new javafx.scene.image.Image(((Path) imageObject).toUri().toString());
        } else if (imageObject instanceof String) {
            // The Image constructor throws IllegalArgumentException for a String that is neither a
            // valid URL nor a resource it can resolve.
            return new javafx.scene.image.Image((String) imageObject);
        } else if (imageObject instanceof URL) {
            return new javafx.scene.image.Image(((URL) imageObject).toURI().toString());
        } else if (imageObject instanceof URI) {
            return new javafx.scene.image.Image(imageObject.toString());
        } else {
            // Loaded synchronously, so isError is already decided on the next line and a failed
            // load falls back to a monitor-sized random image.
            javafx.scene.image.Image image = new javafx.scene.image.Image(imageObject.toString());
            return (image.isError()) ? getRandomImage() : image;
        }
    }

    /**
     * All crawling happens inside the constructor, which returns only once the shared list holds
     * enough objects or the probe fails.
     */
    public static class WallHavenCrawler {
        /**
         * This initializer can throw MalformedURLException, so every constructor has to declare
         * IOException.
         */
        private URL siteBaseLink = new URL("https://wallhaven.cc/random/");
        /**
         * Stays null if its URL cannot be built, and getDefaultImage then throws
         * NullPointerException.
         */
        private static URL DEFAULT_THUMBNAIL_LINK; // no image default link

        static {
            try {
                DEFAULT_THUMBNAIL_LINK = new URL("https://th.wallhaven.cc/lg/96/968d2x.jpg");
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }

        /**
         * poll appends every URL element of a page here and every size element to the deque below,
         * and the consumer takes one from each in order. Pairing is correct only while both deques
         * receive the same count, in the same order.
         */
        private LinkedBlockingDeque<Element> retrievedImageUrlsElements = new LinkedBlockingDeque<>();
        private LinkedBlockingDeque<Element> retrievedImageSizeElements = new LinkedBlockingDeque<>();

        /**
         * The consumer thread adds to this list, so its listeners run on that thread, not the FX
         * thread.
         */
        public ObservableList<Object> storedWallHavenObjects;

        /**
         * openConnection does not connect; the request is sent only when checkConnectionAndParse
         * reads the response code.
         */
        private HttpURLConnection urlConnection = (HttpURLConnection) siteBaseLink.openConnection();

        /**
         * Each loop pass fetches and parses a whole page, so the list can end with more than items
         * objects, and unused elements stay in the deques. A list that already holds items objects
         * skips polling. Apart from an exception thrown by poll, the loop has no exit other than
         * reaching the size.
         */
        public WallHavenCrawler(int items, ObservableList<Object> storedWallHavenObjects) throws IOException {
            this.storedWallHavenObjects = storedWallHavenObjects;
            long start = System.currentTimeMillis();
            if (checkConnectionAndParse()) {
                System.out.println("Connection done in: " + (System.currentTimeMillis() - start));
                // The consumer must run before polling starts; otherwise the size loop below would
                // never see the list grow. It is stopped once the list is big enough.
                Future<?> consumer = NewElementConsumer(); // triggers the assembly of wallhaven objects - consumes Elements to Objects

                long pollStart = System.currentTimeMillis();
                while (storedWallHavenObjects.size() < items) { // store in a WallhavenObject until desired size
                    poll(items); //  crawl
                }
                consumer.cancel(true);
                // Prints the number of URL elements still waiting in the deque, not the number of
                // stored objects.
                System.out.println("Finished working set: " + retrievedImageUrlsElements.size() + " in " + (System.currentTimeMillis() - pollStart) + " msec"); //debug
            }
        }

        public WallHavenCrawler(int items) throws IOException, InterruptedException {
            this(items, FXCollections.observableArrayList());
        }

        /**
         * Blocks the calling thread for the whole crawl and returns a fresh observable list.
         */
        public static ObservableList<Object> getWallhavenLinks(int numberOfLinks) throws IOException, InterruptedException {
            return new WallHavenCrawler(numberOfLinks).getStoredWallHavenObjects();
        }

        /**
         * Loads in the background with the ratio kept; the WallHavenObject method of the same name
         * loads synchronously and stretches to the exact size.
         */
        public static javafx.scene.image.Image getResizedImage(Dimension size, URL url) {
            return new javafx.scene.image.Image(url.toString(), size.width, size.height, true, true, true);
        }

        /**
         * Loads the default image synchronously at full size.
         */
        public static javafx.scene.image.Image getDefaultImage() {
            return new javafx.scene.image.Image(DEFAULT_THUMBNAIL_LINK.toString());
        }

        /**
         * Pairs one URL element with one size element per object. A pair that fails to convert is
         * printed and dropped. An interrupt, as from cancelling the returned Future, ends it.
         */
        public Future<?> NewElementConsumer() {
            Runnable runnable = () -> {

                // Thread.interrupted() clears the flag, so the catch below sets it again; the next
                // check then sees it and the loop ends. An interrupt that arrives between the two
                // take calls drops the URL element already taken.
                while (!Thread.interrupted()) {
                    try {
                        Element urlElement = retrievedImageUrlsElements.take();
                        Element sizeElement = retrievedImageSizeElements.take();
                        WallHavenObject wallHavenObject = new WallHavenObject(urlElement, sizeElement);
                        storedWallHavenObjects.add(wallHavenObject);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    } catch (URISyntaxException | MalformedURLException | RuntimeException e) {
                        e.printStackTrace();
                    }
                }

            };
            // Runs on the cached pool so the endless loop gets its own thread instead of holding a
            // slot in the fixed worker pool.
            return SystemInfo.submitImmediate(runnable);
        }


        /**
         * Each call fetches the base link again and appends all matching elements. URL elements
         * are added first, so the consumer can briefly hold one while it waits on the size deque.
         */
        public void poll(int items) throws IOException {
            Document html = parse(siteBaseLink);
            retrievedImageUrlsElements.addAll(getImageURLs(html));
            retrievedImageSizeElements.addAll(getImageSizes(html));
        }

        public void setStoredWallHavenObjects(ObservableList<Object> storedWallHavenObjects) {
            this.storedWallHavenObjects = storedWallHavenObjects;
        }

        public ObservableList<Object> getStoredWallHavenObjects() {
            return storedWallHavenObjects;
        }

        /**
         * Only sends the request and checks the status code, with codes below 400 counting as
         * reachable. HttpURLConnection keeps the first response, so later calls return the same
         * code without a new request.
         */
        public boolean checkConnectionAndParse() throws IOException {
            int responseCode = urlConnection.getResponseCode();
            System.out.println("Response: " + responseCode);
            return responseCode < 400;
        }

        public Document parse(URL parseURL) throws IOException {
            // Jsoup throws IOException on HTTP error codes and on timeouts, and that exception
            // leaves the constructor's polling loop.
            return Jsoup.parse(parseURL, (int) TimeUnit.SECONDS.toMillis(100)); // parse site in memory with a 100 second timeout
        }

        public Elements getImageSizes(Document doc) {
            // Matches elements that carry both a style and a data-wallpaper-id attribute;
            // generateSize reads the width and height from that style.
            return doc.select("[style][data-wallpaper-id]");
        }

        public Elements getImageURLs(Document doc) {
            // The data-src attribute of each matched img holds the thumbnail link used by
            // generateThumbnailLink.
            return doc.select("img[data-src]");
        }

        /**
         * An inner, non-static class, so each object keeps a reference to its crawler. The links
         * are derived once in the constructor, and the images load lazily into the two caches.
         */
        public class WallHavenObject {
            String filePrefix = "wallhaven-";
            private Element urlElements;
            private Element sizeElements;
            String sizeStyle;
            /**
             * This initializer can throw MalformedURLException, which the constructor declares.
             */
            URL bigimageBaseLink = new URL("https://w.wallhaven.cc/full/"); // setUps
            URL thumbnailLink;
            URL bigimageLink;
            int widthThumbnail = 0;
            int heightThumbnail = 0;
            Dimension sizeThumbnail;
            javafx.scene.image.Image thumbnailCache;
            javafx.scene.image.Image bigImageCache;

            /**
             * Only urlElements is null-checked; a null sizeElements throws NullPointerException in
             * generateSize. The thumbnail link must be set first, because the full-size link is
             * derived from it.
             */
            WallHavenObject(Element urlElements, Element sizeElements) throws MalformedURLException, URISyntaxException {
                this.urlElements = Objects.requireNonNull(urlElements); // standard null exception
                this.sizeElements = sizeElements;
                this.thumbnailLink = generateThumbnailLink();
                this.bigimageLink = generateBigimageLink();
                this.sizeThumbnail = generateSize();
            }

            public javafx.scene.image.Image getResizedImage(Dimension size, URL url) {
                // Synchronous load without ratio preservation, so the image is stretched to
                // exactly the given size.
                return new javafx.scene.image.Image(url.toString(), size.width, size.height, false, true, false);
            }

            public javafx.scene.image.Image getThumbnail() {
                // Both getThumbnail overloads share thumbnailCache, so whichever size loads first
                // is the one every later call returns.
                return Objects.requireNonNullElseGet(thumbnailCache, () -> thumbnailCache = getThumbnail((Dimension) RandomImage.THUMBNAIL_TARGET_DIMENSION)); // set back resized image or if cache null get the data instead
            }

            public javafx.scene.image.Image getThumbnail(Dimension size) {
                return Objects.requireNonNullElseGet(thumbnailCache, () -> thumbnailCache = getResizedImage(size, this.thumbnailLink)); // set back resized image or if cache null get the data instead
            }

            public javafx.scene.image.Image getOriginalImage() {
                // Shares bigImageCache with the sized overload: the first load, at full or reduced
                // size, is kept for all later calls.
                return Objects.requireNonNullElseGet(bigImageCache, () -> bigImageCache = new javafx.scene.image.Image(bigimageLink.toString()));
            }

            public javafx.scene.image.Image getOriginalImage(Dimension size) {
                return Objects.requireNonNullElseGet(bigImageCache, () -> bigImageCache = getResizedImage(size, this.bigimageLink));
            }

            public javafx.scene.image.Image saveThumbnail() {
                // Loads the thumbnail into the cache if it is empty, then returns the cached
                // image.
                thumbnailCache = getThumbnail();
                return this.thumbnailCache;
            }

            public javafx.scene.image.Image saveOriginalImage() {
                bigImageCache = getOriginalImage();
                return this.bigImageCache;
            }

            public URL getThumbnailLink() {
                return this.thumbnailLink;
            }

            public URL getBigimageLink() {
                return this.bigimageLink;
            }

            private URL generateThumbnailLink() throws MalformedURLException {
                // A missing data-src attribute makes the URL constructor throw
                // MalformedURLException, which the consumer prints, and the pair is dropped.
                return new URL(urlElements.attr("data-src"));
            }

            /**
             * Example: "width:300px;height:200px" splits into "width:300px" and "height:200px",
             * keeps only digits "300" and "200", and gives Dimension(300, 200). A style with fewer
             * than two parts throws ArrayIndexOutOfBoundsException; a part without digits throws
             * NumberFormatException. A decimal such as "300.5px" becomes 3005.
             */
            private Dimension generateSize() {
                sizeStyle = sizeElements.attr("style");
                String[] split = sizeStyle.split(";");
                String widthString = split[0].replaceAll("[^0-9]", "");
                String heightString = split[1].replaceAll("[^0-9]", "");
                this.widthThumbnail = Integer.parseInt(widthString);
                this.heightThumbnail = Integer.parseInt(heightString);
                return new Dimension(widthThumbnail, heightThumbnail);
            }

            private URL generateBigimageLink() throws MalformedURLException, URISyntaxException {
                String[] split = thumbnailLink.toString().split("/");
                String identifier = split[4];
                String fileName = split[5];
                return new URL(bigimageBaseLink.toString() + identifier + "/" + this.filePrefix + fileName);
            }

            @Override
            public String toString() {
                return "WallHavenObject{" +
                        "urlElements=" + urlElements +
                        ", bigimageBaseLink=" + bigimageBaseLink +
                        ", thumbnailLink=" + thumbnailLink +
                        ", bigimageLink=" + bigimageLink +
                        '}';
            }
        }
    }
}
