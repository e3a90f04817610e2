package com.main.video.model;

/**
 * One video of the community feed (featured or recent): the video (videoInfo), its author
 * (sourceInfo), and its state in the list (position, loading, playing, like state; -1 until the
 * like record has been read).
 */
public class CommunityVideo {
	public VideoInfo videoInfo = new VideoInfo();
	public SourceInfo sourceInfo = new SourceInfo();

	private int position;
	private boolean loading;
	private boolean playing;
	private int likeState = -1;

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public boolean isLoading() {
		return loading;
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	public boolean isPlaying() {
		return playing;
	}

	public void setPlaying(boolean playing) {
		this.playing = playing;
	}

	public int getLikeState() {
		return likeState;
	}

	public void setLikeState(int likeState) {
		this.likeState = likeState;
	}

	/** The video: stream and thumbnail URLs, server id, page link, creation time, like count. */
	public static class VideoInfo {
		private String id;
		private String videoUrl;
		private String thumbnailUrl;
		private String link;
		private long createdTime;
		private String likeCount = "0";

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getVideoUrl() {
			return videoUrl;
		}

		public void setVideoUrl(String videoUrl) {
			this.videoUrl = videoUrl;
		}

		public String getThumbnailUrl() {
			return thumbnailUrl;
		}

		public void setThumbnailUrl(String thumbnailUrl) {
			this.thumbnailUrl = thumbnailUrl;
		}

		public String getLink() {
			return link;
		}

		public void setLink(String link) {
			this.link = link;
		}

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

	/** The author: user id, user name, full name and profile picture. */
	public static class SourceInfo {
		private String userId;
		private String userName;
		private String fullName;
		private String profilePicture;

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
	}
}
