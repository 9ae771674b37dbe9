package taltatec.futbolista;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    ActivityController<MainActivity> controller;
    MainActivity game;

    @Before
    public void start() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        game = controller.get();
    }

    @Test
    public void startShowsTheTutorialOverTheWholeScreen() throws Exception {
        assertNotNull(game.goal);
        assertNotNull(game.collision);
        Bitmap frame = ShadowScreenSurfaceView.nextFrame();
        assertEquals(1080, frame.getWidth());
        assertEquals(1920, frame.getHeight());
        assertEquals(frame.getPixel(0, 0), frame.getPixel(1079, 1919));
        assertEquals(game.tutorial.getPixel(0, 0), frame.getPixel(540, 960));
        controller.pause();
    }
}
