// Stand-in for the Facebook SDK's game request dialog: only named as a field's type; nothing
// shows it.
package com.facebook.share.widget;

public class GameRequestDialog {
}
