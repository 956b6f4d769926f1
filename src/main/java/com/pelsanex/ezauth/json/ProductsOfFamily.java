package com.pelsanex.ezauth.json;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

/**
 * Products JSON implementation
 *
 */
public class ProductsOfFamily implements Serializable {
    
    /**
     * Bound to the JSON key "products". The getter returns the held list itself, and it is null
     * when the key is absent.
     */
    @JsonIgnore
    private List<ProductOfFamily> products;

    /**
     * Get the products object from the JSON
     * @return
     */
    @JsonProperty("products")
    public List<ProductOfFamily> getProductsOfFamily() {
        return products;
    }

    /**
     * Set the products object from the JSON
     * @param products
     */
    @JsonProperty("products")
    public void setProductsOfFamily(List<ProductOfFamily> products) {
        this.products = products;
    }
}
