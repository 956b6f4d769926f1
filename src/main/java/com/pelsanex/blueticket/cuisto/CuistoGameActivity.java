/*
 * An augmented-reality cooking game. A camera preview sits behind a transparent game panel, and
 * rotation-vector readings are turned into a projection-times-orientation matrix that the panel
 * passes to the current recipe while play is running. The player flips through the remaining
 * recipes with arrows and picks one. They then tap ingredients: recipe ingredients count as hits,
 * and fake ones count as misses and show a toast. Each finished round removes that recipe from the
 * choices and restarts selection, and the result opens a won or lose dialog. The camera and sensor
 * are acquired in onResume and released in onPause.
 */
package com.pelsanex.blueticket.cuisto;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.pelsanex.blueticket.activities.BlueTicketGameActivity;
import com.pelsanex.blueticket.gametools.GameBitmap;
import com.pelsanex.blueticket.gametools.GameListener;
import com.pelsanex.blueticket.gametools.GameSurfaceView;
import com.pelsanex.blueticket.gametools.GameTextWithBackground;
import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.dialogs.BlueTicketCuistoGameInfoDialog;
import com.pelsanex.qelmc.dialogs.BlueTicketCuistoRecipeFinishedDialog;
import com.pelsanex.qelmc.dialogs.BlueTicketGameLoseDialog;
import com.pelsanex.qelmc.dialogs.BlueTicketGameWonDialog;
import com.pelsanex.qelmc.util.Preferences;
import com.pelsanex.qelmc.util.Util;

import java.util.ArrayList;
import java.util.List;

public class CuistoGameActivity extends BlueTicketGameActivity implements SensorEventListener {
    /**
     * Passed to requestPermissions so the permission result can be matched to this camera request.
     */
    private static final int REQUEST_CAMERA_PERMISSIONS_CODE = 481;

    private Camera camera;
    private SensorManager sensorManager;
    private SurfaceView surfaceView;
    private CuistoGamePanel cuistoGamePanel;
    private ARCamera arCamera;
    /**
     * Both are 4x4 matrices held in 16-float arrays and reused on every sensor event rather than
     * allocated per reading.
     */
    private final float[] rotationMatrixFromVector = new float[16];
    private final float[] rotatedProjectionMatrix = new float[16];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        setGameTitle(R.string.blue_ticket_game_chef_cuisto_title);

        cuistoGamePanel = new CuistoGamePanel(this);
        setGamePanel(cuistoGamePanel);
        // Only created here; the camera that feeds it is opened later, from onResume.
        surfaceView = new SurfaceView(this);
        addBackground(surfaceView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // When permission is already granted, or the API level is below M, the camera opens
        // immediately; otherwise this call only asks for permission and opens nothing.
        requestCameraPermission();
        registerSensors();
    }

    @Override
    public void onPause() {
        // Releasing on every pause is needed because onResume opens the camera again, and opening
        // a camera that is still held throws.
        releaseCamera();
        sensorManager.unregisterListener(this);
        super.onPause();
    }

