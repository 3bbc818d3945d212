package com.company;

import java.awt.Dimension;

import javafx.geometry.Dimension2D;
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
	void job5ControlShowsTitlePictureAndDescription() throws Exception
	{
		Fx.call(() -> {
			CustomToolTip tip = new CustomToolTip();
			BorderPane pane = (BorderPane) tip.getGraphic();
			tip.title("Title");
			tip.title("");
			tip.descriptionProperty().set("Description");
			assertEquals("Title", ((Label) pane.getTop()).getText());
			assertEquals("Description", ((Label) pane.getBottom()).getText());

			ImageView view = new ImageView();
			tip.setView(view);
			assertSame(view, pane.getCenter());
			tip.setSize(new Dimension(40, 30));
			assertEquals(new Dimension2D(40, 30), tip.getTooltipGraphicsSize());
			tip.setSize(new Dimension2D(20, 10));
			assertEquals(20, view.getFitWidth());
			assertEquals(10, tip.imageHeightProperty().get());
			assertFalse(tip.isDisplayingImage());
			tip.copyImageFromView(new ImageView(new WritableImage(2, 2)));
			assertTrue(tip.isDisplayingImage());

			tip.vectorStyle(SQUARE);
			tip.textSize(12);
			assertEquals("-fx-shape: \"M0 0 H10 V10 H0 Z\";-fx-font-size: 12px;", tip.getStyle());
			return null;
		});
	}

	@Test
	void job6HelpersShapeAnchorSizeAndPictureAnyTooltip() throws Exception
	{
		Fx.call(() -> {
			Label node = new Label();
			Tooltip tip = CustomToolTip.makeToolTip(node, SQUARE);
			assertEquals("-fx-shape: \"M0 0 H10 V10 H0 Z\";", tip.getStyle());
			assertEquals(PopupWindow.AnchorLocation.CONTENT_BOTTOM_LEFT, tip.getAnchorLocation());
			assertSame(tip, node.getProperties().get("javafx.scene.control.Tooltip"));

			CustomToolTip.textSize(tip, 10);
			CustomToolTip.textSize(tip, 12);
			assertTrue(tip.getStyle().endsWith("-fx-font-size: 10px;-fx-font-size: 12px;"));
			WritableImage image = new WritableImage(3, 3);
			CustomToolTip.addImage(tip, image);
			assertSame(image, ((ImageView) tip.getGraphic()).getImage());
			return null;
		});
	}

	@Test
	void job7PictureObjectIsLoadedAndShownOnActivation() throws Exception
	{
		CustomToolTip tip = Fx.call(() -> {
			CustomToolTip t = new CustomToolTip();
			t.setShowDelay(Duration.millis(10));
			t.setImage((Object) "https://picsum.photos/40/30");
			Label node = new Label("hover me");
			t.displayOn(node);
			Stage stage = new Stage();
			stage.setScene(new Scene(new StackPane(node), 200, 200));
			stage.show();
			node.fireEvent(new MouseEvent(MouseEvent.MOUSE_MOVED, 5, 5, stage.getX() + 50, stage.getY() + 50, MouseButton.NONE, 0,
					false, false, false, false, false, false, false, false, false, false, null));
			return t;
		});
		Fx.await(() -> tip.isDisplayingImage());
		assertEquals(40, tip.getImageView().getImage().getWidth());
	}
}
