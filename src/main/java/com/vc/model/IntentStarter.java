/*
 * Builds Android intents and starts activities for four jobs: emailing a crash report or logs with
 * optional attachments, sending an email invitation in HTML and text, and sharing plain text.
 * Crash reports and logs both go to a reports mailbox on the app's host and differ only in subject
 * and chooser message. Both pass attachment file names through a private helper that turns them
 * into content URIs before the public sendEmail assembles the intent. Invitations build a personal
 * link from the profile's email invitation settings and the user's login.
 */
package com.vc.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.vc.app.App;
import com.vc.data.SocialSettings;
import com.vc.data.contacts.MyProfile;
import com.vc.data.enums.SocialInviteType;
import com.vc.data.preference.CrashInfoPreferencesManager;
import com.vc.utils.PackageHelper;
import com.vc.utils.network.UrlBuilder;
import com.vc.utils.txt.AppName;
import com.vc.utils.txt.HrefBuilder;
import com.vc.videochat.R;

import java.util.ArrayList;
import java.util.List;

public class IntentStarter {

	private static final String EMAIL_PREFIX = "reports@";

	public static void sendCrashReport(Context context, List<String> images, String detailedInfo) {
		String email = EMAIL_PREFIX + App.getHost();
		CrashInfoPreferencesManager cpm = new CrashInfoPreferencesManager();
		// The version in the subject comes from the crash preferences manager, whereas sendLogs
		// uses the installed package version.
		final String subject = AppName.format(R.string.crash_report_mail_subj) + cpm.getCrashReportVersionName();
		final String message = context.getString(R.string.msg_send_crash_report);
		sendEmail(context, images, email, subject, message, detailedInfo);
	}

	public static void sendLogs(Context context, List<String> images, String detailedInfo) {
		String email = EMAIL_PREFIX + App.getHost();
		final String subject = AppName.format(R.string.logs_mail_subj) + PackageHelper.getVersionName(App.getAppContext(), true);
		final String message = context.getString(R.string.msg_send_logs);
		sendEmail(context, images, email, subject, message, detailedInfo);
	}

	private static void sendEmail(final Context context, final List<String> images, final String emailAddress, final String subject, final String message,
			final String detailedInfo) {
		// Sized to the image count, or zero when images is null, in which case the email is sent
		// without attachments.
		final ArrayList<Uri> al = new ArrayList<Uri>(images == null ? 0 : images.size());
		if (images != null) {
			for (final String str : images) {
				// Each entry is a file name, formatted into a content URI string resource together
				// with the package name.
				al.add(Uri.parse(context.getString(R.string.uri_content_cache, context.getPackageName(), str)));
			}
		}
		sendEmail(context, al, emailAddress, subject, message, detailedInfo);
	}

	public static void sendEmail(Context context, ArrayList<Uri> images, String emailAddress, String subject, String message, String detailedInfo) {
		try {
			Intent sendIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
			sendIntent.addCategory(Intent.CATEGORY_DEFAULT);
			sendIntent.setType("plain/text");
			sendIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { emailAddress });
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
			sendIntent.putExtra(Intent.EXTRA_TEXT, detailedInfo);
			// Attachments are added only when the list is non-empty.
			if (images != null && images.size() != 0) {
				Log.i("send email", "add attachment " + images.toString());
				sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, images);
			}
			sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

			// A null message skips the chooser, and the send intent is started directly.
			if (message != null) {
				sendIntent = Intent.createChooser(sendIntent, message);
			}
			// setFlags replaces all flags on whichever intent will be started, so the read-URI
			// grant is repeated here; when a chooser is used, the grant added above stays on the
			// wrapped send intent.
			sendIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			/* Starting an activity from a non-activity context needs a new task */
			if (!(context instanceof Activity)) {
				sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			// Any exception from building or starting the intent is caught and ignored, so the
			// call returns with nothing shown.
			context.startActivity(sendIntent);
		} catch (Exception ex) {

		}
	}

	private static String getEmailInviteUrl(final String login) {
		String emailInviteUrl = "";
		// Without an email invitation entry, the base URL stays empty and only the login is added
		// as a path segment.
		final SocialSettings.SocialInvitation si = MyProfile.getSocialSettings().getInvitationMap().get(SocialInviteType.EMAIL);
		if (si != null) {
			emailInviteUrl = si.profileUrl;
		}

		emailInviteUrl = UrlBuilder.addPathSegment(emailInviteUrl, login);
		return emailInviteUrl;
	}

	public static void emailInvite(final Activity activity, final String[] emails) {

		final String myLogin = MyProfile.getMyIdNoDomain();
		final String emailInviteUrl = getEmailInviteUrl(myLogin);

		// The HTML body gets the URL as a link and the text body gets the bare URL; all other
		// format arguments match.
		final String emailHeaderStringGrey = HrefBuilder.getHtmlHref(emailInviteUrl, emailInviteUrl);
		final String manual_link = activity.getString(R.string.app_name);
		final String service_name = activity.getString(R.string.app_name_online_service);

		final String subjectString = AppName.format(true, R.string.join_me_in_val1);
		final String htmlTitleString = activity.getString(R.string.html_hello_n_nlet_s_download_and_try_group_video_conferencing_and_collaboration_using_free_app_val1_b_val2_b_val3_b_val4_b_val5_b_val6,
				service_name, emailHeaderStringGrey, manual_link, myLogin, service_name, manual_link);
		
		final String textTitleString = activity.getString(R.string.txt_hello_n_nlet_s_download_and_try_group_video_conferencing_and_collaboration_using_free_app_val1_b_val2_b_val3_b_val4_b_val5_b_val6,
				service_name, emailInviteUrl, manual_link, myLogin, service_name, manual_link);

		// ACTION_SENDTO with a mailto: URI narrows the chooser to email apps.
		final Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
		emailIntent.setType("text/html");
		emailIntent.setData(Uri.parse("mailto:"));
		emailIntent.putExtra(Intent.EXTRA_EMAIL, emails);
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, subjectString);
		emailIntent.putExtra(Intent.EXTRA_HTML_TEXT, htmlTitleString);
		emailIntent.putExtra(Intent.EXTRA_TEXT, textTitleString);

		final Intent shareIntent = Intent.createChooser(emailIntent, activity.getResources().getString(R.string.send_email));
		activity.startActivity(shareIntent);
	}

	public static void sendText(Context context, String text) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.putExtra(Intent.EXTRA_TEXT, text);
		send.setType("text/plain");
		// Clear activities above the chooser and reset the task if needed
		Intent intent = Intent.createChooser(send, null);
		// These flags go on the chooser intent, not on the send intent it wraps.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		context.startActivity(intent);
	}

}
