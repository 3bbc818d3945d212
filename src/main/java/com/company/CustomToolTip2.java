/*
 * Shows an image tooltip whose picture is fetched on a worker thread the first time the tooltip is
 * shown. setImage(Object) parks the object in a pending property. The showing handler swaps in a
 * progress indicator and submits a task through SystemInfo.submitToWorker, and the task posts the
 * loaded image back with Platform.runLater. Storing a non-null image installs the content pane as
 * the graphic and, once the pending property exists, replaces it with an empty one, so later
 * showings don't load again; a null image removes the graphic. Title and description follow the
 * image and the fit size through bindings until set by hand.
 */
package com.company;

import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Dimension2D;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.text.TextAlignment;
import javafx.stage.PopupWindow;
import javafx.stage.WindowEvent;
import javafx.util.Duration;

/**
 * Tooltip that loads its image on a worker thread the first time it is shown.
 **/
public class CustomToolTip2 extends Tooltip
{
	private ImageView          imageDisplay       = new ImageView();
	private Label              imageTitle         = new Label(), imageDescription = new Label();
	private BorderPane         imageContentPane   = new BorderPane();
	private ObjectProperty<Object> imageLoadOnDisplay;

	/**
	 * Both this and the Image constructor go through setImage(Object), so even an Image is passed
	 * to RandomImage.getImageFromObject on first show.
	 */
	public CustomToolTip2(Object imageObject) {
		this();
		setImage(imageObject);
	}

	public CustomToolTip2(Image image) {
		this();
		setImage(image);
	}

	public CustomToolTip2() {
		// A 500x500 fit size, which the description binding below reads as 500.0X500.0.
		setImageDimension(new Dimension2D(500, 500));
		setShowDuration(Duration.INDEFINITE);

		// The title shows the image's string form and changes with each new image.
		imageTitleProperty().bind(imageProperty().asString());
		imageDescriptionProperty().bind(imageWidthProperty().asString().concat('X').concat(imageHeightProperty()));

		imageContentPane.setTop(imageTitle);
		imageContentPane.setBottom(imageDescription);

		imageTitle.setAlignment(Pos.CENTER);
		imageTitle.setTextAlignment(TextAlignment.CENTER);
		imageDescription.setAlignment(Pos.CENTER);
		imageDescription.setTextAlignment(TextAlignment.CENTER);

		setOnShowing((WindowEvent event) -> {
			// Loads only when an object is pending and no load is running. The progress indicator
			// fills the center at once, so later showings don't submit a second task.
			if (imageLoadOnDisplayProperty().isNotNull()
			                                .get() &&
			    !(imageContentPane.getCenter() instanceof ProgressIndicator)) {
				imageContentPane.setCenter(new ProgressIndicator());
				final Runnable runnable = () -> {
					try {
						// Runs on a worker thread. A null image, or an object that gives none,
						// puts the image view back, so the next showing tries again.
						final Image image = Objects.requireNonNull(RandomImage.getImageFromObject(imageLoadOnDisplayProperty().get()),
						                                   "Cant show tooltip with null image!");
						// The two posts run in order on the FX thread. Setting the image first
						// fires onNewDisplayImage, which installs the pane as the graphic, and the
						// listener from imageLoadOnDisplayProperty() empties the pending property.
						Platform.runLater(() -> imageDisplay.setImage(image));
						Platform.runLater(() -> imageContentPane.setCenter(imageDisplay));
						Logger.getLogger(CustomToolTip2.class.getName()).log(Level.FINE,
						                                                     "Tooltip shown, image changed to img: " +
						                                                     image +
						                                                     " for tooltip " + toString() + "\n" +
						                                                     "imageProperty: " + imageProperty().toString() +
						                                                     "\n" +
						                                                     "imageLoadProperty: " + imageLoadOnDisplayProperty());
					} catch (URISyntaxException | RuntimeException e) {
						e.printStackTrace();
						Logger.getLogger("global").log(Level.SEVERE, e.getMessage(), e);
						Platform.runLater(() -> imageContentPane.setCenter(imageDisplay));
					}
				};
				// The handler returns at once while the task runs elsewhere, so the task touches
				// scene nodes only through Platform.runLater.
				SystemInfo.submitToWorker(runnable);
				Logger.getLogger(CustomToolTip2.class.getName()).log(Level.FINE, "Submit get image task!: " + runnable.toString());
			}
		});
		// Starts with no graphic, because the image view is still empty.
		onNewDisplayImage(null, null, null);
		// Registered after the initial call, so every later image change, including
		// forceImageChange and worker results, updates the graphic.
		imageProperty().addListener((observable, oldValue, newValue) -> onNewDisplayImage(observable, oldValue, newValue));
	}

	/**
	 * Replaces the property object rather than clearing its value, so anything holding the old
	 * property no longer sees the pending object.
	 */
	private void initLoadQue() {
		imageLoadOnDisplay = new SimpleObjectProperty<>();
	}