    public void requestCameraPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[] {Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSIONS_CODE);
        } else {
            initARCameraView();
        }
    }

    public void initARCameraView() {
        // The ARCamera wrapper is built once and kept across resumes, while the Camera object
        // itself is reopened each time.
        if (arCamera == null) {
            arCamera = new ARCamera(this, surfaceView);
        }
        initCamera();
    }

    private void initCamera() {
        if (Camera.getNumberOfCameras() > 0) {
            // A RuntimeException from opening or starting the preview, for example when the camera
            // is busy, is reported with a toast instead of crashing the activity.
            try {
                camera = Camera.open();
                camera.startPreview();
                arCamera.setCamera(camera);
            } catch (RuntimeException e) {
                Toast.makeText(this, "Camera not found", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void releaseCamera() {
        // The null check lets this run safely when no camera was opened, e.g. when permission is
        // still pending. The camera is detached from arCamera before it is stopped and released,
        // and the field is nulled so the next resume reopens it.
        if (camera != null) {
            arCamera.setCamera(null);
            camera.stopPreview();
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }

    private void registerSensors() {
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR), SensorManager.SENSOR_DELAY_FASTEST);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
            // Turns the rotation vector into a 4x4 rotation matrix.
            SensorManager.getRotationMatrixFromVector(rotationMatrixFromVector, event.values);
            // arCamera stays null until the camera view is initialised, so readings before that
            // are dropped.
            if (arCamera != null && gameView != null) {
                float[] projectionMatrix = arCamera.getProjectionMatrix();
                // The result is projection × rotation, so points are first rotated by the device
                // orientation and then projected.
                Matrix.multiplyMM(rotatedProjectionMatrix, 0, projectionMatrix, 0, rotationMatrixFromVector, 0);
                ((CuistoGamePanel) gameView).updateRotatedProjectionMatrix(rotatedProjectionMatrix);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) { }

    @Override
    protected void onGameFinished(boolean isWon, int score, String scoreDisplay, long time) {
        if (isWon) {
            // Only a win stores the elapsed time on the current ticket, and it does so before the
            // dialog appears; dismissing the dialog finishes the activity.
            Preferences.from(this).getCurrentBlueTicket().setCuistoGameTime(this, time);
            BlueTicketGameWonDialog.createAndShowDialog(this,
                    getString(R.string.blue_ticket_cuisto_game_won_title),
                    getString(R.string.blue_ticket_cuisto_game_won_description, Util.displayDurationWithUnits(time)),
                    scoreDisplay,
                    this::finish);
        } else {
            BlueTicketGameLoseDialog.createAndShowDialog(this,
                    getString(R.string.blue_ticket_cuisto_game_lose_title),
                    getString(R.string.blue_ticket_cuisto_game_lose_description, CuistoGameConfig.NUM_OF_RECIPES, CuistoGameConfig.NUM_OF_RECIPES),
                    scoreDisplay,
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

    @Override
    protected void retry() {
        // The round goes back to 1 before the base retry runs, so the next init() refills every
        // recipe and places ingredients again.
        cuistoGamePanel.retry();
        super.retry();
    }

    /**
     * Switches between a recipe-selection mode (isSelectingRecipe true) and a play mode where the
     * chosen recipe's ingredients are tapped; gameState drives the countdown and rounds and calls
     * back into this panel.
     */
    private class CuistoGamePanel extends GameSurfaceView implements GameListener {
        private final CuistoGameState gameState;
        private final CuistoGameResources gameResources;
        /**
         * Holds indices into gameResources.recipes that are still playable. currentRecipeIndex
         * indexes this list, not the recipes list.
         */
        private List<Integer> recipesAvailable;
        private RectF arrowLeft, arrowRight;
        private boolean isSelectingRecipe;
        private int currentRecipeIndex;
        private Recipe currentRecipe;
        private final Toast toast;
        private RectF ovalOrange;
        private RectF ovalOrange2;
        private float roundedCornerBigSize;
        private GameTextWithBackground selectButton;
        private GameTextWithBackground recipeText;
        private GameTextWithBackground recipeSmallText;
        private GameTextWithBackground titleText;

        private CuistoGamePanel(Context context) {
            super(context);
            gameResources = new CuistoGameResources(context);
            // The panel is registered as the state's listener, and the round limit equals the
            // recipe count, so a game lasts two rounds.
            gameState = new CuistoGameState(context, this);
            gameState.setMaxRound(CuistoGameConfig.NUM_OF_RECIPES);

            arrowLeft = new RectF();
            arrowRight = new RectF();

            toast = Toast.makeText(getContext(), getString(R.string.blue_ticket_hit_failed), Toast.LENGTH_SHORT);
            // One toast is built up front and reused for every miss.
            toast.getView().setBackgroundResource(R.drawable.background_missed);

            recipesAvailable = new ArrayList<>();
            // recipeText is not built here; it needs the sized surface, so surfaceChanged creates
            // it.
            init();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // Layout objects are replaced while the surface holder's lock is held.
            synchronized (surfaceHolder) {
                super.surfaceChanged(holder, format, width, height);
                // The layout below uses the sizes and scale factors as left by the base
                // surfaceChanged.
                gameResources.resize(gameWidth, gameHeight, scaleWidth, scaleHeight, imageScale);

                // Pill backgrounds for time (left) and score (right), each 72 by 36 design units
                // scaled to the screen.
                ovalOrange = new RectF(scaleWidth * 20, scaleHeight * 45, scaleWidth * 92, scaleHeight * 81);
                ovalOrange2 = new RectF(scaleWidth * 270, scaleHeight * 45, scaleWidth * 342, scaleHeight * 81);

                roundedCornerBigSize = scaleWidth * 168;

                // The left arrow sits 35 units from the left edge and is centred vertically: with
                // gameHeight 1000 and a 100 px bitmap, top is 450 and bottom is 550.
                arrowLeft.left = scaleWidth * 35;
                arrowLeft.right = arrowLeft.left + gameResources.arrowLeft.getWidth();
                arrowLeft.top = (gameHeight - gameResources.arrowLeft.getHeight()) * 0.5f;
                arrowLeft.bottom = arrowLeft.top + gameResources.arrowLeft.getHeight();

                // The right arrow mirrors it 35 units from the right edge and shares the left
                // arrow's top and bottom.
                arrowRight.right = gameWidth - scaleWidth * 35;
                arrowRight.left = arrowRight.right - gameResources.arrowRight.getWidth();
                arrowRight.top = arrowLeft.top;
                arrowRight.bottom = arrowLeft.bottom;

                selectButton = new GameTextWithBackground(
                        gameResources.chooseText,
                        gameHeight - 88 * scaleHeight,
                        gameWidth,
                        roundedCornerBigSize,
                        gameResources.whiteTextPaint,
                        gameResources.blueFillPaint);
                selectButton.setPadding(70 * scaleWidth, 12 * scaleHeight, 70 * scaleWidth, 12 * scaleHeight);

                // The round number both selects the plural form and fills the string.
                titleText = new GameTextWithBackground(getResources().getQuantityString(R.plurals.blue_ticket_cuisto_first_recipe, gameState.currentRound, gameState.currentRound),
                        gameHeight * 0.25f,
                        gameWidth,
                        roundedCornerBigSize,
                        gameResources.whiteTextPaint,
                        null);

                // A centred bitmap ends at (gameHeight + h) / 2, so with gameHeight 1000 and h 400
                // the name sits at 700 plus 30 scaled units. setCurrentRecipe repeats this formula
                // for later recipe changes.
                recipeText = new GameTextWithBackground(currentRecipe.name.toUpperCase(),
                        (gameHeight + currentRecipe.bitmap.getHeight()) * 0.5f + scaleHeight * 30,
                        gameWidth,
                        0,
                        gameResources.whiteTextPaint,
                        null);
            }
        }

        @Override
        public void resume() {
            gameState.resumeGame();
        }

        @Override
        public void pause() {
            super.pause();
            gameState.pauseGame();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();

            // Only a finger lift acts; returning true for every event is what keeps the following
            // events, including ACTION_UP, coming to this view.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (isSelectingRecipe) {
                    if (arrowLeft.contains(x, y)) {
                        // These bounds checks match the arrow visibility in drawRecipeSelection,
                        // so tapping where a hidden arrow would be does nothing.
                        if (currentRecipeIndex > 0) {
                            setCurrentRecipe(currentRecipeIndex - 1);
                        }
                    } else if(arrowRight.contains(x, y)) {
                        if (currentRecipeIndex < recipesAvailable.size() - 1) {
                            setCurrentRecipe(currentRecipeIndex + 1);
                        }
                    } else if(selectButton.isHit(x, y)) {
                        onRecipeSelected();
                    }
                } else {
                    // Recipe ingredients are tested before fake ones; a tap on neither counts as
                    // neither a hit nor a miss.
                    if (currentRecipe.isRecipeIngredientHit(x, y)) {
                        gameState.onHitSuccess();
                    } else if (currentRecipe.isFakeIngredientHit(x, y)) {
                        gameState.onHitMiss();
                        toast.show();
                    }
                }
            }
            return true;
        }

        @Override
        public void render(Canvas canvas) {
            // Clears to transparent so the camera preview behind the panel shows through.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

            // Play takes priority over the countdown, and the countdown over selection; in any
            // other state the frame stays empty.
            if (gameState.isStarted) {
                drawCurrentTimeAndScore(canvas);
                drawGame(canvas);
            } else if (gameState.isStarting()) {
                drawCountDown(canvas);
            } else if (isSelectingRecipe) {
                drawRecipeSelection(canvas);
            }
        }

        @Override
        public void onRoundStarted(int round) {
        }

        @Override
        public void onRoundFinished() {
            // Removes the finished recipe's slot so it cannot be chosen again. The dialog's
            // callback then runs init(), which reopens selection at the first remaining recipe.
            recipesAvailable.remove(currentRecipeIndex);
            BlueTicketCuistoRecipeFinishedDialog.createAndShowDialog(CuistoGameActivity.this, currentRecipe.name, currentRecipe.resId, () -> this.init());
            // The title is rebuilt from the round number gameState holds at this point.
            titleText = new GameTextWithBackground(getResources().getQuantityString(R.plurals.blue_ticket_cuisto_first_recipe, gameState.currentRound, gameState.currentRound),
                    gameHeight * 0.25f,
                    gameWidth,
                    roundedCornerBigSize,
                    gameResources.whiteTextPaint,
                    null);
        }

        @Override
        public void onGameFinished(boolean isWon) {
            // The round reached is passed as the score.
            CuistoGameActivity.this.onGameFinished(isWon, gameState.currentRound, gameState.getDisplayRound(true), gameState.getGameTime());
        }

        @Override
        public void update(long elapsedTimeMs) {

        }

        @Override
        public void reset() {
            gameState.reset();
            // init() runs after the state reset, so whether recipes are refilled depends on the
            // round value the reset leaves.
            this.init();
        }

        @Override
        public void cleanUp() {
            super.cleanUp();
            gameState.cleanUp();
            gameResources.cleanUp();
            if (toast != null) {
                toast.cancel();
            }
        }

        public void retry() {
            gameState.currentRound = 1;
        }

        public void updateRotatedProjectionMatrix(float[] rotatedProjectionMatrix) {
            // Matrices are ignored before play starts and during selection, so ingredient
            // positions follow the device only while the player is tapping.
            if (gameState.isStarted && !isSelectingRecipe) {
                currentRecipe.updateRotatedProjectionMatrix(rotatedProjectionMatrix, gameWidth, gameHeight);
            }
        }

        private void init() {
            // Later rounds keep the shrunken list: with three recipes, for example, round 2 offers
            // only the two not yet played.
            if (gameState.currentRound == 1) {
                // Make every recipe available again and place its ingredients randomly
                this.recipesAvailable = new ArrayList<>();
                for (int i = 0; i < gameResources.recipes.size(); i++) {
                    this.recipesAvailable.add(i);
                    gameResources.recipes.get(i).generateRandomLocationForIngredients();
                }
            }

            // Selection always restarts at the first remaining recipe, so the list must not be
            // empty, or get(0) throws.
            this.setCurrentRecipe(0);
            this.isSelectingRecipe = true;
        }

        private void setCurrentRecipe(int index) {
            this.currentRecipeIndex = index;
            this.currentRecipe = gameResources.recipes.get(recipesAvailable.get(currentRecipeIndex));

            // Before the surface is ready there are no sizes yet, so surfaceChanged builds
            // recipeText instead.
            if (isSurfaceReady) {
                recipeText = new GameTextWithBackground(currentRecipe.name.toUpperCase(),
                        (gameHeight + currentRecipe.bitmap.getHeight()) * 0.5f + scaleHeight * 30,
                        gameWidth,
                        0,
                        gameResources.whiteTextPaint,
                        null);
            }
        }

        private void onRecipeSelected() {
            isSelectingRecipe = false;
            // The small name label sits 78 scaled units above the bottom on a translucent
            // dark-blue pill.
            recipeSmallText = new GameTextWithBackground(currentRecipe.name.toUpperCase(),
                    gameHeight - 78 * scaleHeight,
                    gameWidth,
                    roundedCornerBigSize,
                    gameResources.whiteTextPaint,
                    gameResources.darkBlueTransparentFillPaint);
            recipeSmallText.setPadding(30 * scaleWidth, 4 * scaleHeight, 30 * scaleWidth, 4 * scaleHeight);

            // Only the first round shows the info dialog, which starts the round when it closes;
            // later rounds start at once.
            if (gameState.currentRound == 1) {
                BlueTicketCuistoGameInfoDialog.createAndShowDialog(CuistoGameActivity.this, gameState::startRound);
            } else {
                gameState.startRound();
            }
        }

        private void drawCountDown(Canvas canvas) {
            gameResources.countDownBackgroundBitmap.draw(canvas, (gameWidth - gameResources.countDownBackgroundBitmap.getWidth()) * 0.5f, (gameHeight - gameResources.countDownBackgroundBitmap.getHeight()) * 0.5f);
            // Since ascent is negative, subtracting (descent + ascent) / 2 centres the text
            // vertically: with ascent −40 and descent 10, the baseline is 15 px below centre.
            canvas.drawText(gameState.getCurrentCountDownDisplay(),
                    gameWidth * 0.5f,
                    gameHeight * 0.5f - (gameResources.blueTextBigPaint.descent() + gameResources.blueTextBigPaint.ascent()) * 0.5f,
                    gameResources.blueTextBigPaint);
        }

        private void drawCurrentTimeAndScore(Canvas canvas) {
            canvas.drawRoundRect(ovalOrange, roundedCornerBigSize, roundedCornerBigSize, gameResources.orangeFillPaint);
            canvas.drawRoundRect(ovalOrange2, roundedCornerBigSize, roundedCornerBigSize, gameResources.orangeFillPaint);

            // Labels are drawn at 38 units and their values at 69; time is on the left and score
            // on the right, inside the orange pills.
            canvas.drawText(gameResources.gameTimeTitle, 32 * scaleWidth, 38 * scaleHeight, gameResources.whiteTextSmallPaint);
            canvas.drawText(gameResources.gameScore, 262 * scaleWidth, 38 * scaleHeight, gameResources.whiteTextSmallPaint);

            canvas.drawText(Util.displayDuration(gameState.gameTimeLeft), 31 * scaleWidth, 69 * scaleHeight, gameResources.whiteTextPaint);
            canvas.drawText(gameState.getDisplayScore(false), 290 * scaleWidth, 69 * scaleHeight, gameResources.whiteTextPaint);

        }

        private void drawRecipeSelection(Canvas canvas) {
            // An arrow is drawn only when a neighbouring recipe exists in that direction.
            if (currentRecipeIndex > 0) {
                gameResources.arrowLeft.draw(canvas, arrowLeft.left, arrowLeft.top);
            }

            if (currentRecipeIndex < recipesAvailable.size() - 1) {
                gameResources.arrowRight.draw(canvas, arrowRight.left, arrowRight.top);
            }

            // These text objects are created in surfaceChanged, so they may still be null on early
            // frames.
            if (titleText != null) {
                titleText.draw(canvas);
            }

            GameBitmap recipe = currentRecipe.bitmap;
            recipe.draw(canvas, (gameWidth - recipe.getWidth()) * 0.5f, (gameHeight - recipe.getHeight()) * 0.5f);

            if (selectButton != null) {
                selectButton.draw(canvas);
            }

            if (recipeText != null) {
                recipeText.draw(canvas);
            }
        }

        private void drawGame(Canvas canvas) {
            currentRecipe.draw(canvas);

            if (recipeSmallText != null) {
                recipeSmallText.draw(canvas);

                canvas.save();
                // Draws the recipe thumbnail at 30% scale, centred on the label's left edge and
                // vertical middle. A 400×300 bitmap becomes 120×90, so the canvas shifts 60 left
                // of rect.left and 45 above centerY, and save/restore keeps the scale off later
                // drawing.
                canvas.translate(recipeSmallText.getRect().left - currentRecipe.bitmap.getWidth()*0.3f*0.5f, recipeSmallText.getRect().centerY() - currentRecipe.bitmap.getHeight()*0.3f*0.5f);
                canvas.scale(0.3f, 0.3f);
                currentRecipe.bitmap.draw(canvas, 0, 0);
                canvas.restore();
            }
        }
    }
}
