package sdk.core;

import android.content.Intent;

/**
 * An object used to pass additional params to init().
 */
public class SdkOptions {

	/**
	 * The application key. It is validated when the SDK is initialised.
	 */
	public String appKey;

	/**
	 * If not set, it defaults to true.
	 */
	public boolean autoPrompt = true;

	/**
	 * -1 marks this as unset, as with the other resource IDs below. SdkImpl reads appIconResId for
	 * the notification small icon.
	 */
	public int smallIconResId = -1;

	/**
	 * Used as the notification small icon.
	 *
	 * If not set, this will default to the application icon.
	 */
	public int appIconResId = -1;

	/**
	 * Accent colour for notifications. Ignored while it is -1.
	 */
	public int accentColor = -1;

	/**
	 * The activity for notifications. This cannot be null; init() throws otherwise.
	 */
	public Class<?> notificationActivity;

	/**
	 * When set, deep links are enabled and this URL is stored as the default.
	 */
	public String deepLinkUrl;

	/**
	 * A custom notification title.
	 */
	public String notificationTitle;

	/**
	 * A custom notification body.
	 */
	public String notificationBody;

	/**
	 * A custom notification channel ID. If set to null, the SDK will create its own channel.
	 */
	public String notificationChannelId;

	/**
	 * An intent to hand to the SDK when it is initialised. May be null.
	 */
	public Intent notificationIntent;

}
