/*
 * Example: a window as a program using this library would make it. Hover the first two labels for
 * their tooltips; the third follows a default border.
 */
import java.util.concurrent.CountDownLatch;

import javafx.application.Platform;
import javafx.geometry.Dimension2D;
import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import com.company.CustomCssBorder;
import com.company.CustomToolTip;
import com.company.CustomToolTip2;
import com.company.RandomImage;
import com.company.SVectorGraphics;

public class Example
{
	public static void main(String[] args) throws InterruptedException
	{
		CountDownLatch closed = new CountDownLatch(1);
		Platform.startup(() -> {
			Label random = new Label("CustomToolTip2: a random picture, loaded when shown");
			new CustomToolTip2((Object) RandomImage.RandomImageURL).forceNodeToShowTooltip(random);

			Label shaped = new Label("CustomToolTip: title, picture and description in a cut-corner shape");
			CustomToolTip tip = new CustomToolTip();
			tip.title("A picture");
			tip.description("from picsum.photos");
			tip.setSize(new Dimension2D(240, 160));
			tip.setImage((Object) "https://picsum.photos/240/160");
			tip.vectorStyle(new SVectorGraphics("M5 0 H95 L100 5 V95 L95 100 H5 L0 95 V5 Z"));
			tip.textSize(14);
			tip.displayOn(shaped);

			Label bordered = new Label("CustomCssBorder: a gradient from the default wallhaven thumbnail");
			bordered.setPadding(new Insets(10));
			CustomCssBorder border = new CustomCssBorder().createDefaultStyleBorder(null);
			bordered.styleProperty().bind(border.styleProperty());

			VBox root = new VBox(20, random, shaped, bordered);
			root.setPadding(new Insets(20));
			Stage stage = new Stage();
			stage.setTitle("Example");
			stage.setScene(new Scene(root));
			stage.setOnHidden(event -> closed.countDown());
			stage.show();
		});
		closed.await();
		// The library's shared pools keep their threads, so the program ends itself.
		System.exit(0);
	}
}
