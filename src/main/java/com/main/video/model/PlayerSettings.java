/*
 * Holds per-item player state: position index, playing, loading, looping, ready, duration and like
 * state. It also holds two nested records. VideoInfo carries the clip's paths, title, id, link,
 * creation time and like count. SourceInfo carries codec, format, quality and uploader fields.
 * Both are non-static inner classes created by this object's field initializers and reached
 * through its public fields.
 */
package com.main.video.model;

public class PlayerSettings {
    public SourceInfo sourceInfo = new SourceInfo();
    public VideoInfo videoInfo = new VideoInfo();
    /**
     * -1 means no position has been set.
     */
    private int index = -1;
    /**
     * Backs isPlaying and setPlaying; false until playback is marked started.
     */
    private boolean started = false;
    private boolean looping;
    private boolean ready;
    /**
     * Stored apart from VideoInfo.durationMs with no conversion; this class does not keep the two
     * in step.
     */
    private int duration;
    private boolean loading;
    /**
     * Starts at -1 (not read yet); 1 liked.
     */
    private int likeState = -1;

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return this.index;
    }

    public boolean isPlaying() {
        return started;
    }

    public void setPlaying(boolean playing) {
        this.started = playing;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public int getLikeState() {
        return likeState;
    }

    public void setLikeState(int likeState) {
        this.likeState = likeState;
    }

    public boolean isLooping() {
        return looping;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public boolean isReady() {
        return this.ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }


    /**
     * Its fields are package-private, so code in this package can read them directly as well as
     * through the getters.
     */
    public class VideoInfo {
        String path;
        String title;
        String name;
        String url;
        String thumbnail;
        long durationMs;
        String id;
        String link;
        long createdTime;
        /**
         * Defaults to "0" rather than null until setLikeCount is called.
         */
        String likeCount = "0";

        public VideoInfo() {
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public void setThumbnail(String thumbnail) {
            this.thumbnail = thumbnail;
        }

        /**
         * Returns milliseconds; the value is set only through setDuration, which takes seconds.
         */
        public long getDuration() {
            return durationMs;
        }

        /**
         * Converts seconds to milliseconds in long arithmetic, so 90 becomes 90000.
         */
        public void setDuration(long durationS) {
            this.durationMs = durationS * 1000;
        }


        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getUrl() {
            return url;
        }

        /**
         * Stores the argument as url unchanged, whatever form the path or address takes.
         */
        public void setUrl(String uriLocalPath) {
            this.url = uriLocalPath;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        /** the page of the video on the feed's site */
        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }

        /** ms since the epoch */
        public long getCreatedTime() {
            return createdTime;
        }

        public void setCreatedTime(long createdTime) {
            this.createdTime = createdTime;
        }

        public String getLikeCount() {
            return likeCount;
        }

        public void setLikeCount(String likeCount) {
            this.likeCount = likeCount;
        }

    }

    /**
     * Describes the stream and its uploader; every field starts null.
     */
    public class SourceInfo {
        String codec;
        String format;
        String language;
        String quality;
        String userId;
        String userName;
        String fullName;
        String profilePicture;

        public SourceInfo() {
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getFullName() {
            return fullName;
        }

        public void setFullName(String fullName) {
            this.fullName = fullName;
        }

        public String getProfilePicture() {
            return profilePicture;
        }

        public void setProfilePicture(String profilePicture) {
            this.profilePicture = profilePicture;
        }

        public String getCodec() {
            return codec;
        }

        public void setCodec(String codec) {
            this.codec = codec;
        }

        public String getFormat() {
            return format;
        }

        public void setFormat(String format) {
            this.format = format;
        }


        /**
         * Language has a setter only; other code in this package can read it only through the
         * field.
         */
        public void setLanguage(String language) {
            this.language = language;
        }

        public String getQuality() {
            return quality;
        }

        public void setQuality(String quality) {
            this.quality = quality;
        }
    }


}
