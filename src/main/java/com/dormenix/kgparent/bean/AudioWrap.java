/*
 * Response for one audio tag: its name, its cover URL, a size count and the Music items that make
 * up the list.
 */
package com.dormenix.kgparent.bean;

import com.dormenix.kgparent.audio.Music;
import java.util.List;

public class AudioWrap extends ResBaseInfo {

    private ResData resData;

    public ResData getResData() {
        return resData;
    }

    public void setResData(ResData resData) {
        this.resData = resData;
    }

    public static class ResData {

        private String tagName;
        private String tagCoverUrl;
        /**
         * Kept separately from audios, and nothing here keeps the two in step, so it may differ
         * from audios.size().
         */
        private int size;
        /**
         * These are the Music objects that AudioPlayer.setMusicList takes; their ids decide which
         * one counts as the current track after a reload.
         */
        private List<Music> audios;

        public String getTagName() {
            return tagName;
        }

        public void setTagName(String tagName) {
            this.tagName = tagName;
        }

        public String getTagCoverUrl() {
            return tagCoverUrl;
        }

        public void setTagCoverUrl(String tagCoverUrl) {
            this.tagCoverUrl = tagCoverUrl;
        }

        public int getSize() {
            return size;
        }

        public void setSize(int size) {
            this.size = size;
        }

        public List<Music> getAudios() {
            return audios;
        }

        public void setAudios(List<Music> audios) {
            this.audios = audios;
        }
    }
}
