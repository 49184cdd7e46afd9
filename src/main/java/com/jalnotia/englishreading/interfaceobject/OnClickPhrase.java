/*
 * Callback for asking a listener to play the phrase sound at a given list position.
 */
package com.jalnotia.englishreading.interfaceobject;

public interface OnClickPhrase {

	public void playSoundPhrase(int position);
}