	public void forceImageChange(Image image) {
		// Bypasses the worker. A non-null image also empties the pending object, so no load
		// follows on the next show.
		imageDisplay.setImage(image);
	}

	public void forceNodeToShowTooltip(Node node) {
		Tooltip.install(node, this);
		Logger.getLogger(CustomToolTip2.class.getName()).log(Level.FINE, "Tooltip changed, installed node\n" +
		                                                                 "Tooltip content nodes: " +
		                                                                 toString());
	}

	public void vectorStyle(SVectorGraphics vectorGraphics)
	{
		// Replaces the whole inline style; the graphics object is inserted through its toString().
		setStyle("-fx-shape: \""
		                 + vectorGraphics
				                 + "\";");
		Logger.getLogger(CustomToolTip2.class.getName()).log(Level.FINE, "Tooltip style, change\n" +
				"Tooltip style: " + getStyle());
	}

	public void setVectorGraphics(SVectorGraphics vectorGraphics) {
		vectorStyle(vectorGraphics);
		setAnchorLocation(PopupWindow.AnchorLocation.CONTENT_BOTTOM_LEFT);
		Logger.getLogger(CustomToolTip2.class.getName()).log(Level.FINE, MessageFormat.format("Tooltip changed, vectorStyle and anchorlocation\n" +
				"VectorStyle: {0}\n" +
				"AnchorLocation: {1}", getStyle(), getAnchorLocation()));
	}

	public Dimension2D getImageDimension()
	{
		// Reports the view's fit size, not the image's own pixel size.
		return new Dimension2D(imageDisplay.getFitWidth(), imageDisplay.getFitHeight());
	}

	public void setImageDimension(Dimension2D dimension)
	{
		imageDisplay.setFitWidth(dimension.getWidth());
		imageDisplay.setFitHeight(dimension.getHeight());
		Logger.getLogger(CustomToolTip2.class.getName()).log(Level.FINE, "Tooltip changed, imageView size\n" +
		                                                                 "image width: " + imageDisplay.getFitWidth() + "\n" +
		                                                                 "image height: " + imageDisplay.getFitHeight());
	}

	public void setImage(Object image)
	{
		// Only stores the object; nothing loads until the tooltip is shown. A later call before
		// showing replaces the earlier object.
		imageLoadOnDisplayProperty().set(image);
		Logger.getLogger(CustomToolTip2.class.getName()).log(Level.FINE, "Tooltip image load on change, imageLoadOnChanged\n" +
		                                                                 "imageLoadOnChanged: " + imageLoadOnDisplayProperty().toString());
	}

	public void setImageTitle(String imageTitle)
	{
		// Unbinds first because a bound text property can't be set. From here on the title no
		// longer follows the image.
		imageTitleProperty().unbind();
		this.imageTitle.setText(imageTitle);
		Logger.getLogger(CustomToolTip2.class.getName()).log(Level.FINE, "Tooltip title, changed text\n" +
		                                                                 "title: " + this.imageTitle.getText());
	}

	public void setImageDescription(String imageDescription)
	{
		// As in setImageTitle, the description stops tracking the fit size after this.
		imageDescriptionProperty().unbind();
		this.imageDescription.setText(imageDescription);
		Logger.getLogger(CustomToolTip2.class.getName()).log(Level.FINE, "Tooltip description, changed text\n" +
		                                                                 "description: " + this.imageDescription.getText());
	}

	public StringProperty imageTitleProperty()
	{
		return imageTitle.textProperty();
	}
	public StringProperty imageDescriptionProperty()
	{
		return imageDescription.textProperty();
	}
	public ObjectProperty<Image> imageProperty()
	{
		return imageDisplay.imageProperty();
	}
	private ObjectProperty<Object> imageLoadOnDisplayProperty()
	{
		// On first use a listener is added that empties the pending object whenever a non-null
		// image arrives. It is added once, since later calls find the field set.
		if (imageLoadOnDisplay == null) {
			imageProperty().addListener((observable, oldValue, newValue) -> {
				if (newValue != null) initLoadQue();
			});
			initLoadQue();
		}
		return imageLoadOnDisplay;
	}
	public DoubleProperty imageWidthProperty()
	{
		return imageDisplay.fitWidthProperty();
	}
	public DoubleProperty imageHeightProperty()
	{
		return imageDisplay.fitHeightProperty();
	}

	private void onNewDisplayImage(
			final ObservableValue<? extends Image> observable, final Image oldValue, final Image newValue) {
		// A non-null image also resets the center to the image view, removing any progress
		// indicator.
		if (newValue != null) {
			setGraphic(imageContentPane);
			imageContentPane.setCenter(imageDisplay);
			Logger.getLogger(CustomToolTip2.class.getName()).log(Level.FINE, "Tooltip graphic updated to show image.");
		} else {
			setGraphic(null);
			Logger.getLogger(CustomToolTip2.class.getName()).log(Level.FINE, "Tooltip graphic updated to hide image.");
		}
	}
}
