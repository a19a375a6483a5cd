/*
 * Keeps one static song list shared across the app and rebuilds it from assets. loadSongs closes
 * the descriptors of the previous list and clears it. It then makes a Song for each file in the
 * demo folder, opening that file as the demo and the same name without its index in the given
 * folder as the exercise. A missing file stops opening for that song, so a song with no exercise
 * file has hasExercise false.
 */
package com.rallevia.handler;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.util.Log;

import com.rallevia.helper.Constants;
import com.rallevia.model.Song;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class HandlerSongs {
	private static final String TAG = "HandlerSongs";
	public static List<Song> songs = new ArrayList<Song>();
	
	public static void loadSongs(Context context, String folder) throws IOException {
		Log.d(TAG, "Loading songs from folder: " + folder);
		for (Song old : songs) {
			if (old.getFileDescriptorDemo() != null) {
				old.getFileDescriptorDemo().close();
			}
			// Demo is null-checked because its open may have failed, while hasExercise already
			// checks the exercise descriptor.
			if (old.hasExercise()) {
				old.getFileDescriptorExercise().close();
			}
		}
		songs.clear();
		AssetManager manager = context.getAssets();
		String demoFolder = Constants.DEMO_ASSETS_FOLDER;
		String[] files = manager.list(demoFolder);
		
		for (String file : files) {
			// For "3-Scales.mp3": index 3, fileWithoutIndex "Scales.mp3", title "Scales". A name
			// without "-" makes getIndex throw, and that exception leaves loadSongs.
			String fileWithoutIndex = HandlerSongs.removeIndex(file);
			String title = HandlerSongs.getFileName(fileWithoutIndex);
			Song song = new Song(title, HandlerSongs.getIndex(file));
			songs.add(song);
			
			try {
				/*
				 * Load demo song
				 */
				AssetFileDescriptor fd = manager.openFd(demoFolder + "/" + file);
				song.setFileDescriptorDemo(fd);
				
				/*
				 * Load exercise
				 */
				fd = manager.openFd(folder + "/" + fileWithoutIndex);
				song.setFileDescriptorExercise(fd);
			} catch (FileNotFoundException e) {
				/*
				 * File non-existent, just leave.
				 */
			} catch (IOException e) {
				Log.e(TAG, "Assets error: " + file + " " + Log.getStackTraceString(e));
			}
		}
		
		Log.d(TAG, "Loaded " + songs.size() + " songs");
	}
	
	private static int getIndex(String file) throws IndexOutOfBoundsException, NumberFormatException {
		return Integer.parseInt(file.substring(0, file.indexOf("-")));
	}
	
	private static String removeIndex(String file) throws IndexOutOfBoundsException {
		return file.substring(file.indexOf("-") + 1, file.length());
	}
	
	private static String getFileName(String file) throws IndexOutOfBoundsException {
		return file.substring(0, file.lastIndexOf("."));
	}
	
	public static List<Song> getSongs() {
		return songs;
	}
}
