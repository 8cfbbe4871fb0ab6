// Stand-in for the Facebook SDK's Graph API response: handed to a request's callback beside the
// JSON object; nothing reads it.
package com.facebook;

public class GraphResponse {
}
