package com.evrelio.previewer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrelio.stubs.HubsApiStub;
import com.facebook.soloader.SoLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Not a test: the host that runs the previewer's start in Robolectric against the hubs API
 * stand-in, prints what the screen shows and saves it as target/preview.png.
 *   mvn -q test -Dtest=PreviewRun [-Dpreview.app=parent-sample]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class PreviewRun {

  @Test
  public void run() throws Exception {
    HubsApiStub hub = HubsApiStub.start(0, new File("stubs/data/hubs.json"));
    // what the host does before the app initialises Fresco (see BUILD notes in the README)
    SoLoader.setInTestMode();
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewActivity.class)
      .putExtra(PreviewActivity.EXTRA_APP, System.getProperty("preview.app", "hub-sample"))
      .putExtra(PreviewActivity.EXTRA_ENDPOINT, hub.endpoint());
    Activity activity = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
    View content = activity.findViewById(android.R.id.content);
    // the hub loads off the main thread; its screen shows when the load is done
    for (int i = 0; i < 100 && ((ViewGroup) content).getChildCount() == 0; i++) {
      Thread.sleep(50);
      shadowOf(Looper.getMainLooper()).idle();
    }
    for (int i = 0; i < 10; i++) {
      Thread.sleep(50);
      shadowOf(Looper.getMainLooper()).idle();
    }
    content.measure(View.MeasureSpec.makeMeasureSpec(content.getWidth(), View.MeasureSpec.EXACTLY),
      View.MeasureSpec.makeMeasureSpec(content.getHeight(), View.MeasureSpec.EXACTLY));
    content.layout(0, 0, content.getWidth(), content.getHeight());
    print(content, "");
    Bitmap bitmap = Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888);
    // a first draw starts the images' fade-in, which runs on the main looper's clock
    content.draw(new Canvas(bitmap));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    bitmap.eraseColor(0);
    content.draw(new Canvas(bitmap));
    try (FileOutputStream out = new FileOutputStream("target/preview.png")) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("Saved target/preview.png (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    hub.stop();
  }

  private static void print(View view, String indent) {
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
    System.out.println(indent + view.getClass().getSimpleName() + text);
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        print(((ViewGroup) view).getChildAt(i), indent + "  ");
      }
    }
  }
}
