/*
 * Holds a song's title, its sort index and the asset descriptors of its demo and optional
 * exercise; only a set exercise descriptor makes hasExercise true.
 */
package com.rallevia.model;

import android.content.res.AssetFileDescriptor;

public class Song implements Comparable<Song>{
	private String title;
	private AssetFileDescriptor fdDemo;
	private AssetFileDescriptor fdExercise = null;
	private int index = -1;
	
	public Song(String pTitle, int pIndex) {
		title = pTitle;
		index = pIndex;
	}
	
	public boolean hasExercise(){
		return fdExercise != null;
	}
	
	public String getTitle() {
		return title;
	}

	public AssetFileDescriptor getFileDescriptorDemo() {
		return fdDemo;
	}

	public void setFileDescriptorDemo(AssetFileDescriptor pFdDemo) {
		this.fdDemo = pFdDemo;
	}
	
	public AssetFileDescriptor getFileDescriptorExercise() {
		return fdExercise;
	}

	public void setFileDescriptorExercise(AssetFileDescriptor pFdExercise) {
		this.fdExercise = pFdExercise;
	}

	public int getIndex() {
		return index;
	}

	@Override
	public int compareTo(Song another) {
		// A song with index -1 sorts before others, and an indexed song sorts after a null or
		// unindexed one; two indexed songs compare numerically, so 2 comes before 10.
		return getIndex() != -1 ? (another != null && another.getIndex() != -1) ? Integer.valueOf(getIndex()).compareTo(another.getIndex()) : 1 : -1;
	}
}
