// Stand-in for the Facebook SDK's link to share: title, description, image and link, set through
// its Builder.
package com.facebook.share.model;

import android.net.Uri;

/**
 * Link content built by its Builder.
 */
public final class ShareLinkContent {
	private String contentTitle;
	private String contentDescription;
	private Uri imageUrl;
	private Uri contentUrl;

	public String getContentTitle() {
		return contentTitle;
	}

	public String getContentDescription() {
		return contentDescription;
	}

	public Uri getImageUrl() {
		return imageUrl;
	}

	public Uri getContentUrl() {
		return contentUrl;
	}

	public static class Builder {
		private final ShareLinkContent content = new ShareLinkContent();

		public Builder setContentTitle(String contentTitle) {
			content.contentTitle = contentTitle;
			return this;
		}

		public Builder setContentDescription(String contentDescription) {
			content.contentDescription = contentDescription;
			return this;
		}

		public Builder setImageUrl(Uri imageUrl) {
			content.imageUrl = imageUrl;
			return this;
		}

		public Builder setContentUrl(Uri contentUrl) {
			content.contentUrl = contentUrl;
			return this;
		}

		/**
		 * Returns the one instance that later setter calls keep changing, not a fresh copy as the
		 * Facebook SDK's build does.
		 */
		public ShareLinkContent build() {
			return content;
		}
	}
}
