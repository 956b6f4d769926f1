/*
 * Runs a map game: the player is shown a product and must tap the map region whose name matches
 * gameState.regionId. The panel alternates between two screens chosen by selectingNewProduct. One
 * is a product-selection screen, where a self-reposting Handler runnable scrolls through products
 * until it lands on the chosen one. The other is the map screen with time, score, product and
 * countdown. Touches highlight region paths; the find button starts or resumes play, and a release
 * on a region scores a hit or a miss. A toast follows each hit; after its delay a success starts
 * the next selection and a miss re-enables input. The game's end is passed back to the activity,
 * which shows a won or lose dialog.
 */
package com.pelsanex.blueticket.regions;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Bundle;
import android.os.Handler;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AlignmentSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Toast;

import com.pelsanex.blueticket.activities.BlueTicketGameActivity;
import com.pelsanex.blueticket.gametools.GameBitmap;
import com.pelsanex.blueticket.gametools.GameListener;
import com.pelsanex.blueticket.gametools.GameSurfaceView;
import com.pelsanex.blueticket.gametools.GameTextWithBackground;
import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.dialogs.BlueTicketGameLoseDialog;
import com.pelsanex.qelmc.dialogs.BlueTicketGameWonDialog;
import com.pelsanex.qelmc.util.KillableRunnable;
import com.pelsanex.qelmc.util.Preferences;
import com.pelsanex.qelmc.util.Util;
import com.sdsmdg.harjot.vectormaster.VectorMasterViewFixed;
import com.sdsmdg.harjot.vectormaster.models.PathModel;

