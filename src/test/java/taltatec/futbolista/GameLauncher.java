package taltatec.futbolista;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts the game as a device would, with Robolectric as the host, and plays the swipes given as
 * -Dswipes=x1,y1,x2,y2;... in fractions of the screen; screenshots go to -Dshots.
 */
@RunWith(RobolectricTestRunner.class)
public class GameLauncher {
    static ActivityController<MainActivity> launch() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Dispatches DOWN, a few MOVEs and UP, at points in pixels, to the game's surface view. */
    static void swipe(MainActivity game, float x1, float y1, float x2, float y2) {
        long down = SystemClock.uptimeMillis();
        for (int step = 0; step <= 5; step++) {
            int action = step == 0 ? MotionEvent.ACTION_DOWN
                    : step == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float x = x1 + (x2 - x1) * step / 5, y = y1 + (y2 - y1) * step / 5;
            game.surfaceView.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 16, action, x, y, 0));
        }
    }

    /** Lets the game thread draw until the ball has ended, at most 600 frames. */
    static void playBall(MainActivity game) throws InterruptedException {
        for (int frames = 0; game.ballDrawing && frames < 600; frames++) {
            shadowOf(Looper.getMainLooper()).idle();
            ShadowScreenSurfaceView.nextFrame();
        }
    }

    /** Returns a frame that the game thread began after this call. */
    static Bitmap newFrame() throws InterruptedException {
        ShadowScreenSurfaceView.nextFrame();
        return ShadowScreenSurfaceView.nextFrame();
    }

    @Test
    public void play() throws Exception {
        ActivityController<MainActivity> controller = launch();
        MainActivity game = controller.get();
        File shots = new File(System.getProperty("shots", "target/screenshots"));
        shots.mkdirs();
        save(newFrame(), new File(shots, "0-start.png"));
        String[] swipes = System.getProperty("swipes",
                "0.5,0.2,0.5,0.2;0.5,0.8,0.6,0.5;0.8,0.9,0.9,0.6;0.3,0.7,0.2,0.4").split(";");
        for (int i = 1; i <= swipes.length; i++) {
            String[] f = swipes[i - 1].split(",");
            swipe(game, game.screenWidth * Float.parseFloat(f[0]), game.screenHeight * Float.parseFloat(f[1]),
                    game.screenWidth * Float.parseFloat(f[2]), game.screenHeight * Float.parseFloat(f[3]));
            save(newFrame(), new File(shots, i + "-shot.png"));
            playBall(game);
            save(newFrame(), new File(shots, i + "-end.png"));
            System.out.println("swipe " + i + ": Score " + game.score);
        }
        System.out.println("screenshots in " + shots.getAbsolutePath());
        controller.pause().stop().destroy();
    }

    static void save(Bitmap frame, File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
