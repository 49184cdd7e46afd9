/*
 * Mutable holder for one playback snapshot sent to the screen. All seven fields are plain ints
 * with no range checks, so whoever fills the entry must keep time within totalTime and the
 * percentages between 0 and 100.
 */
package com.jalnotia.englishreading.entry;

/**
 * Playback state sent to the screen: times in seconds, progress and downloaded part in percent.
 */
public class AudioUpdateEntry {
    /**
     * Int fields start at 0, so a fresh entry reads as time 0 of a total of 0 until it is set.
     */
    private int totalTime;
    private int time;
    private int progress;
    private int second_progress;
    private int time_ms;
    private int read;
    private int totalRead;

    public int getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getSecond_progress() {
        return second_progress;
    }

    public void setSecond_progress(int second_progress) {
        this.second_progress = second_progress;
    }

    public void setTime_ms(int time_ms) {
        this.time_ms = time_ms;
    }

    public void setRead(int read) {
        this.read = read;
    }

    public void setTotalRead(int totalRead) {
        this.totalRead = totalRead;
    }
}
