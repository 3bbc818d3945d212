/*
 * Keeps six border settings as strings and turns them into JavaFX CSS border declarations. Each
 * setter stores its value and then writes toString() into the style property, so a node bound to
 * styleProperty() follows every change. Colors arrive as web strings, packed ARGB numbers, Color
 * objects, or a two-stop linear gradient sampled from an image's centre column, and a non-blank
 * color wins over the gradient. The image and visible properties are built on first use and push
 * into the same style property.
 */
package com.company;

import java.net.URISyntaxException;
import java.util.Objects;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.geometry.Point2D;
import javafx.scene.image.Image;
import javafx.scene.image.PixelReader;
import javafx.scene.paint.Color;

/**
 * Holds border settings and publishes them as an FX CSS style string through {@link #styleProperty()}.
 **/
public class CustomCssBorder {

	/**
	 * All six start as empty strings. toString() leaves out any declaration whose field is blank,
	 * and an all-blank border gives null.
	 */
	private String
		color = "",
		radius = "",
		insets = "",
		width = "",
		style = "",
		gradient = "";

	private StringProperty styleProperty;
	private ObjectProperty<Image> imageProperty;
	private BooleanProperty visibleProperty;

	public String getColor() {
		return color;
	}

	public void setColor(String color)
	{
		this.color = color;
		styleProperty().set(toString());
	}

	public void setColor(double argb)
	{
		this.color = toWebColor(argb);
		styleProperty().set(toString());
	}

	public String getRadius()
	{
		return radius;
	}

	public void setRadius(int radius)
	{
		this.radius = "" + radius;
		styleProperty().set(toString());
	}

	public String getGradient()
	{
		return gradient;
	}

	public void setGradient(double gradientOne, double gradientTwo)
	{
		setGradient(toWebColor(gradientOne), toWebColor(gradientTwo));
	}
	public void setGradient(Color gradientOne, Color gradientTwo)
	{
		setGradient(toWebColor(gradientOne), toWebColor(gradientTwo));
	}
	public void setGradient(String gradientOne, String gradientTwo)
	{
		this.gradient = "linear-gradient(" + gradientOne + "," + gradientTwo + ")";
		styleProperty().set(toString());
	}

	public void gradientFromImage(Image image)
			throws URISyntaxException
	{
		image = Objects.requireNonNullElse(image, RandomImage.getRandomImage());
		Point2D centerTopLow = getCenterTopLow(image);
		PixelReader pixelReader = image.getPixelReader();

		// Samples the centre column at its top row and its bottom row, giving a top-to-bottom
		// gradient; for an 800x600 image the reads are (399,0) and (399,599).
		final Color topColor = pixelReader.getColor((int) centerTopLow.getX(), 0);
		final Color bottomColor = pixelReader.getColor((int) centerTopLow.getX(), (int) centerTopLow.getY());
		setGradient(topColor, bottomColor);
	}

	private Point2D getCenterTopLow(Image image)
	{
		// The int cast applies before the division, so integer division rounds down: width 800
		// gives 799/2 = 399.
		int centerColumn = (int) (image.getWidth() - 1) / 2;
		int bottomRow = (int) (image.getHeight() - 1);
		return new Point2D(centerColumn, bottomRow);
	}

	public String getInsets() {
		return insets;
	}

	public void setInsets(int insets) {
		this.insets = "" + insets;
		styleProperty().set(toString());
	}

