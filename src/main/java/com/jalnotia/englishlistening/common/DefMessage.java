/*
 * Declares constant string keys, each equal to its own name, used to tag values passed between
 * components.
 */
package com.jalnotia.englishlistening.common;

public class DefMessage {

	/** Message **/
	public static final String EXTRA_POSITION_PHRASE_ENTRY = "EXTRA_POSITION_PHRASE_ENTRY";
	public static final String EXTRA_LESSON_ENTRY = "EXTRA_LESSON_ENTRY";
	public static final String EXTRA_CATEGOEY_GROUP_ID = "EXTRA_CATEGOEY_GROUP_ID";



}
