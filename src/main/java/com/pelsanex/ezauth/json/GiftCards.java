/*
 * Holds the gift card list that Jackson reads from and writes to the "giftCards" JSON key, next to
 * the HTTP code kept by ResultCode.
 */
package com.pelsanex.ezauth.json;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * The player's gift cards.
 */
public class GiftCards extends ResultCode {

    @JsonIgnore
    private List<Card> cards;

    @JsonProperty("giftCards")
    public List<Card> getCards() {
        return cards;
    }

    @JsonProperty("giftCards")
    public void setCards(List<Card> cards) {
        this.cards = cards;
    }
}