public class RegionsGameActivity extends BlueTicketGameActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setGameTitle(R.string.blue_ticket_game_regions_title);

        setGamePanel(new RegionsGamePanel(this));
    }

    /**
     * A win stores gameTime on the current blue ticket in Preferences and shows a dialog that
     * finishes the activity. A loss offers retry or finish.
     */
    @Override
    protected void onGameFinished(boolean isWon, int score, String displayScore, long gameTime) {
        if (isWon) {
            Preferences.from(this).getCurrentBlueTicket().setRegionsGameTime(this, gameTime);

            BlueTicketGameWonDialog.createAndShowDialog(
                    this,
                    getString(R.string.blue_ticket_regions_game_won_title),
                    getString(R.string.blue_ticket_regions_game_won_description,
                        5,
                        Util.displayDurationWithUnits(gameTime)),
                    displayScore,
                    this::finish);
        }
        else {
            BlueTicketGameLoseDialog.createAndShowDialog(
                    this,
                    getString(R.string.blue_ticket_regions_game_lose_title),
                    getString(R.string.blue_ticket_regions_game_lose_description, score, 2),
                    displayScore,
                    new BlueTicketGameLoseDialog.DialogListener() {
                        @Override
                        public void onRetry() {
                            retry();
                        }

                        @Override
                        public void onDismiss() {
                            finish();
                        }
                    });
        }
    }

    private class RegionsGamePanel extends GameSurfaceView implements GameListener{
        private final Object productSelectionLocker = new Object();
        /**
         * Each run advances the scroll by one product and reposts itself. Once animIndex reaches
         * NUM_OF_PRODUCTS_SCROLLING, it stops reposting, shows the find button and loads the
         * landed product as the round's product. It runs under productSelectionLocker, so render
         * never draws the selection screen while its bitmap and text are being replaced.
         */
        private final KillableRunnable selectNewProductRunnable = new KillableRunnable() {
            @Override
            public void doWork() {
                synchronized (productSelectionLocker) {
                    // The index only ever grows by one, so resetting it at the size is a
                    // wrap-around.
                    if (currentRandomProductIndex >= RegionsGameConfig.PRODUCTS_NAMES.size()) {
                        currentRandomProductIndex = 0;
                    }

                    // Frees the previous round's product image; a new one is created only on the
                    // final step.
                    if (currentProductBitmap != null) {
                        currentProductBitmap.cleanUp();
                        currentProductBitmap = null;
                    }

                    final String productId = RegionsGameConfig.getProductIdByIndex(currentRandomProductIndex);
                    final String productBitmapName = "game_product_" + productId;

                    if (currentRandomProductBitmap != null) {
                        currentRandomProductBitmap.cleanUp();
                    }
                    currentRandomProductBitmap = new GameBitmap(getContext(), productBitmapName, Bitmap.Config.ARGB_8888);
                    currentRandomProductBitmap.resize(0.2f);

                    final String productName = RegionsGameConfig.PRODUCTS_NAMES.get(productId);

                    randomProductNameText = new GameTextWithBackground(
                            productName,
                            364 * scaleHeight,
                            gameWidth,
                            roundedCornerBigSize,
                            gameResources.whiteTextPaint,
                            gameResources.redFillPaint);
                    randomProductNameText.setPadding(17 * scaleWidth, 4 * scaleHeight, 17 * scaleWidth, 4 * scaleHeight);

                    // The final run does not increment the index, so the product shown here is the
                    // one the scroll landed on.
                    if (animIndex >= RegionsGameConfig.NUM_OF_PRODUCTS_SCROLLING) {
                        findButton.showHide(true);

                        currentProductBitmap = new GameBitmap(getContext(), productBitmapName, Bitmap.Config.ARGB_8888);
                        currentProductBitmap.resize(0.1f);

                        currentProductNameText = new GameTextWithBackground(
                                productName,
                                productImageRect.bottom - 8 * scaleHeight,
                                gameWidth,
                                roundedCornerBigSize,
                                gameResources.whiteTextPaint,
                                gameResources.redFillPaint);
                        currentProductNameText.setPadding(17 * scaleWidth, 4 * scaleHeight, 17 * scaleWidth, 4 * scaleHeight);
                    } else {
                        currentRandomProductIndex++;

                        animIndex++;

                        // Slows the last steps. With, say, 20 scrolling steps, animIndex 16 adds
                        // (5-4)*100 = 100 to the delay and animIndex 20 adds 500.
                        long speed = RegionsGameConfig.PRODUCT_SCROLLING_ANIMATION_DURATION;
                        if (animIndex > 15) {
                            speed += (5 - (RegionsGameConfig.NUM_OF_PRODUCTS_SCROLLING - animIndex)) * 100;
                        }

                        // Reposting this same runnable is what drives the loop; pause removes
                        // these callbacks to stop it.
                        handler.postDelayed(this, speed);
                    }
                }
            }
        };

        private final RegionsGameResources gameResources;
        private final RegionsGameState gameState;
        private final Handler handler;
        private final RectF productImageRect;
        private final VectorMasterViewFixed regionsPaths;
        private final VectorMasterViewFixed regionsStrokesPaths;
        private final Toast toast;

        private RectF ovalOrange;
        private RectF ovalOrange2;
        private float roundedCornerBigSize;

        private GameBitmap currentRandomProductBitmap;
        private GameTextWithBackground randomProductNameText;
        private GameBitmap currentProductBitmap;
        /**
         * Label on the selection screen, built from the score plus one in initNewProduct.
         */
        private String currentProductNumberText;
        private GameTextWithBackground currentProductNameText;

        private int currentRandomProductIndex;
        /**
         * Number of scroll steps taken in the current selection.
         */
        private int animIndex;
        /**
         * True from initNewProduct until the find button is released on; decides which screen
         * render draws and whether resume restarts the scroll.
         */
        private boolean selectingNewProduct;
        /**
         * Path currently highlighted by the finger; it is recolored back to dark on move-away and
         * after the toast.
         */
        private PathModel lastPathModelSelected;
        private GameTextWithBackground findButton;

        /**
         * Gate for map input: off during selection and while a result toast is showing, on when a
         * round starts or play resumes.
         */
        private boolean canHit;

        private RegionsGamePanel(Context context) {
            super(context);

            gameResources = new RegionsGameResources(context);
            gameState = new RegionsGameState(context, this);
            // A Handler created without a looper binds to the thread constructing the panel, so
            // the scroll runnable runs there.
            handler = new Handler();
            productImageRect = new RectF();
            regionsPaths = new VectorMasterViewFixed(context, R.drawable.map_inner);
            regionsStrokesPaths = new VectorMasterViewFixed(context, R.drawable.map_outer);
            // One Toast is built once and reused, with its text, background and position changed
            // for each hit.
            toast = Toast.makeText(
                    getContext(),
                    RegionsGameActivity.this.getString(R.string.blue_ticket_hit_failed),
                    Toast.LENGTH_SHORT);
        }

        /**
         * All layout depends on the scale factors, so it is recomputed on every surface change
         * under the surfaceHolder lock.
         */
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            synchronized (surfaceHolder) {
                super.surfaceChanged(holder, format, width, height);

                gameResources.resize(gameWidth, gameHeight, scaleWidth, scaleHeight, imageScale);

                ovalOrange = new RectF(scaleWidth * 20, scaleHeight * 45, scaleWidth * 92, scaleHeight * 81);
                ovalOrange2 = new RectF(scaleWidth * 270, scaleHeight * 45, scaleWidth * 342, scaleHeight * 81);
                roundedCornerBigSize = scaleWidth * 168;

                // Centers a circleSize square horizontally, with its bottom 37 scaled units above
                // the bottom of the game area.
                productImageRect.left = (gameWidth - gameResources.circleSize) * 0.5f;
                productImageRect.right = productImageRect.left + gameResources.circleSize;
                productImageRect.bottom = gameHeight - 37 * scaleHeight;
                productImageRect.top = productImageRect.bottom - gameResources.circleSize;

                findButton = new GameTextWithBackground(
                        gameResources.buttonFindText,
                        442 * scaleHeight,
                        gameWidth,
                        roundedCornerBigSize,
                        gameResources.whiteTextPaint,
                        gameResources.blueFillPaint);
                findButton.setPadding(60 * scaleWidth, 10 * scaleHeight, 60 * scaleWidth, 10 * scaleHeight);

                // Both vector maps take the full surface size, so pathHit works directly with
                // touch coordinates.
                regionsPaths.setSize(width, height);
                regionsStrokesPaths.setSize(width, height);

                // Until the game has started, each surface change restarts the product selection
                // from step zero.
                if (!gameState.isStarted) {
                    initNewProduct();
                    findButton.showHide(false);
                }
            }
        }

        @Override
        public void update(long deltaTimeInMs) {
        }

        @Override
        public void onRoundStarted(int roundNumber) {
            canHit = true;
        }

        @Override
        public void onRoundFinished() {

        }

        /**
         * A selection that was interrupted restarts at once and continues from the current
         * animIndex.
         */
        @Override
        public void resume() {
            if (selectingNewProduct) {
                handler.removeCallbacks(selectNewProductRunnable);
                selectNewProductRunnable.resume();
                handler.postDelayed(selectNewProductRunnable, 0);
            }
            // The timer stays paused while a later product is being chosen.
            if (!selectingNewProduct || !gameState.isStarted) {
                gameState.resumeGame();
            }
        }

        /**
         * Stops both the game timer and the scroll; resume undoes each.
         */
        @Override
        public void pause() {
            super.pause();

            gameState.pauseGame();

            selectNewProductRunnable.kill();
            handler.removeCallbacks(selectNewProductRunnable);
        }

        /**
         * Hit-tests the map on every event. Down highlights a named path. Move restores the dark
         * color on the path the finger left, then highlights the one under it. Up handles the
         * button first, then judges the selected region. Always returns true so the panel keeps
         * receiving the gesture.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            final float x = event.getX();
            final float y = event.getY();
            final PathModel currentPath = regionsPaths.pathHit(x, y);

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (canHit && (currentPath != null) && (currentPath.getName() != null)) {
                        currentPath.setFillColor(gameResources.selectColor);
                        lastPathModelSelected = currentPath;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (canHit) {
                        if (currentPath != lastPathModelSelected) {
                            if (lastPathModelSelected != null && lastPathModelSelected.getName() != null) {
                                lastPathModelSelected.setFillColor(gameResources.blueDarkColor);
                            }

                            lastPathModelSelected = currentPath;
                        }
                    }

                    if (canHit) {
                        if (lastPathModelSelected != null && lastPathModelSelected.getName() != null) {
                            currentPath.setFillColor(gameResources.selectColor);
                        }
                    }

                    break;
                case MotionEvent.ACTION_UP:
                    // The find button takes priority; the break skips the region check for this
                    // release.
                    if (findButton.isHit(x, y)) {
                        selectingNewProduct = false;
                        // Hidden with the selection screen, so it no longer covers the map.
                        findButton.showHide(false);

                        if (gameState.isStarted) {
                            gameState.resumeGame();
                            canHit = true;
                        } else {
                            // First round is started, need use user input
                            gameState.startRound();
                        }

                        break;
                    }

                    if (canHit && lastPathModelSelected != null && lastPathModelSelected.getName() != null) {
                        // Clips the path to the game area to get its on-screen bounds, which
                        // position the toast.
                        final Region globalRegion = new Region(0, 0, gameWidth, gameHeight);
                        final Region region = new Region();
                        region.setPath(lastPathModelSelected.getPath(), globalRegion);

                        final Rect bounds = region.getBounds();

                        // A hit means the path's name equals the target region id.
                        if (lastPathModelSelected.getName().equals(gameState.regionId)) {
                            lastPathModelSelected.setFillColor(gameResources.successColor);
                            gameState.onHitSuccess();
                            showToast(true, bounds.centerX(), bounds.bottom);
                        }
                        else {
                            lastPathModelSelected.setFillColor(gameResources.errorColor);

                            // The miss toast appears only when onHitMiss returns false; otherwise
                            // input stays off and the path stays red.
                            if (!gameState.onHitMiss()) {
                                showToast(false, bounds.centerX(), bounds.bottom);
                            }
                        }
                    }

                    break;
            }

            return true;
        }

        /**
         * The selection screen is drawn under the same lock the scroll runnable holds. The map
         * screen shows the countdown overlay until the game has started.
         */
        @Override
        public void render(Canvas canvasToDrawOn) {
            drawBackground(canvasToDrawOn);

            if (selectingNewProduct) {
                synchronized (productSelectionLocker) {
                    drawProductSelection(canvasToDrawOn);
                }
            }
            else {
                drawCurrentTimeAndScore(canvasToDrawOn);

                drawMap(canvasToDrawOn);

                drawProduct(canvasToDrawOn);

                if (!gameState.isStarted) {
                    drawCountDown(canvasToDrawOn);
                }
            }
        }

        private void drawMap(Canvas canvasToDrawOn) {
            regionsPaths.draw(canvasToDrawOn);
            regionsStrokesPaths.draw(canvasToDrawOn);
        }

        /**
         * The product bitmap is centered horizontally in the game width and vertically inside the
         * white circle. A null or recycled bitmap is skipped, because the scroll runnable frees it
         * between rounds.
         */
        private void drawProduct(Canvas canvasToDrawOn) {
            gameResources.bottomBitmap.draw(canvasToDrawOn, 0f, gameHeight - gameResources.bottomBitmap.getHeight());

            canvasToDrawOn.drawCircle(
                    productImageRect.centerX(),
                    productImageRect.centerY(),
                    gameResources.circleSize * 0.5f,
                    gameResources.whiteFillPaint);

            if (currentProductBitmap != null && currentProductBitmap.getBitmap() != null && !currentProductBitmap.getBitmap().isRecycled()) {
                currentProductBitmap.draw(canvasToDrawOn,
                        (gameWidth - currentProductBitmap.getWidth()) * 0.5f,
                        productImageRect.top + (productImageRect.height() - currentProductBitmap.getHeight()) * 0.5f
                );
            }

            if (currentProductNameText != null) {
                currentProductNameText.draw(canvasToDrawOn);
            }
        }

        private void drawBackground(Canvas canvasToDrawOn) {
            canvasToDrawOn.drawColor(gameResources.blueColor);
            gameResources.backgroundBitmap.draw(canvasToDrawOn, 0f, 0f);
        }

        /**
         * The product number is centered by its measured width, placed 47 scaled density units
         * below the selection bitmap's top, and tilted by -10 degrees around its baseline start.
         */
        private void drawProductSelection(Canvas canvasToDrawOn) {
            gameResources.backgroundFranceBitmap.draw(canvasToDrawOn,
                   0f,
                   (gameHeight - gameResources.backgroundFranceBitmap.getHeight()) * 0.5f
            );

            gameResources.logoBitmap.draw(canvasToDrawOn,
                    (getWidth() - gameResources.logoBitmap.getWidth()) * 0.5f,
                    40 * scaleHeight
            );

            final float productSelectionY = (getHeight() - gameResources.productSelectionBitmap.getHeight()) * 0.5f;
            gameResources.productSelectionBitmap.draw(canvasToDrawOn,
                    (getWidth() - gameResources.productSelectionBitmap.getWidth()) * 0.5f,
                    productSelectionY
            );

            canvasToDrawOn.save();

            canvasToDrawOn.translate(
                    (gameWidth - gameResources.whiteTextPaint.measureText(currentProductNumberText)) * 0.5f,
                    productSelectionY + (47 * scaledDensity)
            );
            canvasToDrawOn.rotate(-10);

            canvasToDrawOn.drawText(
                    currentProductNumberText,
                    0,
                    0,
                    gameResources.whiteTextPaint);

            canvasToDrawOn.restore();

            if (currentRandomProductBitmap != null && currentRandomProductBitmap.getBitmap() != null && !currentRandomProductBitmap.getBitmap().isRecycled()) {
                currentRandomProductBitmap.draw(canvasToDrawOn,
                        (gameWidth - currentRandomProductBitmap.getWidth()) * 0.5f,
                        (gameHeight - currentRandomProductBitmap.getHeight()) * 0.5f
                );
            }

            if (randomProductNameText != null) {
                randomProductNameText.draw(canvasToDrawOn);
            }

            findButton.draw(canvasToDrawOn);
        }

        private void drawCountDown(Canvas canvasToDrawOn) {
            gameResources.countDownBackgroundBitmap.draw(canvasToDrawOn,
                    (gameWidth - gameResources.countDownBackgroundBitmap.getWidth()) * 0.5f,
                    (gameHeight - gameResources.countDownBackgroundBitmap.getHeight()) * 0.5f
            );

            // Centers the text vertically: ascent is negative, so with an ascent of -40 and a
            // descent of 10 the baseline moves down by 15 from the middle.
            canvasToDrawOn.drawText(
                    gameState.getCurrentCountDownDisplay(),
                    gameWidth * 0.5f,
                    gameHeight * 0.5f - (gameResources.redTextBigPaint.descent() + gameResources.redTextBigPaint.ascent()) / 2,
                    gameResources.redTextBigPaint);
        }

        /**
         * Draws the logo, two rounded pills, and the time-left and score labels at fixed scaled
         * positions.
         */
        private void drawCurrentTimeAndScore(Canvas canvasToDrawOn) {
            gameResources.smallLogoBitmap.draw(canvasToDrawOn, (getWidth() - gameResources.smallLogoBitmap.getWidth()) * 0.5f, scaleHeight * 25);

            canvasToDrawOn.drawRoundRect(ovalOrange, roundedCornerBigSize, roundedCornerBigSize, gameResources.blueFillPaint);
            canvasToDrawOn.drawRoundRect(ovalOrange2, roundedCornerBigSize, roundedCornerBigSize, gameResources.blueFillPaint);

            canvasToDrawOn.drawText(gameResources.gameTimeTitleText, scaleWidth * 32, scaleHeight * 38, gameResources.blueTextSmallPaint);
            canvasToDrawOn.drawText(gameResources.gameScoreText, scaleWidth * 272, scaleHeight * 38, gameResources.blueTextSmallPaint);

            canvasToDrawOn.drawText(Util.displayDuration(gameState.gameTimeLeft), scaleWidth * 31, scaleHeight * 69, gameResources.whiteTextPaint);
            canvasToDrawOn.drawText(gameState.getDisplayScore(false), scaleWidth * 290, scaleHeight * 69, gameResources.whiteTextPaint);
        }

        /**
         * Blocks further hits while the toast is up. After the success or failure delay, and only
         * if the game is not finished, it clears the highlight. A success then pauses the timer
         * and starts the next product selection; a failure re-enables hits.
         */
        private void showToast(boolean success, int startX, int bottomY) {
            canHit = false;
            final View view = toast.getView();
            final String message;
            if (success) {
                message = RegionsGameActivity.this.getString(R.string.blue_ticket_hit_sucess,
                        RegionsGameConfig.REGIONS_NAMES.get(gameState.regionId));
                view.setBackgroundResource(R.drawable.background_success);
            }
            else {
                message = RegionsGameActivity.this.getString(R.string.blue_ticket_hit_failed);
                view.setBackgroundResource(R.drawable.background_missed);
            }

            final Spannable centeredText = new SpannableString(message);

            // Adding AlignmentSpan to span a paragraph
            centeredText.setSpan(
                    new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER),
                    0,
                    message.length() - 1,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE
            );

            toast.setText(centeredText);
            // Offsets x by half the toast view's width to center it on the region, and places it
            // below the region's bottom edge by the view's height.
            toast.setGravity(Gravity.START | Gravity.TOP, (int) ((float) startX - view.getWidth() * 0.5f), bottomY + view.getHeight());
            toast.show();

            // A separate Handler on the calling thread runs the delayed follow-up; it is not
            // removed by pause.
            new Handler().postDelayed(() -> {
                toast.cancel();

                if (!gameState.isFinished()) {
                    if (lastPathModelSelected != null && lastPathModelSelected.getName() != null) {
                        lastPathModelSelected.setFillColor(gameResources.blueDarkColor);
                    }

                    lastPathModelSelected = null;

                    if (success) {
                        gameState.pauseGame();
                        initNewProduct();
                    }
                    else {
                        canHit = true;
                    }
                }
            }, success ? RegionsGameConfig.TOAST_DURATION_ON_SUCCESS_IN_MS : RegionsGameConfig.TOAST_DURATION_ON_FAILED_IN_MS);
        }

        /**
         * Resets the scroll and input state and shows the selection screen. It reads productIndex
         * only after generateRandomProduct, then starts the scroll NUM_OF_PRODUCTS_SCROLLING steps
         * earlier so the scroll lands on that product. Example: productIndex 3, 30 products and 20
         * steps start at 13, wrap at 30 and stop on 3. Finally it repaints every map path dark.
         */
        private void initNewProduct() {
            currentProductNumberText = RegionsGameActivity.this.getString(R.string.blue_ticket_product_number, gameState.currentScore + 1);
            gameState.generateRandomProduct();
            findButton.showHide(false);
            selectingNewProduct = true;
            canHit = false;
            animIndex = 0;
            currentRandomProductIndex = 0;

            // A negative start wraps by adding the list size; the value set just above is always
            // overwritten here.
            currentRandomProductIndex = gameState.productIndex - RegionsGameConfig.NUM_OF_PRODUCTS_SCROLLING;
            if (currentRandomProductIndex < 0) {
                currentRandomProductIndex = RegionsGameConfig.PRODUCTS_NAMES.size() + currentRandomProductIndex;
            }

            selectNewProductRunnable.resume();
            handler.postDelayed(selectNewProductRunnable, 0);

            regionsPaths.clear(gameResources.blueDarkColor);
        }

        /**
         * Reports the result and score to the activity, then stops any scroll still running.
         */
        @Override
        public void onGameFinished(boolean gameWon) {
            RegionsGameActivity.this.onGameFinished(gameWon, gameState.currentScore, gameState.getDisplayScore(true), gameState.getGameTime());
            selectNewProductRunnable.kill();
            handler.removeCallbacks(selectNewProductRunnable);
        }

        /**
         * The state resets before initNewProduct so the product number label reads score zero plus
         * one.
         */
        @Override
        public void reset() {
            gameState.reset();
            initNewProduct();
        }

        @Override
        public void cleanUp() {
            super.cleanUp();

            gameState.cleanUp();
            gameResources.cleanUp();

            if (currentProductBitmap != null) {
                currentProductBitmap.cleanUp();
            }

            if (currentRandomProductBitmap!= null) {
                currentRandomProductBitmap.cleanUp();
            }

            if (toast != null) {
                toast.cancel();
            }
        }

    }
}
