/*
 * JSON model extending ResultCode with an EAN, an integer case value, a product detail, lists of
 * products and concurrents, and a Game block. Jackson builds the nested objects from the keys
 * product, products, concurrents and game. This class also holds the yyyy-MM-dd date format that
 * Concurrent.getDatePriceAsDate uses to parse its datePrice string.
 */
package com.pelsanex.ezauth.json;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class Comparison extends ResultCode{

    /**
     * Package-private and static so Concurrent can share it; the locale is fixed so parsing does
     * not depend on the device's default locale.
     */
    static final SimpleDateFormat FORMAT_DATEPRICE = new SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE);

    /**
     * Public field with only a getter in this class; code can assign it directly.
     */
    @JsonIgnore
    public String     _ean;

    @JsonIgnore
    private int     _case;

    @JsonIgnore
    private ProductDetails _product;

    @JsonIgnore
    private List<Concurrent> _concurrents;

    @JsonIgnore
    private List<Product> _products;

    @JsonIgnore
    private Game _game;



    @JsonProperty("ean")
    public String getEan() {
        return _ean;
    }

    /**
     * Primitive int, so a response without case reads as 0.
     */
    @JsonProperty("case")
    public int getCase() {
        return _case;
    }

    @JsonProperty("case")
    public void setCase(int s) {
        this._case = s;
    }

    @JsonProperty("product")
    public ProductDetails getProductDetail() {
        return _product;
    }

    @JsonProperty("product")
    public void setProductDetail(ProductDetails d) {
        this._product = d;
    }





    @JsonProperty("products")
    public List<Product> getProducts() {
        return _products;
    }

    @JsonProperty("products")
    public void setProducts(List<Product> p) {
        this._products = p;
    }

    @JsonProperty("concurrents")
    public List<Concurrent> getConcurrents() {
        return _concurrents;
    }

    @JsonProperty("concurrents")
    public void setConcurrents(List<Concurrent> c) {
        this._concurrents = c;
    }

    @JsonProperty("game")
    public Game getGame() {
        return _game;
    }

    @JsonProperty("game")
    public void setGame(Game game) {
        this._game = game;
    }

}
