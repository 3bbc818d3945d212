/*
 * Checks the tooltip that loads its picture only when it is first shown. After loading, the title
 * comes from the image's toString, and the description comes from a stored dimension. Each step
 * runs on the FX thread through Fx.call, and Fx.await polls because loading finishes later.
 */
package com.company;

import javafx.geometry.Dimension2D;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.image.ImageView;
import javafx.scene.image.WritableImage;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.StackPane;
import javafx.stage.PopupWindow;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class CustomToolTip2Test
{
	@Test
	void pictureIsLoadedWhenFirstShown() throws Exception
	{
		CustomToolTip2 tip = Fx.call(() -> new CustomToolTip2((Object) "https://picsum.photos/40/30"));
		Stage stage = Fx.call(() -> {
			// Before the first showing there is no graphic at all.
			assertNull(tip.getGraphic());
			Stage s = new Stage();
			s.setScene(new Scene(new StackPane(new Label("owner")), 200, 200));
			s.show();
			tip.show(s);
			return s;
		});
		Fx.await(() -> tip.imageProperty().get() != null && tip.getGraphic() != null);
		Fx.call(() -> {
			assertEquals(40, tip.imageProperty().get().getWidth());
			assertEquals(tip.imageProperty().get().toString(), tip.imageTitleProperty().get());
			// The description reads 500.0X500.0 even for a 40 by 30 picture. It is width X height
			// of the stored dimension, which setImageDimension changes to 40.0X30.0.
			assertEquals("500.0X500.0", tip.imageDescriptionProperty().get());
			tip.setImageDimension(new Dimension2D(40, 30));
			assertEquals(new Dimension2D(40, 30), tip.getImageDimension());
			assertEquals("40.0X30.0", tip.imageDescriptionProperty().get());
			tip.setImageTitle("Title");
			tip.setImageDescription("Description");
			WritableImage image = new WritableImage(2, 2);
			// forceImageChange swaps the picture at once but keeps a title and description that
			// were set by hand.
			tip.forceImageChange(image);
			assertEquals("Title", tip.imageTitleProperty().get());
			assertEquals("Description", tip.imageDescriptionProperty().get());
			assertSame(image, tip.imageProperty().get());

			tip.setVectorGraphics(new SVectorGraphics("M0 0 H10 V10 Z"));
			assertEquals("-fx-shape: \"M0 0 H10 V10 Z\";", tip.getStyle());
			assertEquals(PopupWindow.AnchorLocation.CONTENT_BOTTOM_LEFT, tip.getAnchorLocation());
			Label node = new Label();
			tip.forceNodeToShowTooltip(node);
			// The key is the one Tooltip.install uses, so the node now treats this tooltip as its
			// own.
			assertSame(tip, node.getProperties().get("javafx.scene.control.Tooltip"));
			return null;
		});
		// An object that gives no picture leaves the tooltip ready for the next one, which loads
		// on the next showing.
		BorderPane pane = (BorderPane) tip.getGraphic();
		showAgainWith(tip, stage, "not a picture");
		// A ProgressIndicator in the centre marks a load in progress. The wait ends once the
		// failed object has replaced it.
		Fx.await(() -> !(pane.getCenter() instanceof ProgressIndicator));
		showAgainWith(tip, stage, "https://picsum.photos/20/10");
		Fx.await(() -> tip.imageProperty().get().getWidth() == 20 && pane.getCenter() instanceof ImageView);
	}

	private static void showAgainWith(CustomToolTip2 tip, Stage stage, Object image) throws Exception
	{
		Fx.call(() -> {
			// Hiding first makes the next show a new showing, which loads the newly set object.
			tip.hide();
			tip.setImage(image);
			tip.show(stage);
			return null;
		});
	}
}
