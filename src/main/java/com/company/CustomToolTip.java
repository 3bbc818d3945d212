/*
 * Provides a tooltip whose graphic stacks a centred title, an image and a centred description,
 * plus static helpers that shape any Tooltip and size its text. The image comes from an object set
 * through thumbnailImageProperty(). Each activation converts that object through
 * RandomImage.getImageFromObject only while no image is cached, and falls back to a default image.
 * vectorStyle replaces the inline style while textSize appends to it, so textSize must follow
 * vectorStyle to keep both.
 */
package com.company;

import java.awt.Dimension;
import java.net.URISyntaxException;
import java.util.Objects;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Dimension2D;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.text.TextAlignment;
import javafx.stage.PopupWindow;

public class CustomToolTip
		extends Tooltip
{

	private Label title = new Label(), description = new Label();
	private ImageView imageView = new ImageView();
	/**
	 * Image loaded from the current thumbnail object. Null means not yet loaded, which makes the
	 * next activation load it.
	 */
	private Image image;
	private ObjectProperty<Object> thumbnailImageProperty;
	private StringProperty descriptionProperty;

	public CustomToolTip()
	{
		BorderPane borderPane = new BorderPane();
		borderPane.setTop(title);
		borderPane.setCenter(imageView);
		borderPane.setBottom(description);
		title.setAlignment(Pos.CENTER);
		description.setAlignment(Pos.CENTER);
		title.setTextAlignment(TextAlignment.CENTER);
		description.setTextAlignment(TextAlignment.CENTER);
		setGraphic(borderPane);
	}

	public static Tooltip makeToolTip(
			Tooltip tooltip,
			SVectorGraphics vectorGraphics)
	{
		vectorStyle(tooltip, vectorGraphics);
		tooltip.setAnchorLocation(PopupWindow.AnchorLocation.CONTENT_BOTTOM_LEFT);
		return tooltip;
	}

	public static Tooltip makeToolTip(
			Node node,
			SVectorGraphics vectorGraphics)
	{
		Tooltip tooltip = makeToolTip(new Tooltip(), vectorGraphics);
		install(node, tooltip);
		return tooltip;
	}

	public static Tooltip addImage(
			Tooltip tooltip,
			Image image)
	{
		return addImage(tooltip, new ImageView(image));
	}

	public static Tooltip addImage(
			Tooltip tooltip,
			ImageView imageView)
	{
		// Replaces the whole graphic, so on a CustomToolTip this drops the title, image and
		// description pane.
		tooltip.setGraphic(imageView);
		return tooltip;
	}

	public void setImage(Image image)
	{
		thumbnailImageProperty().set(image);
	}
	public void setImage(Object imageObject)
	{
		thumbnailImageProperty().set(imageObject);
	}

	public void copyImageFromView(ImageView newView)
	{
		// Only the image moves over; newView itself is not placed in the pane.
		imageView.setImage(newView.getImage());
	}
	/**
	 * Requires the current view to sit in a BorderPane, which the constructor and each earlier
	 * call set up.
	 */
	public void setView(ImageView newView)
	{
		// The new view takes the earlier one's place in the pane. Size, image and visibility calls
		// made after this act on newView.
		((BorderPane) imageView.getParent()).setCenter(newView);
		this.imageView = newView;
	}

	public ImageView getImageView() {
		return imageView;
	}

	/**
	 * Both this and description() ignore null or empty text, so neither can clear its label.
	 */
	public void title(String text)
	{
		if (text != null &&
		    !text.isEmpty())
			title.setText(text);
	}
	public void description(String text)
	{
		if (text != null &&
		    !text.isEmpty())
			description.setText(text);
	}
	public void setSize(Dimension dimension)
	{
		imageView.setFitWidth(dimension.width);
		imageView.setFitHeight(dimension.height);
	}
	public void setSize(Dimension2D dimension)
	{
		imageView.setFitWidth(dimension.getWidth());
		imageView.setFitHeight(dimension.getHeight());
	}
	public Dimension2D getTooltipGraphicsSize()
	{
		return new Dimension2D(imageView.getFitWidth(), imageView.getFitHeight());
	}
	public void vectorStyle(SVectorGraphics vectorGraphics)
	{
		vectorStyle(this, vectorGraphics);
	}
	public static Tooltip vectorStyle(
			Tooltip tooltip,
			SVectorGraphics vectorGraphics)
	{
		// Overwrites any earlier inline style, including a font size from textSize. The graphics
		// object is inserted through its toString().
		tooltip.setStyle("-fx-shape: \""
		                 + vectorGraphics
				                 + "\";");
		return tooltip;
	}

	public void textSize(int px)
	{
		textSize(this, px);
	}
	public void displayOn(Node node)
	{
		install(node, this);
	}
	public static Tooltip textSize(
			Tooltip tooltip,
			int px)
	{
		// Appends, so repeated calls stack declarations; with px 14 the style ends in
		// -fx-font-size: 14px;.
		tooltip.setStyle(tooltip.getStyle().concat("-fx-font-size: "
		                                           + px
				                                           + "px;"));
		return tooltip;
	}

	public boolean isDisplayingImage()
	{
		// True only while the view is visible and holds an image, including the default fallback.
		return imageView.isVisible() &&
		       imageView.getImage() != null;
	}

	public DoubleProperty imageWidthProperty()
	{
		// Returns the current view's property. After setView, results obtained earlier still
		// belong to the replaced view.
		return imageView.fitWidthProperty();
	}
	public DoubleProperty imageHeightProperty()
	{
		return imageView.fitHeightProperty();
	}

	public ObjectProperty<Object> thumbnailImageProperty()
	{
		if (thumbnailImageProperty == null) {
			thumbnailImageProperty = new SimpleObjectProperty<>();
			thumbnailImageProperty.addListener((observable, oldValue, newValue) -> System.out.println("Received bigImageObject: " +
			                                                                                    newValue));
			thumbnailImageProperty.addListener((observable, oldValue, newValue) -> image = null);
			// Loading is wired only when this property is first requested, so a tooltip whose
			// property is never touched never loads. The listener also fires on deactivation,
			// where it reuses the cached image.
			activatedProperty().addListener((observable, oldValue, newValue) -> onTooltipActivated(observable, oldValue, newValue));
			// Covers a tooltip that is already active when the property is first requested.
			if (isActivated())
				onTooltipActivated(null, null, null);
		}
		return thumbnailImageProperty;
	}

	public StringProperty descriptionProperty()
	{
		if (descriptionProperty == null) {
			descriptionProperty = new SimpleStringProperty();
			// Forwards through description(), so null or empty values leave the label unchanged.
			descriptionProperty.addListener((observable, oldValue, newValue) -> description(newValue));
		}
		return descriptionProperty;
	}

	private void onTooltipActivated(
			ObservableValue<? extends Boolean> observable,
			Boolean oldValue,
			Boolean newValue)
	{
		// Loads once per object, because the supplier doesn't run while image is non-null and a new
		// object clears image. The result, or the default image where loading gives none, is shown
		// in imageView.
		imageView.setImage(Objects.requireNonNullElseGet(image, () -> {
			try {
				image = RandomImage.getImageFromObject(thumbnailImageProperty().get());
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
			System.out.println("Trying to display: " + image);
			return Objects.requireNonNullElseGet(image, RandomImage.WallHavenCrawler::getDefaultImage);}));
	}
}
