package com.zalvito.fenrevo.activity;

/**
 * Package-private enum of four constants, with no fields or behaviour.
 */
enum NotificationType {
	A11yNotificationTheirTurn,
	A11yNotificationSendInvite,
	A11yNotificationSendReject,
	A11yNotificationSendNudge
}
