/*
 * Checks the picture helpers: random pictures at the screen's size or a given size, filling
 * collections through futures, turning many kinds of objects into an Image, and scaling an AWT
 * image. It also checks the wallhaven crawler, whose objects carry thumbnail and full-size links
 * and cache the pictures they load. Each check that a picture loaded uses assertLoaded, which
 * reports the loader's exception when there is an error.
 */
package com.company;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import javafx.collections.FXCollections;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

class RandomImageTest
{
	@BeforeAll
	static void start() throws Exception
	{
		Fx.start();
	}

	private static void assertLoaded(Image image, int width, int height)
	{
		assertFalse(image.isError(), () -> String.valueOf(image.getException()));
		assertEquals(width, image.getWidth());
		assertEquals(height, image.getHeight());
	}

	@Test
	void randomPictureAtScreenOrGivenSize() throws Exception
	{
		Dimension screen = DisplayInfo.getMonitorResolution();
		// With no arguments the picture takes the primary monitor's size.
		assertLoaded(RandomImage.getRandomImage(), screen.width, screen.height);
		// The given size is used as it stands with these three flags.
		assertLoaded(RandomImage.getRandomImage(new Dimension(50, 40), false, true, false), 50, 40);
	}

	@Test
	void manyPicturesInBothModes() throws Exception
	{
		List<Image> images = Collections.synchronizedList(new ArrayList<>());
		// The future gives back the filled collection itself. The second call adds two to the same
		// three, giving 5, and backgroundLoadable adds one more before it returns, giving 6.
		assertEquals(3, RandomImage.generateImages(3, images, true).get(30, TimeUnit.SECONDS).size());
		assertEquals(5, RandomImage.generateImages(2, images, false).get(30, TimeUnit.SECONDS).size());
		RandomImage.backgroundLoadable(images, 1);
		assertEquals(6, images.size());
		Collection<Object> objects = RandomImage.generateImageObjects(2, new ArrayList<>(), false).get(30, TimeUnit.SECONDS);
		assertEquals(2, objects.size());
		// Pictures from both modes and from backgroundLoadable are all expected at 300 by 300.
		for (Image image : images)
			assertLoaded(image, 300, 300);

		// The collection is returned before it is filled, so its size is polled. Each entry is the
		// shared RandomImageURL.
		Collection<URL> urls = RandomImage.generateRandomImageURLS(Collections.synchronizedList(new ArrayList<>()), 2);
		Fx.await(() -> urls.size() == 2);
		assertEquals(List.of(RandomImage.RandomImageURL, RandomImage.RandomImageURL), urls);
	}

	@Test
	void pictureHostErrorsEndEveryCall() throws Exception
	{
		URL thumbnail = RandomImage.RandomImageURL;
		// The shared URL is pointed at a path that names no picture, and the finally block
		// restores it for the other tests. The preemptive 20 s timeout turns a hang into a
		// failure.
		RandomImage.RandomImageURL = new URL("https://picsum.photos/missing");
		try {
			assertTimeoutPreemptively(Duration.ofSeconds(20), () -> {
				// A bad host gives an Image in the error state rather than an exception. The
				// collections come back empty.
				assertTrue(RandomImage.getRandomImage(new Dimension(5, 5), false, true, false).isError());
				assertTrue(RandomImage.generateImages(2, new ArrayList<>(), true).get().isEmpty());
				assertTrue(RandomImage.generateImageObjects(2, new ArrayList<>(), false).get().isEmpty());
			});
		} finally {
			RandomImage.RandomImageURL = thumbnail;
		}
	}

