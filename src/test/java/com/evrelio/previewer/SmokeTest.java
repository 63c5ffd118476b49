package com.evrelio.previewer;

import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
  @Test
  public void resources() {
    assertFalse(RuntimeEnvironment.getApplication().getResources().getBoolean(R.bool.tablet));
    com.facebook.soloader.SoLoader.setInTestMode();
    com.facebook.drawee.backends.pipeline.Fresco.initialize(RuntimeEnvironment.getApplication());
    new com.facebook.drawee.view.SimpleDraweeView(RuntimeEnvironment.getApplication());
  }
}
