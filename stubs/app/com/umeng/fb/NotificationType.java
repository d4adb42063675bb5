// Stand-in for the Umeng feedback SDK (no registry serves it): how new replies would be announced.
package com.umeng.fb;

public enum NotificationType
{
	AlertDialog
}
