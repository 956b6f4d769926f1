/*
 * Runs the caddie ticket-throwing mini-game. The activity installs a surface panel that lays out,
 * updates and draws the scene, and turns the end of the game into a win or lose dialog. The panel
 * owns the resources, game state, caddie and conveyor belt. The state calls the panel back as its
 * GameListener, and the panel forwards the result to the activity's onGameFinished. A press grabs
 * a ticket on the belt and the release throws it at or past the caddie; update later drops the
 * ticket into the caddie when its throw ends.
 */
package com.pelsanex.blueticket.lecaddie;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.pelsanex.blueticket.activities.BlueTicketGameActivity;
import com.pelsanex.blueticket.gametools.GameListener;
import com.pelsanex.blueticket.gametools.GameSurfaceView;
import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.dialogs.BlueTicketGameLoseDialog;
import com.pelsanex.qelmc.dialogs.BlueTicketGameWonDialog;
import com.pelsanex.qelmc.util.Preferences;
import com.pelsanex.qelmc.util.Util;

public class LeCaddieGameActivity extends BlueTicketGameActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setGameTitle(R.string.blue_ticket_game_caddie_title);
        setGamePanel(new LeCaddieGamePanel(this));
    }

    /**
     * A win stores gameTimeMillis on the current blue ticket before the dialog opens, and
     * dismissing that dialog closes the activity. A loss offers dismiss, which closes, or retry.
     * gameResult is not read here; the texts use the fixed target 10 and, for a loss, 3 tries.
     */
    @Override
    protected void onGameFinished(boolean isWon, int gameResult, String gameResultDisplay, long gameTimeMillis) {
        final int winningGameResult = 10;
        final int numberOfTries = 3;

        if (isWon) {
            Preferences.from(this).getCurrentBlueTicket().setCaddieGameTime(this, gameTimeMillis);
            BlueTicketGameWonDialog.createAndShowDialog(this, getString(R.string.blue_ticket_le_caddie_game_won_title),
                    getString(R.string.blue_ticket_le_caddie_game_won_description, winningGameResult, Util.displayDurationWithUnits(gameTimeMillis)),
                    gameResultDisplay, this::finish);
        } else {
            BlueTicketGameLoseDialog.createAndShowDialog(this, getString(R.string.blue_ticket_le_caddie_game_lose_title),
                    getString(R.string.blue_ticket_le_caddie_game_lose_description, winningGameResult, numberOfTries),
                    gameResultDisplay, new BlueTicketGameLoseDialog.DialogListener() {
                        @Override
                        public void onDismiss() {
                            finish();
                        }

                        @Override
                        public void onRetry() {
                            retry();
                        }
                    });
        }
    }

    /**
     * Serves as both the renderer and the GameListener of its own LeCaddieGameState, so round and
     * game-end callbacks arrive here. ticketHit is the belt ticket grabbed by the current press;
     * ticketInTheAir is the one thrown last, and only one is tracked at a time.
     */
    private class LeCaddieGamePanel extends GameSurfaceView implements GameListener {
        private final LeCaddieGameResources gameResources;
        private final LeCaddieGameState gameState;
        private final Caddie caddie;
        private final ConveyorBelt conveyorBelt;
        private Ticket ticketHit, ticketInTheAir;
        // Top background

        private float topAndBottomSpace;
        /**
         * Pixel positions that are all computed in surfaceChanged and stay zero until the first
         * surface change.
         */
        private float xWindow1, yWindow1, xWindow2, yWindow2;
        private float xGround, yGround;
        private float xLeftShelves, yLeftShelves;
        private float xRightShelves, yRightShelves;
        // Score and time
        private RectF ovalWhite, ovalWhite2, ovalOrange, ovalOrange2;
        private float roundedCornerSmallSize, roundedCornerBigSize;
        // Conveyor belt
        private float xConveyorBelt, yConveyorBelt;
        // Touch
        private int x1, y1;
        /**
         * Press point and press time from ACTION_DOWN, read again on ACTION_UP to get the swipe
         * direction and speed.
         */
        private long t1;

        private LeCaddieGamePanel(final Context context) {
            super(context);
            gameResources = new LeCaddieGameResources(context);
            gameState = new LeCaddieGameState(context, this);
            caddie = new Caddie(gameResources);
            conveyorBelt = new ConveyorBelt(gameResources, gameState);
            ticketHit = null;
            ticketInTheAir = null;
        }

        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
            // Holding the holder lock stops another thread that synchronizes on the same holder
            // from seeing half-updated layout fields.
            synchronized (this.surfaceHolder) {
                super.surfaceChanged(surfaceHolder, format, width, height);
                // Scale resources
                gameResources.resize(gameWidth, gameHeight, scaleWidth, scaleHeight, imageScale);

                // Read after resize, because resize recomputes topAndBottomSpace and the bitmap
                // sizes used below.
                topAndBottomSpace = gameResources.topAndBottomSpace;

                // conveyor belt
                conveyorBelt.setPosition(gameHeight - topAndBottomSpace - gameResources.beltConveyorBitmap.getHeight() * 0.5f);
                // The belt position set above is the vertical middle of the belt bitmap, half its
                // height above the bottom band, while yConveyorBelt below is its top edge.
                conveyorBelt.setWidth(gameWidth);

                // Top background
                xWindow1 = 0;
                yWindow1 = topAndBottomSpace;
                // Right-aligned using the width of window1Bitmap.
                xWindow2 = gameWidth - gameResources.window1Bitmap.getWidth();
                yWindow2 = topAndBottomSpace;
                // Ground
                xGround = 0;
                yGround = gameResources.topAndBottomSpace + gameResources.window1Bitmap.getHeight();
                // Shelves
                xLeftShelves = 0;
                yLeftShelves = topAndBottomSpace + scaleHeight * 60;
                xRightShelves = gameWidth - gameResources.shelvesRightBitmap.getWidth();
                yRightShelves = topAndBottomSpace + scaleHeight * 60;

                // Conveyor belt
                xConveyorBelt = 0;
                // Top edge chosen so that the belt's bottom meets the bottom band at gameHeight -
                // topAndBottomSpace.
                yConveyorBelt = gameHeight - topAndBottomSpace - gameResources.beltConveyorBitmap.getHeight();

                // Score and time
                ovalWhite = new RectF(scaleWidth * 13, scaleHeight * 18, scaleWidth * 101, scaleHeight * 88);
                // The score and time boxes are not shifted by topAndBottomSpace, so they stay at
                // the top edge of the screen.
                ovalWhite2 = new RectF(scaleWidth * 250, scaleHeight * 18, scaleWidth * 360, scaleHeight * 88);
                roundedCornerSmallSize = scaleWidth * 12;
                ovalOrange = new RectF(scaleWidth * 20, scaleHeight * 43, scaleWidth * 92, scaleHeight * 79);
                ovalOrange2 = new RectF(scaleWidth * 270, scaleHeight * 43, scaleWidth * 342, scaleHeight * 79);
                // 168 scaled units is far over half the orange boxes' 36-unit height, so they draw
                // with fully rounded ends.
                roundedCornerBigSize = scaleWidth * 168;

                // Caddie
                caddie.setMovingArea(scaleWidth * 20, gameWidth - scaleWidth * 20, (scaleHeight * 150) + topAndBottomSpace);
            }
        }

        @Override
        public void onRoundStarted(int roundNumber) {
            // Always start on new round, do nothing on end of round
            conveyorBelt.start();
        }

        @Override
        public void onRoundFinished() {

        }

        @Override
        public void resume() {
            gameState.resumeGame();
        }

        @Override
        public void pause() {
            gameState.pauseGame();
            super.pause();
        }

        @Override
        public boolean onTouchEvent(final MotionEvent event) {
            final int actionPressed = event.getAction();
            final int x2 = (int) event.getX(), y2 = (int) event.getY();

            // Only press and release are handled, because a throw needs only the two points and
            // the time between them.
            switch (actionPressed) {
                case (MotionEvent.ACTION_DOWN): {
                    x1 = x2;
                    y1 = y2;
                    t1 = System.currentTimeMillis();
                    // Null when the press misses every belt ticket; the release then does nothing.
                    ticketHit = conveyorBelt.ticketHit(x1, y1);
                    break;
                }
                case (MotionEvent.ACTION_UP): {
                    if (ticketHit != null) {
                        // Screen y grows downward, so deltaY is positive only for an upward swipe,
                        // which must be at least 30 scaled pixels. A vertical swipe (x2 == x1) is
                        // dropped because the slope below would divide by zero.
                        final float requiredMinDistance = 30 * scaledDensity;
                        final float deltaY = (y1 - y2);
                        if (deltaY < 0 || Math.abs(deltaY) < requiredMinDistance || x2 - x1 == 0) {
                            // Abort if move is not on the top direction or length is not enough
                            return true;
                        }
                        // The swipe is extended as the line y = a*x + b, and targetX is where that
                        // line crosses the caddie's middle height. Example: press (100, 800),
                        // release (120, 700): a = -100 / 20 = -5, b = 800 + 500 = 1300; with
                        // centerY 300, targetX = (300 - 1300) / -5 = 200.
                        final float a = (y2 - y1) / (float) (x2 - x1);
                        if (a == 0) {
                            return true;
                        }
                        final float b = y1 - a * x1;
                        final float targetX = (caddie.rect.centerY() - b) / a;
                        // The hit window is the caddie widened by 20 scaled units on each side;
                        // the left bound is exclusive and the right one inclusive.
                        final float leftCaddieLine = caddie.rect.left - (scaleWidth * 20);
                        final float rightCaddieLine = caddie.rect.right + (scaleWidth * 20);
                        // Speeds in pixels per second over the press-to-release time, used only
                        // for a throw-out.
                        final float animationDuration = (System.currentTimeMillis() - t1) / 1000.0f;
                        final float xSpeed = (x2 - x1) / animationDuration, ySpeed = (y2 - y1) / animationDuration;
                        if (leftCaddieLine < targetX && targetX <= rightCaddieLine) {
                            ticketHit.throwIn(caddie.rect.centerX(), caddie.rect.centerY());
                            // Only a ticket with isLeclercPrice scores; landing any other ticket
                            // in the caddie counts as a miss, the same as missing the caddie.
                            if (ticketHit.isLeclercPrice) {
                                gameState.onHitSuccess();
                                // Update speed only on Leclerc received
                                updateCaddieSpeed();
                            } else {
                                gameState.onHitMiss();
                            }
                        } else {
                            ticketHit.throwOut(xSpeed, ySpeed, gameWidth, gameHeight);
                            gameState.onHitMiss();
                        }
                        // Replaces any earlier thrown ticket and ends the grab, so the next press
                        // starts fresh.
                        ticketInTheAir = ticketHit;
                        ticketHit = null;
                    }
                    break;
                }
            }
            return true;
        }

        @Override
        public void update(final long deltaTime) {
            if (gameState.isStarted) {
                conveyorBelt.update(deltaTime);
                if (ticketInTheAir != null) {
                    // The caddie is not updated while a throw runs. On the frame where the throw
                    // ends, the ticket is added if it landed inside, and caddie updates resume.
                    if (ticketInTheAir.isThrowFinished()) {
                        if (ticketInTheAir.isInsideCaddie) {
                            caddie.addTicket(ticketInTheAir);
                        }
                        ticketInTheAir = null;
                        caddie.update(deltaTime);
                    }
                } else {
                    caddie.update(deltaTime);
                }
            }
        }

        @Override
        public void render(final Canvas canvas) {
            // Draw order sets the layering: the shelves are drawn over the caddie, and the thrown
            // ticket is drawn last so it appears above the belt tickets. Before the start, only
            // the shelves and the countdown are added on top of the background.
            drawBackground(canvas);
            drawConveyorBelt(canvas);
            drawCurrentTimeAndScore(canvas);
            if (gameState.isStarted) {
                caddie.draw(canvas);
                drawShelves(canvas);
                conveyorBelt.draw(canvas);
                if (ticketInTheAir != null && ticketInTheAir.isThrowing()) {
                    ticketInTheAir.draw(canvas);
                }
            } else {
                drawShelves(canvas);
                drawCountDown(canvas);
            }
        }

        @Override
        public void onGameFinished(boolean isWon) {
            conveyorBelt.stop();
            caddie.setSpeed(0);
            LeCaddieGameActivity.this.onGameFinished(isWon, gameState.currentScore, gameState.getDisplayScore(true), gameState.getGameTime());
        }

        /**
         * gameState.reset also calls startRound. Both ticket references are dropped so no grab or
         * throw carries into the new game.
         */
        @Override
        public void reset() {
            gameState.reset();
            ticketHit = null;
            ticketInTheAir = null;
            caddie.clear();
            conveyorBelt.clear();
        }

        @Override
        public void cleanUp() {
            super.cleanUp();
            gameState.cleanUp();
            gameResources.cleanUp();
        }

        private void drawBackground(final Canvas canvas) {
            canvas.drawColor(gameResources.backgroundColor);
            // Top background
            gameResources.window1Bitmap.draw(canvas, xWindow1, yWindow1);
            gameResources.window2Bitmap.draw(canvas, xWindow2, yWindow2);
            // Fills a white band the height of the ground bitmap across the full width under it,
            // because the ground is loaded as ALPHA_8, which holds only alpha values.
            canvas.drawRect(xGround, yGround, gameWidth, yGround + gameResources.groundBitmap.getBitmap().getHeight(), gameResources.whiteFillPaint);
            gameResources.groundBitmap.draw(canvas, xGround, yGround);
        }

        private void drawShelves(final Canvas canvas) {
            gameResources.shelvesLeftBitmap.draw(canvas, xLeftShelves, yLeftShelves);
            gameResources.shelvesRightBitmap.draw(canvas, xRightShelves, yRightShelves);
        }

        private void drawConveyorBelt(final Canvas canvas) {
            gameResources.beltConveyorBitmap.draw(canvas, xConveyorBelt, yConveyorBelt);
            // Bottom background
            canvas.drawRect(0, gameHeight - topAndBottomSpace, gameWidth, gameHeight, gameResources.bottomPaint);
        }

        private void drawCountDown(final Canvas canvas) {
            gameResources.countDownBackgroundBitmap.draw(canvas, (gameWidth - gameResources.countDownBackgroundBitmap.getWidth()) * 0.5f, (gameHeight - gameResources.countDownBackgroundBitmap.getHeight()) * 0.5f);
            // The CENTER alignment of blueTextBigPaint centers the text horizontally. Subtracting
            // half of (descent + ascent) centers it vertically. Example: ascent -52 and descent 14
            // give -(-38) / 2 = +19, so the baseline sits 19 px below the middle.
            canvas.drawText(gameState.getCurrentCountDownDisplay(), gameWidth * 0.5f, (gameHeight * 0.5f) - ((gameResources.blueTextBigPaint.descent() + gameResources.blueTextBigPaint.ascent()) * 0.5f), gameResources.blueTextBigPaint);
        }

        private void drawCurrentTimeAndScore(final Canvas canvas) {
            canvas.drawRoundRect(ovalWhite, roundedCornerSmallSize, roundedCornerSmallSize, gameResources.whiteFillPaint);
            canvas.drawRoundRect(ovalWhite2, roundedCornerSmallSize, roundedCornerSmallSize, gameResources.whiteFillPaint);
            canvas.drawRoundRect(ovalOrange, roundedCornerBigSize, roundedCornerBigSize, gameResources.orangeFillPaint);
            canvas.drawRoundRect(ovalOrange2, roundedCornerBigSize, roundedCornerBigSize, gameResources.orangeFillPaint);
            // Top blue text
            canvas.drawText(gameResources.gameTimeTitle, scaleWidth * 32, scaleHeight * 38, gameResources.blueTextPaint);
            canvas.drawText(gameResources.gameScore, scaleWidth * 256, scaleHeight * 38, gameResources.blueTextPaint);
            // Bottom white text
            canvas.drawText(Util.displayDuration(gameState.gameTimeLeft), scaleWidth * 31, scaleHeight * 67, gameResources.whiteTextPaint);
            canvas.drawText(gameState.getDisplayScore(false), scaleWidth * 290, scaleHeight * 67, gameResources.whiteTextPaint);
        }

        /**
         * Called only after a scoring throw. The value is 0 while the score is below
         * LaCaddieGameConfig.SCORE_NUMBER_TO_START_MOVING_CADDIE.
         */
        private void updateCaddieSpeed() {
            caddie.setSpeed(gameState.getCaddieAnimationDuration());
        }
    }
}
