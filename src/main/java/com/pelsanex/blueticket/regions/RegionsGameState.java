package com.pelsanex.blueticket.regions;

import android.content.Context;

import com.pelsanex.blueticket.gametools.GameListener;
import com.pelsanex.blueticket.gametools.GameState;
import com.pelsanex.qelmc.util.Util;

/**
 * regions game state
 *
 */
class RegionsGameState extends GameState {

    // game variables
    String productId;
    int productIndex;
    String regionId;

    /**
     * regions game state container
     *
     * @param context context
     * @param gameListener listener
     */
    RegionsGameState(Context context, GameListener gameListener) {
        // The start countdown, game length, winning score and fault limit all come from
        // RegionsGameConfig.
        super(context, gameListener, RegionsGameConfig.START_TIME_DURATION_IN_MS, RegionsGameConfig.GAME_DURATION_IN_MS,
                RegionsGameConfig.SCORE_TO_WIN, RegionsGameConfig.MAX_FAULT);
    }

    /**
     * generate random product
     */
    public void generateRandomProduct() {

        // generate random product
        productIndex = Util.randInt(0,RegionsGameConfig.PRODUCTS_NAMES.size()-1);
        // The bounds 0 and size - 1 match the valid range of getProductIdByIndex. Nothing excludes
        // the previous product, so the same one can come up again.
        productId = RegionsGameConfig.getProductIdByIndex(productIndex);
        // This is null if the barcode has no entry in PRODUCTS_REGIONS.
        regionId = RegionsGameConfig.PRODUCTS_REGIONS.get(productId);

    }
}
