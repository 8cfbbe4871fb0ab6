// Stand-in for Toast analytics' campaign error (an analytics service, not rebuilt here): only the
// type that GameAnalytics.CampaignListener names; nothing raises it.
package com.toast.android.analytics.exception;

public class CampaignException extends Exception {
}