	public String getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = "" + width;
		styleProperty().set(toString());
	}

	public String getStyle() {
		return style;
	}

	/**
	 * Sets the style.
	 *
	 * @param style of:
	 *              <li> solid
	 *              <li> dotted
	 *              <li> dashed
	 *              <li> none
	 */
	public void setStyle(String style) {
		this.style = style;
		styleProperty().set(toString());
	}

	public static String toWebColor(Color color) {
		// Each channel is scaled to 0-255 and truncated, not rounded: red 0.5 gives 127, written
		// 7F. Opacity is not written.
		return String.format( "#%02X%02X%02X",
				( int )( color.getRed() * 255 ),
				( int )( color.getGreen() * 255 ),
				( int )( color.getBlue() * 255 ) );
	}

	/**
	 * A packed ARGB value, for example 0xFF7F00FF, gives #7F00FF; alpha is dropped.
	 */
	private static String toWebColor(double argb) {
		return String.format("#%06X", (long) argb & 0xFFFFFF);
	}

	public CustomCssBorder createDefaultStyleBorder(Image image) {
		CustomCssBorder border = new CustomCssBorder();
		// The supplier runs only when image is null.
		image = Objects.requireNonNullElseGet(image, RandomImage.WallHavenCrawler::getDefaultImage);
		try
		{
			border.gradientFromImage(image);
			border.setStyle("solid inside");
			border.setRadius(5);
			border.setWidth(5);
			border.setInsets(1);
		}
		catch (URISyntaxException e)
		{
			// The border is still returned, with whatever settings were applied before the
			// failure.
			e.printStackTrace();
		}
		return border;
	}

	public Object nullStatus() {
		return isNull() ? null : "";
	}

	public boolean isNull() {
		// raw() is the plain concatenation of all six fields, so this is true only when every
		// field is blank or whitespace.
		return raw() == null ||
		       raw().isBlank();
	}

	public String raw() {
		return style + width + insets + radius + color + gradient;
	}

	@Override
	public String toString() {
		if (isNull())
			return null;
		String
				lf = ";\n",
				borderStyle = "-fx-border-style: ",
				toBorderStyle = borderStyle + style + lf,
				borderWidth = "-fx-border-width: ",
				toBorderWidth = borderWidth + width + lf,
				borderInsets = "-fx-border-insets: ",
				toBorderInsets = borderInsets + insets + lf,
				borderRadius = "-fx-border-radius: ",
				toBorderRadius = borderRadius + radius + lf,
				borderColor = "-fx-border-color: ",
				toBorderColor = borderColor + (color.isBlank()?
		                                               gradient :
		                                               color)
				                + lf;

		// Declarations come in a fixed order: style, width, insets, radius, color. For example,
		// style "solid" and width "5" give -fx-border-style: solid; followed by -fx-border-width:
		// 5;.
		return (style.isBlank() ? "" : toBorderStyle) +
		       (width.isBlank() ? "" : toBorderWidth) +
		       (insets.isBlank() ? "" : toBorderInsets) +
		       (radius.isBlank() ? "" : toBorderRadius) +
		       (color.isBlank() &&
		        gradient.isBlank() ? "" :
		        toBorderColor)
				       .trim();
	}

	/**
	 * Built on first access with an empty value, so the first setter call creates it.
	 */
	public StringProperty styleProperty()
	{
		if (styleProperty == null)
			styleProperty = new SimpleStringProperty("");
		return styleProperty;
	}

	/**
	 * On first access a listener is attached that resamples the gradient from each new image. A
	 * null image goes through gradientFromImage's fallback, and a URISyntaxException is only
	 * printed.
	 */
	public ObjectProperty<Image> imageProperty()
	{
		if (imageProperty == null) {
			imageProperty = new SimpleObjectProperty<>();
			imageProperty.addListener((observable, oldValue, newValue) -> {
				try {
					gradientFromImage(newValue);
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
			});
		}
		return imageProperty;
	}

	/**
	 * Starts true. Going false writes a transparent border color over the style, and going true
	 * rebuilds it from toString(). Setters don't check this flag, so a setter called while hidden
	 * writes the full style again.
	 */
	public BooleanProperty visibleProperty()
	{
		if (visibleProperty == null) {
			visibleProperty = new SimpleBooleanProperty(true);
			visibleProperty.addListener((observable, oldValue, newValue) -> {
				if (newValue) {
					styleProperty().set(toString());
				} else {
					styleProperty().set("-fx-border-color:TRANSPARENT;");
				}
			});
		}
		return visibleProperty;
	}

}
