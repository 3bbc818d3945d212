/*
 * Checks that a border object turns the parts set on it into one CSS string in its style property.
 * The parts are written in a fixed order, and a plain colour takes the one colour slot that a
 * gradient would use. A picture gives a gradient down its middle column, and hiding writes a
 * transparent colour in place of the style. The toolkit is started once first, because the images
 * are JavaFX images.
 */
package com.company;

import javafx.scene.image.WritableImage;
import javafx.scene.paint.Color;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class CustomCssBorderTest
{
	@BeforeAll
	static void start() throws Exception
	{
		Fx.start();
	}

	/** 5 x 3, with the middle column red at the top and blue at the bottom. */
	private static WritableImage redOverBlue()
	{
		// Only column 2, the middle of five columns, is painted: red in row 0 and blue in row 2
		// become the first and last colours of the gradient.
		WritableImage image = new WritableImage(5, 3);
		image.getPixelWriter().setColor(2, 0, Color.RED);
		image.getPixelWriter().setColor(2, 2, Color.BLUE);
		return image;
	}

	@Test
	void styleIsRebuiltFromTheSetPartsAndColorWinsOverGradient()
	{
		CustomCssBorder border = new CustomCssBorder();
		// A fresh border reports isNull, and its nullStatus is null. Once parts are set,
		// nullStatus becomes "" (checked below).
		assertTrue(border.isNull());
		assertNull(border.nullStatus());
		border.setStyle("dashed");
		border.setWidth(2);
		border.setGradient(Color.RED, Color.color(0.5, 0, 1));
		// The order is style, width, insets, radius, then colour, whatever order the setters ran
		// in. A red of 0.5 is written as 7F, because 0.5 x 255 = 127.5 comes out as 127.
		assertEquals("-fx-border-style: dashed;\n-fx-border-width: 2;\n-fx-border-color: linear-gradient(#FF0000,#7F00FF);",
		             border.styleProperty().get());
		// Setting a colour after the gradient replaces the gradient in the colour line.
		border.setColor("green");
		border.setRadius(3);
		border.setInsets(1);
		assertEquals("-fx-border-style: dashed;\n-fx-border-width: 2;\n-fx-border-insets: 1;\n-fx-border-radius: 3;\n"
		             + "-fx-border-color: green;", border.styleProperty().get());
		assertEquals("", border.nullStatus());

		// A numeric colour is written as a web colour.
		border.setColor((double) 0xFF7F00FF);
		assertTrue(border.styleProperty().get().endsWith("-fx-border-color: #7F00FF;"));
		CustomCssBorder numeric = new CustomCssBorder();
		numeric.setGradient(0xFF0000, 0x0000FF);
		assertEquals("-fx-border-color: linear-gradient(#FF0000,#0000FF);", numeric.styleProperty().get());
	}

	@Test
	void gradientRunsDownThePicturesMiddleColumn() throws Exception
	{
		CustomCssBorder border = new CustomCssBorder();
		border.imageProperty().set(redOverBlue());
		assertEquals("-fx-border-color: linear-gradient(#FF0000,#0000FF);", border.styleProperty().get());

		// A null picture is replaced by a random one of the screen's size.
		border.gradientFromImage(null);
		// The random picture's colours can't be known in advance, so only the form of the line is
		// matched.
		assertTrue(border.styleProperty().get().matches("-fx-border-color: linear-gradient\\(#\\w{6},#\\w{6}\\);"));
	}

	@Test
	void defaultBorderIsANewSolidInsideBorder() throws Exception
	{
		CustomCssBorder source = new CustomCssBorder();
		// A new border is expected back, and the source border keeps no parts. The defaults are
		// solid inside, width 5, insets 1 and radius 5.
		CustomCssBorder border = source.createDefaultStyleBorder(redOverBlue());
		assertNotSame(source, border);
		assertTrue(source.isNull());
		assertEquals("-fx-border-style: solid inside;\n-fx-border-width: 5;\n-fx-border-insets: 1;\n-fx-border-radius: 5;\n"
		             + "-fx-border-color: linear-gradient(#FF0000,#0000FF);", border.styleProperty().get());

		assertTrue(source.createDefaultStyleBorder(null).styleProperty().get().contains("linear-gradient(#"));
	}

	@Test
	void hidingWritesATransparentBorderAndShowingWritesTheStyleBack()
	{
		CustomCssBorder border = new CustomCssBorder();
		border.setColor("red");
		border.visibleProperty().set(false);
		// Hiding writes only the transparent colour, with no other parts. Showing again rebuilds
		// the full style.
		assertEquals("-fx-border-color:TRANSPARENT;", border.styleProperty().get());
		border.visibleProperty().set(true);
		assertEquals("-fx-border-color: red;", border.styleProperty().get());
	}
}
