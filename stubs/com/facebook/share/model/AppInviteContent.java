// Stand-in for the Facebook SDK's app invite: the app link and its preview image, set through its
// Builder.
package com.facebook.share.model;

public final class AppInviteContent {
	private String applinkUrl;
	private String previewImageUrl;

	public String getApplinkUrl() {
		return applinkUrl;
	}

	public String getPreviewImageUrl() {
		return previewImageUrl;
	}

	public static class Builder {
		private final AppInviteContent content = new AppInviteContent();

		public Builder setApplinkUrl(String applinkUrl) {
			content.applinkUrl = applinkUrl;
			return this;
		}

		public Builder setPreviewImageUrl(String previewImageUrl) {
			content.previewImageUrl = previewImageUrl;
			return this;
		}

		public AppInviteContent build() {
			return content;
		}
	}
}
