/*
 * Playlist item holding an id, a name, cover and media URLs, a tag id and track-length metadata.
 * Equality and hashing use the id only, which lets AudioPlayer.setMusicList find the current track
 * again in a freshly loaded list through indexOf.
 */
package com.dormenix.kgparent.audio;

import android.text.TextUtils;

/**
 * 音频（AudioWrap 列表项）
 */
public class Music {

    private String id;
    private String name;
    private String coverUrl;
    /**
     * Also the key AudioPlayer uses to look up a locally cached file before it falls back to
     * streaming.
     */
    private String mediaUrl;
    /**
     * 所属标签，列表页设置
     */
    private String tagId;
    /**
     * Set on every new instance, so getAudioMetadata().getTrackLength() returns 0 instead of
     * failing until real metadata is set.
     */
    private AudioMetadata audioMetadata = new AudioMetadata();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public String getTagId() {
        return tagId;
    }

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

    public AudioMetadata getAudioMetadata() {
        return audioMetadata;
    }

    public void setAudioMetadata(AudioMetadata audioMetadata) {
        this.audioMetadata = audioMetadata;
    }

    /**
     * 同一个id即同一首（列表刷新后仍能找到正在播放的那首）
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Music)) {
            return false;
        }
        // Titles and URLs are ignored, and two items whose ids are both null compare equal,
        // because TextUtils.equals treats two nulls as equal.
        return TextUtils.equals(id, ((Music) o).id);
    }

    @Override
    public int hashCode() {
        // Consistent with equals: equal ids give equal hash codes, and every item with a null id
        // hashes to 0.
        return id == null ? 0 : id.hashCode();
    }

    public static class AudioMetadata {
        /**
         * 时长（毫秒）
         */
        private long trackLength;

        public long getTrackLength() {
            return trackLength;
        }

        public void setTrackLength(long trackLength) {
            this.trackLength = trackLength;
        }
    }
}
