/*
 * Checks the tooltip that holds a title, picture and description in a BorderPane, together with
 * static helpers that style any Tooltip. The first two tests build everything on the FX thread.
 * The third hovers a shown label with synthetic mouse events and waits for the picture object to
 * load and show.
 */
package com.company;

import java.awt.Dimension;

import javafx.event.EventType;
import javafx.geometry.Dimension2D;
import javafx.geometry.Point2D;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;
import javafx.scene.image.WritableImage;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.StackPane;
import javafx.stage.PopupWindow;
import javafx.stage.Stage;
import javafx.util.Duration;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class CustomToolTipTest
{
	private static final SVectorGraphics SQUARE = new SVectorGraphics("M0 0 H10 V10 H0 Z");

	@Test
	void controlShowsTitlePictureAndDescription() throws Exception
	{
		Fx.call(() -> {
			CustomToolTip tip = new CustomToolTip();
			BorderPane pane = (BorderPane) tip.getGraphic();
			tip.title("Title");
			// An empty title is ignored, so "Title" stays on top.
			tip.title("");
			tip.descriptionProperty().set("Description");
			assertEquals("Title", ((Label) pane.getTop()).getText());
			assertEquals("Description", ((Label) pane.getBottom()).getText());

			ImageView view = new ImageView();
			tip.setView(view);
			assertSame(view, pane.getCenter());
			// An AWT Dimension is kept as a Dimension2D. A Dimension2D size sets the view's fit
			// width and the image height, here 20 and 10.
			tip.setSize(new Dimension(40, 30));
			assertEquals(new Dimension2D(40, 30), tip.getTooltipGraphicsSize());
			tip.setSize(new Dimension2D(20, 10));
			assertEquals(20, view.getFitWidth());
			assertEquals(10, tip.imageHeightProperty().get());
			// An ImageView without a picture doesn't count as displaying one. Copying from a view
			// that has a picture does.
			assertFalse(tip.isDisplayingImage());
			tip.copyImageFromView(new ImageView(new WritableImage(2, 2)));
			assertTrue(tip.isDisplayingImage());

			tip.vectorStyle(SQUARE);
			tip.textSize(12);
			// The shape and font size pieces are appended in call order, each ending in a
			// semicolon.
			assertEquals("-fx-shape: \"M0 0 H10 V10 H0 Z\";-fx-font-size: 12px;", tip.getStyle());
			return null;
		});
	}

	@Test
	void helpersShapeAnchorSizeAndPictureAnyTooltip() throws Exception
	{
		Fx.call(() -> {
			Label node = new Label();
			Tooltip tip = CustomToolTip.makeToolTip(node, SQUARE);
			assertEquals("-fx-shape: \"M0 0 H10 V10 H0 Z\";", tip.getStyle());
			assertEquals(PopupWindow.AnchorLocation.CONTENT_BOTTOM_LEFT, tip.getAnchorLocation());
			assertSame(tip, node.getProperties().get("javafx.scene.control.Tooltip"));

			CustomToolTip.textSize(tip, 10);
			CustomToolTip.textSize(tip, 12);
			// The static textSize appends rather than replaces, so after two calls both font-size
			// declarations stay in the style.
			assertTrue(tip.getStyle().endsWith("-fx-font-size: 10px;-fx-font-size: 12px;"));
			WritableImage image = new WritableImage(3, 3);
			CustomToolTip.addImage(tip, image);
			// addImage makes the tooltip's graphic an ImageView holding the given image.
			assertSame(image, ((ImageView) tip.getGraphic()).getImage());
			return null;
		});
	}

	@Test
	void pictureObjectIsLoadedAndShownOnActivation() throws Exception
	{
		CustomToolTip tip = Fx.call(CustomToolTip::new);
		Label node = Fx.call(() -> {
			// A 10 ms show delay lets the synthetic hover show the tooltip almost at once.
			tip.setShowDelay(Duration.millis(10));
			tip.setImage((Object) "https://picsum.photos/40/30");
			Label n = new Label("hover me");
			tip.displayOn(n);
			Stage stage = new Stage();
			stage.setScene(new Scene(new StackPane(n), 200, 200));
			stage.show();
			hover(n, MouseEvent.MOUSE_MOVED);
			return n;
		});
		Fx.await(() -> tip.isDisplayingImage() && tip.isShowing());
		assertEquals(40, tip.getImageView().getImage().getWidth());

		// A new object is loaded on the next activation, once the tooltip has hidden.
		Fx.call(() -> {
			hover(node, MouseEvent.MOUSE_EXITED);
			// Setting a new object while shown doesn't reload it; loading waits for the next
			// activation.
			tip.setImage((Object) "https://picsum.photos/20/10");
			return null;
		});
		// The second hover must come after hiding, or it would not be a new activation.
		Fx.await(() -> !tip.isShowing());
		Fx.call(() -> {
			hover(node, MouseEvent.MOUSE_MOVED);
			return null;
		});
		Fx.await(() -> tip.getImageView().getImage().getWidth() == 20);
	}

	private static void hover(Label node, EventType<MouseEvent> type)
	{
		// localToScreen needs the node to be in a shown window, which is why the stage is shown
		// before the first hover.
		Point2D screen = node.localToScreen(5, 5);
		// No keys or buttons are held and there is no pick result. The event only has to reach the
		// node's tooltip handling.
		node.fireEvent(new MouseEvent(type, 5, 5, screen.getX(), screen.getY(), MouseButton.NONE, 0,
				false, false, false, false, false, false, false, false, false, false, null));
	}
}
