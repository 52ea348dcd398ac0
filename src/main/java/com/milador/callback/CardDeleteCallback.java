package com.milador.callback;

/**
 * Asks the card list's host to delete the card at a list position.
 */
public interface CardDeleteCallback {
    void deleteCard(int position);
}
