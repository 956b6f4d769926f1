/*
 * Hosts a tap game in which ticket-carrying moles pop out of twelve holes. The activity sets the
 * title and the panel, and turns the final result into a won or lose dialog. The inner panel owns
 * the resources, game state, holes and hammer. A self-rescheduling runnable on a Handler drops
 * moles into random empty holes, touch events score or penalize hits and start the hammer, and
 * update and render advance and draw everything. Strikes are locked while the hammer animates and
 * are re-enabled from update.
 */
package com.pelsanex.blueticket.lataupe;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.Toast;

import com.pelsanex.blueticket.activities.BlueTicketGameActivity;
import com.pelsanex.blueticket.gametools.GameBitmap;
import com.pelsanex.blueticket.gametools.GameListener;
import com.pelsanex.blueticket.gametools.GameSurfaceView;
import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.dialogs.BlueTicketGameLoseDialog;
import com.pelsanex.qelmc.dialogs.BlueTicketGameWonDialog;
import com.pelsanex.qelmc.util.KillableRunnable;
import com.pelsanex.qelmc.util.Preferences;
import com.pelsanex.qelmc.util.Util;

import java.util.ArrayList;
import java.util.List;

public class LaTaupeGameActivity extends BlueTicketGameActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setGameTitle(R.string.blue_ticket_game_la_taupe_title);
        setGamePanel(new LaTaupeGamePanel(this));
    }

    @Override
    protected void onGameFinished(boolean isGameWon, int finalScore, String displayScore, long gameTime) {
        if (isGameWon) {
            // A win records the game time on the current blue ticket before the dialog is shown,
            // and dismissing that dialog finishes the activity.
            Preferences.from(this).getCurrentBlueTicket().setLaTaupeGameTime(this, gameTime);

            BlueTicketGameWonDialog.createAndShowDialog(this,
                    getString(R.string.blue_ticket_la_taupe_game_won_title),
                    getString(R.string.blue_ticket_la_taupe_game_won_description, Util.displayDurationWithUnits(gameTime)),
                    displayScore,
                    LaTaupeGameActivity.this::finish);
        } else {
            // On a loss the dialog offers either a retry, which calls retry, or a dismissal, which
            // finishes the activity.
            BlueTicketGameLoseDialog.createAndShowDialog(this,
                    getString(R.string.blue_ticket_la_taupe_game_lose_title),
                    getString(R.string.blue_ticket_la_taupe_game_lose_description, finalScore, 2),
                    displayScore, new BlueTicketGameLoseDialog.DialogListener() {
                        @Override
                        public void onRetry() {
                            LaTaupeGameActivity.this.retry();
                        }

                        @Override
                        public void onDismiss() {
                            LaTaupeGameActivity.this.finish();
                        }
                    });
        }
    }

    private class LaTaupeGamePanel extends GameSurfaceView implements GameListener {
        private final LaTaupeGameResources gameResources;
        private final LaTaupeGameState gameState;
        private final Handler handler;
        private final Hole[] holes;
        private final Hammer hammer;
        private final Toast toast;
        /**
         * Gates touch input: it is false before the round starts and after each strike until
         * update sees the hammer finished, and it is set false when the game ends.
         */
        private boolean canHit;

        /**
         * Spawning loop: each run adds at most one mole, then posts itself again after the state's
         * next-mole delay. It keeps going until pause or the game's end kills it and removes it
         * from the handler.
         */
        private final KillableRunnable createNewMoleRunnable = new KillableRunnable() {
            @Override
            public void doWork() {
                // Get empty holes
                List<Integer> emptyHole = new ArrayList<>();
                for (int i = 0; i < LaTaupeGameConfig.NUM_OF_HOLES; i++)
                    if (holes[i].isEmpty())
                        emptyHole.add(i);

                // When every hole is occupied no mole is created, but the loop still reschedules
                // itself below.
                if (!emptyHole.isEmpty()) {
                    // Create new mole
                    Mole newMole = gameState.getNextMole(gameResources);
                    newMole.setDuration(gameState.getAnimationDurationInMs(), gameState.getDisplayDurationInMs());

                    // The bounds passed are the first and last index of the empty-hole list, so
                    // the chosen entry maps back to a real hole number.
                    int selectedHole = Util.randInt(0, emptyHole.size() - 1);
                    holes[emptyHole.get(selectedHole)].displayMole(newMole);
                }

                handler.postDelayed(this, gameState.getNextMoleDurationInMs());
            }
        };

        private LaTaupeGamePanel(Context context) {
            super(context);

            this.gameResources = new LaTaupeGameResources(context);
            this.gameState = new LaTaupeGameState(context, this);
            // A Handler built without a looper argument binds to the looper of the thread
            // constructing the panel, so spawns run on that thread.
            this.handler = new Handler();
            this.holes = new Hole[LaTaupeGameConfig.NUM_OF_HOLES];
            for (int i = 0; i < LaTaupeGameConfig.NUM_OF_HOLES; i++)
                this.holes[i] = new Hole();
            this.hammer = new Hammer(gameResources);
            // One toast is built once, reused for every penalized hit, and cancelled in cleanUp.
            this.toast = Toast.makeText(getContext(), LaTaupeGameActivity.this.getString(R.string.blue_ticket_hit_failed), Toast.LENGTH_SHORT);
            this.toast.getView().setBackgroundResource(R.drawable.background_missed);

            init();
        }

        private void init() {
            canHit = false;
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // Holding the surface holder's lock keeps drawing that uses the same lock from running
            // while sizes and bitmaps change.
            synchronized (surfaceHolder) {
                super.surfaceChanged(holder, format, width, height);

                // Bitmaps must be resized before the holes are placed, because each hole reads its
                // hit width from its resized bitmap.
                gameResources.resize(gameWidth, gameHeight, scaleWidth, scaleHeight, imageScale);

                // The twelve holes form three columns at design x 21, 141 and 258, and four rows
                // with bottoms at 215, 315, 415 and 515. The three hole bitmaps only vary the
                // look.
                holes[0].setBitmapAndPosition(gameResources.hole1Bitmap.getBitmap(), 21, 215, scaleWidth, scaleHeight);
                holes[1].setBitmapAndPosition(gameResources.hole2Bitmap.getBitmap(), 141, 215, scaleWidth, scaleHeight);
                holes[2].setBitmapAndPosition(gameResources.hole1Bitmap.getBitmap(), 258, 215, scaleWidth, scaleHeight);
                holes[3].setBitmapAndPosition(gameResources.hole1Bitmap.getBitmap(), 21, 315, scaleWidth, scaleHeight);
                holes[4].setBitmapAndPosition(gameResources.hole1Bitmap.getBitmap(), 141, 315, scaleWidth, scaleHeight);
                holes[5].setBitmapAndPosition(gameResources.hole1Bitmap.getBitmap(), 258, 315, scaleWidth, scaleHeight);
                holes[6].setBitmapAndPosition(gameResources.hole3Bitmap.getBitmap(), 21, 415, scaleWidth, scaleHeight);
                holes[7].setBitmapAndPosition(gameResources.hole1Bitmap.getBitmap(), 141, 415, scaleWidth, scaleHeight);
                holes[8].setBitmapAndPosition(gameResources.hole1Bitmap.getBitmap(), 258, 415, scaleWidth, scaleHeight);
                holes[9].setBitmapAndPosition(gameResources.hole2Bitmap.getBitmap(), 21, 515, scaleWidth, scaleHeight);
                holes[10].setBitmapAndPosition(gameResources.hole1Bitmap.getBitmap(), 141, 515, scaleWidth, scaleHeight);
                holes[11].setBitmapAndPosition(gameResources.hole3Bitmap.getBitmap(), 258, 515, scaleWidth, scaleHeight);
            }
        }

        @Override
        public void onRoundStarted(int roundNumber) {
            createNewMoleRunnable.resume();
            // The first mole arrives one next-mole delay after the round starts, and strikes are
            // allowed from then on.
            handler.postDelayed(createNewMoleRunnable, gameState.getNextMoleDurationInMs());
            canHit = true;
        }

        @Override
        public void resume() {
            gameState.resumeGame();

            // Spawning restarts only mid-game: during the countdown onRoundStarted starts it, and
            // after the end it must stay stopped.
            if (gameState.isStarted && !gameState.isFinished()) {
                createNewMoleRunnable.resume();
                handler.postDelayed(createNewMoleRunnable, gameState.getNextMoleDurationInMs());
            }
        }

        @Override
        public void pause() {
            gameState.pauseGame();

            // Killing the runnable and removing its pending post together stop spawning while
            // paused; resume posts it again.
            createNewMoleRunnable.kill();
            handler.removeCallbacks(createNewMoleRunnable);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Returning true even while strikes are locked keeps the view receiving the gesture,
            // so later events still arrive here.
            if (!canHit) return true;

            int x = (int) event.getX();
            int y = (int) event.getY();

            // Only a finger lift counts as a strike, and only the first hole whose hit rectangle
            // contains the point is used.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                for (Hole hole : holes) {
                    if (hole.isHit(x, y)) {
                        // Hitting an expensive ticket scores, and hitting the second ticket kind
                        // counts as a miss and shows the toast. Any other mole, or a hole with no
                        // mole under the finger, changes no score but still swings the hammer.
                        if (hole.isMoleHit(x, y)) {
                            if (hole.mole.isExpensiveTicket()) {
                                gameState.onHitSuccess();
                            } else if (hole.mole.isLeclercTicket()) {
                                gameState.onHitMiss();
                                toast.show();
                            }
                        }

                        // update and render lock the same hammer object while reading it, so
                        // display is done under that lock.
                        synchronized (hammer) {
                            hammer.display(hole.hitRect);
                        }
                        // Blocks further strikes until update sees that the hammer animation has
                        // ended.
                        canHit = false;

                        return true;
                    }
                }
            }

            return true;
        }

        @Override
        public void update(long deltaTime) {
            for (Hole hole : holes)
                hole.update(deltaTime);

            synchronized (hammer) {
                hammer.update(deltaTime);
                // Recomputed every frame: strikes are allowed only when no hammer animation is
                // playing and the state reports the game running.
                canHit = !hammer.isDisplaying() && gameState.isRunning;
            }
        }

        @Override
        public void render(Canvas canvas) {
            // The drawing order sets the layering: background, holes with their moles, time and
            // score, then on top either the hammer or, before the start, the countdown.
            drawBackground(canvas);
            drawHoles(canvas);
            drawCurrentTimeAndScore(canvas);

            if (gameState.isStarted) {
                synchronized (hammer) {
                    hammer.draw(canvas);
                }
            } else
                drawCountDown(canvas);
        }

        @Override
        public void onRoundFinished() {
        }

        @Override
        public void onGameFinished(boolean isGameWon) {
            // Spawning stops and touches are locked before the result is handed to the activity's
            // dialog logic.
            createNewMoleRunnable.kill();
            handler.removeCallbacks(createNewMoleRunnable);
            canHit = false;

            // Passes the raw score, the text from getDisplayScore(true) and the game time from the
            // state to the activity.
            LaTaupeGameActivity.this.onGameFinished(isGameWon, gameState.currentScore, gameState.getDisplayScore(true), gameState.getGameTime());
        }

        @Override
        public void reset() {
            // Clears the strike gate, then resets the state and starts a new round.
            init();

            gameState.reset();
            gameState.startRound();
        }

        @Override
        public void cleanUp() {
            // super runs first, then the game state and bitmaps are released, and the toast is
            // cancelled so it does not outlive the panel.
            super.cleanUp();

            gameState.cleanUp();
            gameResources.cleanUp();

            if (toast != null)
                toast.cancel();
        }

        private void drawBackground(Canvas canvas) {
            // Layers from back to front: a solid blue fill, the sky at the top-left, the ground
            // aligned to the bottom edge, the sun and cloud at scaled design positions, and the
            // fence along the bottom.
            canvas.drawColor(gameResources.blueColor);

            // Draw background
            canvas.drawBitmap(gameResources.skyBitmap.getBitmap(), 0, 0, GameBitmap.DRAWABLE_PAINT);
            canvas.drawBitmap(gameResources.backgroundBitmap.getBitmap(),
                    0, gameHeight - gameResources.backgroundBitmap.getHeight(),
                    GameBitmap.DRAWABLE_PAINT);
            gameResources.sunBitmap.draw(canvas, 120 * scaleWidth, 24 * scaleHeight);
            gameResources.cloudBitmap.draw(canvas, 213 * scaleWidth, 60 * scaleHeight);
            gameResources.fenceBitmap.draw(canvas, 0, gameHeight - gameResources.fenceBitmap.getHeight());
        }

        private void drawHoles(Canvas canvas) {
            for (Hole hole : holes)
                hole.draw(canvas);
        }

        private void drawCountDown(Canvas canvas) {
            // Draw count down background
            gameResources.countDownBackgroundBitmap.draw(canvas,
                    (gameWidth - gameResources.countDownBackgroundBitmap.getWidth()) * .5f,
                    (gameHeight - gameResources.countDownBackgroundBitmap.getHeight()) * .5f);

            // Draw count down
            final float halfHeight = gameHeight * .5f;
            // The paint's CENTER alignment centers the text horizontally. Shifting the baseline by
            // minus half of ascent plus descent centers the glyphs on halfHeight; for example,
            // ascent -60 and descent 15 put the baseline 22.5 px below the middle.
            canvas.drawText(gameState.getCurrentCountDownDisplay(), gameWidth * .5f,
                    halfHeight - ((gameResources.blueTextBigPaint.descent() + gameResources.blueTextBigPaint.ascent()) * .5f),
                    gameResources.blueTextBigPaint);
        }

        private void drawCurrentTimeAndScore(Canvas canvas) {
            // Draw time background
            RectF timeRect = new RectF(20 * scaleWidth, 43 * scaleHeight, 92 * scaleWidth, 79 * scaleHeight);
            final float radius = 168 * scaleWidth;
            // Both pills span design y 43 to 79. The time pill covers x 20 to 92, and the score
            // pill reuses the same RectF moved to x 275 to 347.
            canvas.drawRoundRect(timeRect, radius, radius, gameResources.ovalPaint);

            // Draw score background
            timeRect.left = 275 * scaleWidth;
            timeRect.right = 347 * scaleWidth;
            canvas.drawRoundRect(timeRect, radius, radius, gameResources.ovalPaint);

            // Draw time and score informations
            canvas.drawText(gameResources.gameTimeTitle, 32 * scaleWidth, 38 * scaleHeight, gameResources.blueTextPaint);
            canvas.drawText(gameResources.gameScore, 270 * scaleWidth, 38 * scaleHeight, gameResources.blueTextPaint);
            // The on-screen clock shows the state's remaining time, not the game time passed to
            // the dialogs.
            canvas.drawText(Util.displayDuration(gameState.gameTimeLeft), 31 * scaleWidth, 67 * scaleHeight, gameResources.whiteTextPaint);
            canvas.drawText(gameState.getDisplayScore(false), 290 * scaleWidth, 67 * scaleHeight, gameResources.whiteTextPaint);
        }
    }
}