	@Test
	void pictureFromAnyObject(@TempDir Path dir) throws Exception
	{
		Image image = new Image("https://picsum.photos/20/10");
		// An Image is returned as it is, and an ImageView gives its own image.
		assertSame(image, RandomImage.getImageFromObject(image));
		assertSame(image, RandomImage.getImageFromObject(new ImageView(image)));
		Path png = dir.resolve("picture.png");
		// The 7 by 5 PNG is loaded through a Path, a URI string, a URL and a URI. Any other
		// object, such as the StringBuilder, is read through its text.
		ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", png.toFile());
		assertLoaded(RandomImage.getImageFromObject(png), 7, 5);
		assertLoaded(RandomImage.getImageFromObject(png.toUri().toString()), 7, 5);
		assertLoaded(RandomImage.getImageFromObject(png.toUri().toURL()), 7, 5);
		assertLoaded(RandomImage.getImageFromObject(png.toUri()), 7, 5);
		assertLoaded(RandomImage.getImageFromObject(new StringBuilder("https://picsum.photos/20/10")), 20, 10);

		// An object whose text names no picture gives a random one of the screen's size.
		Dimension screen = DisplayInfo.getMonitorResolution();
		// Text that leads to no picture falls back to a random picture at the screen's size.
		assertLoaded(RandomImage.getImageFromObject(new StringBuilder("https://wallhaven.cc/missing")), screen.width, screen.height);
	}

	@Test
	void resizeScalesToTheGivenSize()
	{
		// From 4 by 2 to 8 by 6, the aspect ratio is not kept, but the ARGB type is.
		BufferedImage resized = RandomImage.resize(new BufferedImage(4, 2, BufferedImage.TYPE_INT_ARGB), 8, 6);
		assertEquals(8, resized.getWidth());
		assertEquals(6, resized.getHeight());
		assertEquals(BufferedImage.TYPE_INT_ARGB, resized.getType());
	}

	@Test
	void crawlerMakesObjectsWithLinksSizesAndCachedPictures() throws Exception
	{
		List<Object> objects = RandomImage.WallHavenCrawler.getWallhavenLinks(5);
		// At least the number asked for is expected, since a fetched page can give more.
		assertTrue(objects.size() >= 5);
		RandomImage.WallHavenCrawler.WallHavenObject first = (RandomImage.WallHavenCrawler.WallHavenObject) objects.get(0);
		String thumbnail = first.getThumbnailLink().toString();
		assertTrue(thumbnail.matches("https://th\\.wallhaven\\.cc/small/\\w\\w/\\w{6}\\.jpg"), thumbnail);
		String id = thumbnail.substring(thumbnail.lastIndexOf('/') + 1);
		assertEquals("https://w.wallhaven.cc/full/" + id.substring(0, 2) + "/wallhaven-" + id, first.getBigimageLink().toString());
		assertEquals(new Dimension(300, 200), first.sizeThumbnail);

		// The loaded thumbnail is 300 by 300, while the recorded sizeThumbnail is 300 by 200.
		assertLoaded(first.getThumbnail(), 300, 300);
		// Saving hands back the same cached picture rather than loading it again, and
		// getImageFromObject uses that cache too.
		assertSame(first.getThumbnail(), first.saveThumbnail());
		assertSame(first.getThumbnail(), RandomImage.getImageFromObject(first));
		assertLoaded(first.getOriginalImage(), 1200, 800);
		// The saved original is the one from the latest getOriginalImage call, here the 10 by 10
		// request.
		assertSame(first.getOriginalImage(new Dimension(10, 10)), first.saveOriginalImage());

		List<Object> mine = new ArrayList<>();
		new RandomImage.WallHavenCrawler(2, FXCollections.observableList(mine));
		// The crawler's constructor fills the given list before it returns.
		assertTrue(mine.size() >= 2);
		assertLoaded(RandomImage.WallHavenCrawler.getDefaultImage(), 300, 200);
		Image resized = RandomImage.WallHavenCrawler.getResizedImage(new Dimension(60, 60), first.getBigimageLink());
		Fx.await(() -> resized.getProgress() == 1);
		// A 1200 by 800 picture fitted into 60 by 60 keeps its ratio: 60 wide and 800 x 60 / 1200
		// = 40 high. It loads in the background, hence the wait for full progress.
		assertLoaded(resized, 60, 40);
		// Each crawler's consumer ends with its constructor.
		Fx.await(() -> SystemInfo.getImmediateFreeCores() == 0);
	}
}
