/*
 * Tests of the game that launch it through GameLauncher before each test and tear it down after,
 * then drive it with swipes or direct method calls and check its fields, its sounds and the pixels
 * of frames caught by ShadowScreenSurfaceView. Tests that call game methods directly pause the
 * controller first, which the pause test expects to end the game thread, so no drawing thread
 * changes the fields they set.
 */
package taltatec.futbolista;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static taltatec.futbolista.GameLauncher.newFrame;
import static taltatec.futbolista.GameLauncher.playBall;
import static taltatec.futbolista.GameLauncher.swipe;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import com.google.android.gms.ads.InterstitialAd;
import java.util.Random;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedMessageQueue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    ActivityController<MainActivity> controller;
    MainActivity game;

    @Before
    public void start() {
        controller = GameLauncher.launch();
        game = controller.get();
    }

    /**
     * Pauses only while the thread runs and destroys only if still alive, since some tests pause
     * or destroy the activity themselves.
     */
    @After
    public void end() {
        if (game.surfaceView.running) {
            controller.pause();
        }
        if (!game.isDestroyed()) {
            controller.stop().destroy();
        }
    }

    @Test
    public void startSizesToTheScreenLoadsTheSoundsAndShowsTheTutorial() throws Exception {
        assertEquals(27, game.enemySpeed, 0.01);
        assertNotNull(game.goal);
        assertNotNull(game.collision);
        Bitmap frame = newFrame();
        assertEquals(game.tutorial.getPixel(0, 0), frame.getPixel(0, 0));
        // The bottom-right pixel of a 1080 by 1920 frame; matching the tutorial's first pixel at
        // both corners shows the tutorial covers the screen.
        assertEquals(game.tutorial.getPixel(0, 0), frame.getPixel(1079, 1919));
    }

    @Test
    public void adIsShownOnceLoadedAndTheNextOneRequestedWhenItCloses() throws Exception {
        // Polls for up to five seconds, idling the main looper so posted work runs. The stub ad
        // loads at once and show() clears it and calls onAdClosed, so isLoaded being true
        // afterwards means a new load was requested.
        for (int i = 0; i < 50 && !MainActivity.shown; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(MainActivity.shown);
        assertTrue(game.mInterstitialAd.isLoaded());
    }

    @Test
    public void adPollingEndsWhenTheActivityIsDestroyedBeforeAnAdLoads() throws Exception {
        // A fresh stub ad stays unloaded until loadAd is called, so any polling for it would keep
        // posting messages.
        game.mInterstitialAd = new InterstitialAd(game);
        controller.pause().stop().destroy();
        ShadowPausedMessageQueue queue = (ShadowPausedMessageQueue) shadowOf(Looper.getMainLooper().getQueue());
        Thread.sleep(400);
        // The main looper is not idled, so anything posted stays queued; an equal size 800 ms
        // later means nothing new was posted.
        int posted = queue.internalGetSize();
        Thread.sleep(800);
        assertEquals(posted, queue.internalGetSize());
    }

    @Test
    public void firstTouchReplacesTheTutorialWithThePitch() throws Exception {
        // Equal start and end points make this a tap.
        swipe(game, 540, 300, 540, 300);
        Bitmap frame = newFrame();
        assertEquals(Color.rgb(36, 175, 70), frame.getPixel(100, 1500));
        assertEquals(Color.WHITE, frame.getPixel(100, 1014));
    }

    @Test
    public void swipeInTheLowerAreaFiresOneBallInItsDirection() {
        swipe(game, 540, 1500, 400, 1000);
        assertTrue(game.ballDrawing);
        assertTrue(game.speedX < 0 && game.ballSteigung < 0);
        // A second swipe during the flight must leave the first swipe's touch points in place, so
        // no second ball starts.
        swipe(game, 100, 1800, 900, 1200);
        assertEquals(540, game.touchX1, 0);
        assertEquals(400, game.touchX2, 0);
    }

    @Test
    public void touchAboveTheLineFiresNothingFromTheStart() {
        // The points are 0.2 and 0.1 of the 1920-pixel height, above where a shot may start.
        swipe(game, 540, 384, 648, 192);
        assertFalse(game.ballDrawing);
        assertTrue(game.allowNewBall);
    }

    @Test
    public void everyShotGetsOneOfTheFiveBallBitmaps() {
        // A Random whose nextInt always returns 0, the lowest draw, which must still give a colour
        // from 1 to 5.
        game.r = new Random() {
            @Override
            public int nextInt(int bound) {
                return 0;
            }
        };
        swipe(game, 540, 1500, 540, 1000);
        assertTrue(game.ballColor >= 1 && game.ballColor <= 5);
    }

    @Test
    public void afterABallEndsTheAimingLineFollowsTheDrag() throws Exception {
        swipe(game, 540, 1500, 560, 1000);
        playBall(game);
        long t = SystemClock.uptimeMillis();
        // DOWN and MOVE without UP keep the drag open while the frame is taken; x 100 from y 1300
        // to 1800 passes the pixel checked.
        game.surfaceView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 1300, 0));
        game.surfaceView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 1800, 0));
        assertEquals(Color.WHITE, newFrame().getPixel(100, 1500));
    }

    @Test
    public void ballFliesAndBouncesOffTheSideWallWithTheCollisionSound() throws Exception {
        // Up and to the right near the right edge; after three frames speedX has turned negative.
        swipe(game, 880, 1500, 980, 1400);
        for (int i = 0; i < 3; i++) {
            newFrame();
        }
        assertTrue(game.ballY < 1500);
        assertTrue(game.speedX < 0);
        assertTrue(game.collision.isPlaying());
    }

    @Test
    public void ballOutPastTheTopScoresWithTheGoalSound() throws Exception {
        game.enemyY = -10000; // the defender line out of the ball's way
        swipe(game, 540, 1500, 560, 1000);
        playBall(game);
        assertEquals(1, game.score);
        assertTrue(game.goal.isPlaying());
        assertTrue(game.allowNewBall);
    }

    @Test
    public void ballThatHitsTheLineGrowsItUntilTheGameIsLost() throws Exception {
        // A speed of 0 keeps the line still over 200 to 900, across the ball's path from x 540 to
        // 560.
        game.score = 3;
        game.enemySpeed = 0;
        game.enemyX1 = 200;
        game.enemyX2 = 900;
        swipe(game, 540, 1500, 560, 1000);
        playBall(game);
        assertEquals(0, game.score);
        // 243 is the same start position that decreaseEnemy returns to below.
        assertEquals(243, game.enemyX1, 0.01);
        assertEquals(game.enemyLineSize, game.enemyX2 - game.enemyX1, 0.01);
    }

    @Test
    public void pauseJoinsTheGameThreadAndResumeStartsANewOne() throws Exception {
        Thread first = game.surfaceView.thread;
        controller.pause();
        assertFalse(first.isAlive());
        controller.resume();
        assertNotSame(first, game.surfaceView.thread);
        // newFrame fails after five seconds without a frame, so this checks the new thread draws.
        newFrame();
    }

    @Test
    public void setBallValuesFollowsTheSwipeAndAlwaysGoesUp() {
        controller.pause();
        game.touchX1 = 500;
        game.touchY1 = 1500;
        game.touchX2 = 400;
        game.touchY2 = 1000;
        // From (500,1500) to (400,1000) moves 100 left and 500 up.
        game.setBallValues();
        assertTrue(game.speedX < 0);
        assertEquals(-288, game.ballSteigung, 0.01);
        game.touchX2 = 600;
        // Mirroring the swipe to 100 right gives the same slope.
        game.setBallValues();
        assertEquals(-288, game.ballSteigung, 0.01);
        game.touchX2 = 500;
        game.setBallValues();
        assertTrue(game.speedX > 0);
        game.touchY2 = 1500;
        // With no vertical movement the slope is still -10, upward.
        game.setBallValues();
        assertEquals(-10, game.ballSteigung, 0);
    }

    @Test
    public void lineGrowsAtAHitAndShrinksBackToItsStartAtGoals() {
        controller.pause();
        game.score = 2;
        game.enemyIncrease();
        assertEquals(game.enemyLineSize * 1.4, game.enemyX2 - game.enemyX1, 0.01);
        assertEquals(2, game.score);
        game.enemyX1 = 200;
        game.enemyX2 = 400;
        // From 200 to 400 the line shrinks to 202 to 396, width 194.
        game.decreaseEnemy();
        assertEquals(202, game.enemyX1, 0.01);
        assertEquals(396, game.enemyX2, 0.01);
        game.enemyX2 = 300;
        // At a width of 98 the line resets to its start, 243 wide by enemyLineSize.
        game.decreaseEnemy();
        assertEquals(243, game.enemyX1, 0.01);
        assertEquals(game.enemyLineSize, game.enemyX2 - game.enemyX1, 0.01);
    }

    @Test
    public void calculateMovementBouncesOffTheBottomAndTurnsTheLineAtTheEdge() {
        controller.pause();
        game.ballDrawing = true;
        game.ballX = 500;
        game.ballY = 1750;
        game.ballSteigung = 30;
        game.enemyX1 = 800;
        game.enemyX2 = 1040;
        // The line moves by the starting speed of 27, from 800 to 827, and the speed turns
        // negative.
        game.calculateMovement();
        assertTrue(game.ballSteigung < 0);
        assertEquals(827, game.enemyX1, 0.01);
        assertTrue(game.enemySpeed < 0);
    }
}
