/*
 * Runs a one-screen flick game: a drag that starts in the lower part of the screen launches a ball
 * toward a goal past the top edge, while a horizontal enemy line slides back and forth and blocks
 * it. The inner SurfaceView runs a render thread that redraws the pitch each frame and calls
 * calculateMovement while a ball is in flight. The activity's fields are state shared between the
 * UI thread, which writes them in onTouch, and the render thread. A goal shrinks the enemy line; a
 * hit widens it, and once it spans 90% of the width the score resets. An interstitial ad is loaded
 * on creation and shown by a polling thread once it is ready.
 */
package taltatec.futbolista;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Random;

public class MainActivity extends Activity implements View.OnTouchListener {
    /**
     * Bitmaps are scaled with this starting value (140x140 px); onCreate then reassigns it to 4%
     * of screen height, and that value is what the movement and collision math uses.
     */
    int radiusBall = 70;
    /**
     * Selects which of f1..f5 is drawn; setBallColor keeps it in 1..5.
     */
    int ballColor = 1;
    /**
     * Vertical step added to ballY each frame; negative values move the ball up the screen.
     */
    float ballSteigung = 10;
    float ballX = 0;
    float ballY = 0;
    /**
     * Horizontal step added to ballX each frame; its sign comes from the drag direction and flips
     * at the side walls.
     */
    float speedX = 10;
    int screenWidth;
    int screenHeight;
    float enemySpeed = 10;
    /**
     * Factor by which enemyIncrease widens the enemy line on each hit, keeping its midpoint.
     */
    double increasFactorEnemy = 1.4;
    Paint p;
    /**
     * ballAlive is false between a valid touch-down and its release, ballDrawing is true while a
     * ball is in flight, tutorialShew switches from the tutorial image to the pitch after the
     * first touch, and allowNewBall gates all touch handling.
     */
    Boolean ballAlive = true, ballDrawing = false, drawDirection = false,
            tutorialShew = false, allowNewBall = true;
    Bitmap tutorial;
    Bitmap f5, f4, f3, f2, f1;
    MediaPlayer goal, collision;
    InterstitialAd mInterstitialAd;
    Random r = new Random();
    // indicates if ad shown
    static volatile Boolean shown = false;
    surfaceView surfaceView;
    // touch
    float touchX1, touchY1, touchX2, touchY2, touchMoveX, touchMoveY;
    // enemy
    float enemyX1, enemyX2, enemyY;
    float enemyLineSize;
    // goal
    float goalX, goalY, goalHeight, goalWidth;
    // general
    int score = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        surfaceView = new surfaceView(this);
        RelativeLayout rl = new RelativeLayout(this);
        rl.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT));
        setContentView(rl);
        // get screen size;
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
        // set goal and enemies
        goalHeight = (float) (0.05 * screenHeight);
        goalWidth = (float) (screenWidth * 0.75);
        goalY = (float) (0 - (screenWidth * 0.4));
        goalX = (float) (screenWidth / 2 - (screenWidth * 0.55) / 2);
        enemyLineSize = (float) (screenWidth * 0.14);
        enemyX1 = (float) (screenWidth / 2 - (screenWidth * 0.55) / 2);
        enemyX2 = (float) ((screenWidth / 2 - (screenWidth * 0.55) / 2) + enemyLineSize);
        enemySpeed = (float) (screenWidth * 0.025);
        speedX = (float) (screenHeight * 0.01);
        enemyY = (float) (0 + (screenWidth * 0.2));
        // load sounds
        goal = MediaPlayer.create(MainActivity.this, R.raw.goal);
        collision = MediaPlayer.create(MainActivity.this, R.raw.collision);
        // load and set size of bitmaps
        tutorial = BitmapFactory.decodeResource(getResources(),
                R.drawable.tutorial);
        tutorial = Bitmap.createScaledBitmap(tutorial, screenWidth,
                screenHeight, false);
        f5 = BitmapFactory.decodeResource(getResources(), R.drawable.f5);
        f5 = Bitmap.createScaledBitmap(f5, radiusBall * 2, radiusBall * 2,
                false);
        f4 = BitmapFactory.decodeResource(getResources(), R.drawable.f4);
        f4 = Bitmap.createScaledBitmap(f4, radiusBall * 2, radiusBall * 2,
                false);
        f3 = BitmapFactory.decodeResource(getResources(), R.drawable.f3);
        f3 = Bitmap.createScaledBitmap(f3, radiusBall * 2, radiusBall * 2,
                false);
        f2 = BitmapFactory.decodeResource(getResources(), R.drawable.f2);
        f2 = Bitmap.createScaledBitmap(f2, radiusBall * 2, radiusBall * 2,
                false);
        f1 = BitmapFactory.decodeResource(getResources(), R.drawable.f1);
        f1 = Bitmap.createScaledBitmap(f1, radiusBall * 2, radiusBall * 2,
                false);
        // The ball images keep the 140 px size; from here on collisions use this value, e.g. 76
        // for a height of 1920.
        radiusBall = (int) (0.04 * screenHeight);
        // touch allocation
        surfaceView.setOnTouchListener(this);
        // setting interstitial
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        // Each time an ad is closed, another one is loaded.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
        //show Ad
        shown = false;
        showAd();
        // set layouts
        rl.addView(surfaceView);
    }
    public void showAd() {
        System.out.println("showing ad");
        // This polls every 350 ms until an interstitial has loaded and been shown, or the activity
        // is destroyed. show must run on the UI thread, hence runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each pass posts a check to the UI thread, because isLoaded and show are called
                // there.
                while(shown == false && !isDestroyed()){
                    try {
                        Thread.sleep(350);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    MainActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            if (mInterstitialAd.isLoaded()) {
                                mInterstitialAd.show();
                                shown = true;
                            }
                        }

                    });
                }

            }
        }).start();
    }

    //request new interstitial
    private void requestNewInterstitial() {
        // The request registers this device's ANDROID_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(
                        Settings.Secure.getString(getContentResolver(),
                                Settings.Secure.ANDROID_ID)).build();
        mInterstitialAd.loadAd(adRequest);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false without calling super, so the activity's own key handling is skipped and
        // the event is reported as unhandled.
        return false;
    }
    protected void onResume() {
        super.onResume();
        // A new render thread is started on every resume; onPause ends it.
        surfaceView.onResumesurfaceView();
    }
    protected void onPause() {
        super.onPause();
        // Blocks the UI thread until the render loop finishes its current frame and exits.
        surfaceView.onPausesurfaceView();
    }
    protected void onDestroy() {
        super.onDestroy();
        goal.release();
        collision.release();
    }
    public void goalSound() {
        goal.setLooping(false);
        goal.start();
    }
    public void collsionSound() {
        collision.setLooping(false);
        collision.start();
    }
    /**
     * Matches speedX's sign to the drag direction, then sets the vertical step to the drag slope
     * times 3% of screen height; for example, a drag from (500,1500) to (600,1000) on a 1920-high
     * screen gives -500/100 * 57.6 = -288. Math.max(1, ...) avoids division by zero on a vertical
     * drag.
     */
    public void setBallValues() {
        if (touchX2 >= touchX1 && speedX <= 0) {
            speedX = speedX * -1;
        }
        if (touchX2 < touchX1 && speedX > 0) {
            speedX = speedX * -1;
        }
        ballSteigung = ((touchY2 - touchY1) / Math.max(1, Math.abs(touchX2 - touchX1)))
                * (float) (screenHeight * 0.03);
        // A downward or flat drag would give a step of -1 or more, so it is replaced by -10 and
        // the ball always starts upward.
        if (ballSteigung >= -1) {
            ballSteigung = -10;
        }
    }
    public void destroyBall() {
            // Only stops drawing and movement; ballX and ballY are overwritten by the next launch.
            ballDrawing = false;
    }
    public void checkGameFailed() {
        // The game is lost once the line covers 90% of the width; the score and the line's start
        // width and position are restored, and a new shot is allowed.
        if (enemyX2 - enemyX1 >= screenWidth*0.9) {
            score = 0;
            enemyX1 = (float) (screenWidth / 2 - (screenWidth * 0.55) / 2);
            enemyX2 = (float) ((screenWidth / 2 - (screenWidth * 0.55) / 2) + enemyLineSize);
            drawDirection = true;
            allowNewBall = true;
        }
    }
    /**
     * Grows the length by increasFactorEnemy around the same midpoint; a 151.2 px line becomes
     * 211.68 px, with each end moving 30.24 px outward.
     */
    public void enemyIncrease() {
        float difference = 0;
        float newLineSize = 0;
        newLineSize = (float) ((enemyX2 - enemyX1) * increasFactorEnemy);
        difference = ((newLineSize - (enemyX2 - enemyX1)) / 2);
        enemyX1 = enemyX1 - difference;
        enemyX2 = enemyX2 + difference;
        checkGameFailed();
    }
    public void decreaseEnemy() {
        // Scales the coordinates themselves, so each end moves inward by 1% of its own x value.
        enemyX1 = (float) (enemyX1 * 1.01);
        enemyX2 = (float) (enemyX2 * 0.99);
        // The right-hand side reduces to enemyLineSize. Once the line is no longer than its start
        // width, it snaps back to its start position; for example, 243..394.2 shrinks to
        // 245.43..390.26 (144.8 px) and is reset at once.
        if (enemyX2 - enemyX1 <= (float) (screenWidth / 2 - (screenWidth * 0.55) / 2) + enemyLineSize
                - (float) (screenWidth / 2 - (screenWidth * 0.55) / 2)){
            enemyX1 = (float) (screenWidth / 2 - (screenWidth * 0.55) / 2);
            enemyX2 = (float) ((screenWidth / 2 - (screenWidth * 0.55) / 2) + enemyLineSize);
        }
    }
    /**
     * Called once per frame by the render loop, only while a ball is in flight. The checks do not
     * return early, so after a goal or a hit the rest of the frame still runs, and the enemy line
     * moves only while a ball is being drawn.
     */
    public void calculateMovement() {
        if (ballDrawing == true) {
            // check if ball hits goal
            if (ballY + radiusBall <= 0 - radiusBall) {
                destroyBall();
                System.out.println("destroyed ball");
                goalSound();
                score++;
                decreaseEnemy();
                drawDirection = true;
                allowNewBall = true;
            }
            // collision left right
            if (ballX + speedX <= 0 - radiusBall / 2 && speedX < 0
                    || ballX + speedX >= screenWidth - radiusBall * 2 && speedX > 0) {
                collsionSound();
                speedX = speedX * -1;
            }
            // collision bottom
            if (ballY + ballSteigung >= screenHeight - radiusBall * 2) {
                ballSteigung = ballSteigung * -1;
            }
            // collision left right
            if (ballX + speedX <= 0 - radiusBall / 2 && speedX < 0
                    || ballX + speedX >= screenWidth - radiusBall * 2 && speedX > 0) {
                collsionSound();
                speedX = speedX * -1;
            }
            // check if ball hits enemie
            if (ballX <= enemyX1 + (enemyX2 - enemyX1) && ballX+radiusBall >= enemyX1
                    && ballY + ballSteigung <= enemyY + 8 && ballY+radiusBall >= enemyY) {
                destroyBall();
                drawDirection = true;
                allowNewBall = true;
                enemyIncrease();
            }
            // calculate new ball position
            ballX = ballX + speedX;
            ballY = ballY + ballSteigung;
        }
        // calculate new enemy position
        enemyX1 = enemyX1 + enemySpeed;
        enemyX2 = enemyX2 + enemySpeed;
        // Reverses before the next step would carry either end past a screen edge.
        if (enemyX2 + enemySpeed >= screenWidth || enemyX1 + enemySpeed <= 0) {
            enemySpeed = enemySpeed * -1;
        }
    }

    public void setBallColor() {
        // nextInt(5) yields 0..4, so the result is 1..5, one value per ball bitmap.
        ballColor = r.nextInt(5) + 1;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // direction draw and create a ball if one is not already shewn in the
        // surface
        if (allowNewBall == true) {
            // set touch coordinates 1
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                tutorialShew = true;
                // Only touches in the lower 55% of the screen arm a shot; all other downs are
                // still consumed but leave ballAlive true, so their release launches nothing.
                if (event.getY() >= screenHeight * 0.45) {
                    ballAlive = false;
                    touchX1 = event.getX();
                    touchY1 = event.getY();
                }
                return true;

            }
            // set touch coordinates 2
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // The release launches only an armed shot; the ball starts at the touch-down point
                // and flies along the drag.
                if (ballAlive == false) {
                    // set ball color
                    setBallColor();
                    drawDirection = false;
                    touchX2 = event.getX();
                    touchY2 = event.getY();
                    ballAlive = true;
                    ballDrawing = true;
                    ballX = touchX1;
                    ballY = touchY1;
                    setBallValues();
                    allowNewBall = false;
                }
                return true;
            }
            // draw line depending on coordinates
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // Stores the endpoint of the aim line, which is drawn only while drawDirection is
                // true.
                touchMoveX = event.getX();
                touchMoveY = event.getY();
                return true;
            }
        }
        return false;
    }

    /**
     * Render loop that owns the drawing surface and drives the game each frame through
     * calculateMovement.
     */
    class surfaceView extends SurfaceView implements Runnable {

        /**
         * Replaced on every resume; onPausesurfaceView joins the current instance.
         */
        Thread thread = null;
        SurfaceHolder surfaceHolder = getHolder();
        /**
         * Volatile so the loop sees the pause request written by the UI thread.
         */
        volatile boolean running = false;
        private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public surfaceView(Context context) {
            super(context);

        }

        public void onResumesurfaceView() {
            running = true;
            thread = new Thread(this);
            thread.start();
        }

        public void onPausesurfaceView() {
            boolean retry = true;
            running = false;
            // Retries the join after an interruption until the render thread has really exited.
            while (retry) {
                try {
                    thread.join();
                    retry = false;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        public void run() {
            // Runs with no frame delay, so all per-frame speeds depend on how fast frames are
            // posted.
            while (running) {
                // Skips frames while the surface is not yet created or has been destroyed.
                if (surfaceHolder.getSurface().isValid()) {
                    // creating canvas
                    Canvas canvas = surfaceHolder.lockCanvas();
                    // creating paint
                    p = new Paint();
                    // interface
                    if (tutorialShew == true) {
                        // Clears, then fills the pitch colour, so nothing from the previous frame
                        // remains.
                        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                        canvas.drawColor(Color.rgb(36, 175, 70));
                        //drawing line
                        p.setStyle(Paint.Style.STROKE);
                        p.setStrokeWidth(8);
                        p.setColor(Color.WHITE);
                        // draw circle
                        canvas.drawCircle(screenWidth / 2,
                                (float) (screenHeight / 2 + screenWidth*0.05),
                                (float) (screenWidth * 0.1), p);
                        // draw middle line
                        canvas.drawLine(0,
                                (float) (screenHeight / 2 + screenWidth*0.05),
                                screenWidth,
                                (float) (screenHeight / 2 + screenWidth*0.05), p);
                        // draw goal
                        canvas.drawRect(goalX, goalY, goalWidth, goalHeight, p);
                        // draw middle point
                        p.setStyle(Paint.Style.FILL);
                        canvas.drawCircle(screenWidth / 2,
                                (float) (screenHeight / 2 + screenWidth*0.05),
                                (float) (screenWidth * 0.02), p);
                        // text scores
                        p.setTextSize(80);
                        canvas.drawText("Score " + score,
                                (float) (screenWidth * 0.4),
                                (float) (screenHeight * 0.8), p);
                        // The aim line runs from the touch-down point to the latest move point and
                        // is hidden once a ball is launched.
                        if (drawDirection == true) {
                            canvas.drawLine(touchX1, touchY1, touchMoveX,
                                    touchMoveY, p);
                        }
                        // draw bitmap depending if its alive or not
                        if (ballAlive == true) {
                            // Physics advances only here, so nothing moves while no ball is in
                            // flight.
                            if(ballDrawing == true){
                                calculateMovement();
                                if (ballColor == 1)
                                    canvas.drawBitmap(f1, ballX, ballY, p);
                                if (ballColor == 2)
                                    canvas.drawBitmap(f2, ballX, ballY, p);
                                if (ballColor == 3)
                                    canvas.drawBitmap(f3, ballX, ballY, p);
                                if (ballColor == 4)
                                    canvas.drawBitmap(f4, ballX, ballY, p);
                                if (ballColor == 5)
                                    canvas.drawBitmap(f5, ballX, ballY, p);
                            }
                        }
                        // enemy line
                        canvas.drawLine(enemyX1, enemyY, enemyX2, enemyY, p);
                    } else
                        canvas.drawBitmap(tutorial, 0, 0, p);
                    // Posts the frame and releases the canvas lock taken at the start of the
                    // frame.
                    surfaceHolder.unlockCanvasAndPost(canvas);
                }
            }
        }
    }
}
