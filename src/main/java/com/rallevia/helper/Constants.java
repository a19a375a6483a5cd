/*
 * Intent extra keys passed between the activities, the site addresses, the gender codes sent under
 * EXTRA_GENDER, and the asset folders HandlerSongs reads: demo for every song, male or female for
 * exercises.
 */
package com.rallevia.helper;

public abstract class Constants {
	public static final String EXTRA_SONG_POSITION = "com.rallevia.extras.song.position";
	public static final String EXTRA_SONG_TYPE = "com.rallevia.extras.song.type";
	public static final String EXTRA_GENDER = "com.rallevia.extras.gender";
	public static final String EXTRA_PLAY_ALL = "com.rallevia.extras.play.all";
	public static final String HOMEPAGE = "http://www.warmup-coach.example";
	public static final String HOMEPAGE_AD = "http://www.warmup-coach.example/program";
	/**
	 * Ten seconds.
	 */
	public static final int SEEK_MILLIS = 10000;
	public static final int FEMALE = 2;
	public static final int MALE = 1;
	public static final String MALE_ASSETS_FOLDER = "male";
	public static final String FEMALE_ASSETS_FOLDER = "female";
	public static final String DEMO_ASSETS_FOLDER = "demo";
}
