// Stand-in for the Facebook SDK's Sharer: only its Result, what a successful share answers.
package com.facebook.share;

public interface Sharer {
	final class Result {
	}
}
