/*
 * Configures ACRA when the framework starts, using a Bundle produced by one of the build
 * overloads. onFrameworkCreated does nothing when parameters are null. Otherwise it initializes
 * ACRA in silent mode to post JSON reports to the bundled url, then installs an AcraSender built
 * from the same bundle, so both read the same keys. The overloads without a url use a fixed
 * default, and those without the soft-crash flag set it to true.
 */
package mobi.ixtevan.framework.feature.errorreporting;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import mobi.ixtevan.framework.ActivityState;
import mobi.ixtevan.framework.Feature;
import mobi.ixtevan.framework.FooFramework;

import org.acra.ACRA;
import org.acra.ACRAConfiguration;
import org.acra.ACRAConfigurationException;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.sender.HttpSender;

public class FeatureErrorReporting implements Feature{

	/**
	 * These keys are shared by build and onFrameworkCreated, so a change to one must be matched in
	 * the other.
	 */
	private static final String PARAM_URL	= "url";
	private static final String PARAM_TITLE	= "titl";
	private static final String PARAM_MESSAGE = "msg";
	private static final String PARAM_ICON = "icn";
	private static final String PARAM_SOFT_CRASH = "soft_crash";



	public static Bundle build(int titleTranslation, int messageTranslation, int icon) {
		return build("https://reports.example/report/crash", titleTranslation, messageTranslation, icon);
	}

	public static Bundle build(int titleTranslation, int messageTranslation, int icon, boolean isSoftCrash) {
		return build("https://reports.example/report/crash", titleTranslation, messageTranslation, icon, isSoftCrash);
	}

	public static Bundle build(String url, int titleTranslation, int messageTranslation, int icon, boolean isSoftCrash) {
		Bundle bundle = new Bundle();
		bundle.putString(PARAM_URL, url);
		bundle.putInt(PARAM_TITLE, titleTranslation);
		bundle.putInt(PARAM_MESSAGE, messageTranslation);
		bundle.putInt(PARAM_ICON, icon);
		bundle.putBoolean(PARAM_SOFT_CRASH, isSoftCrash);
		return bundle;
	}

	public static Bundle build(String url, int titleTranslation, int messageTranslation, int icon ) {
		return build( url,  titleTranslation, messageTranslation, icon, true);
	}
	@Override
	public void onActivityCreated(ActivityState activityState, Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onFrameworkCreated(Bundle parameters, Application app, FooFramework framework) {
		if (parameters != null) {

			final ACRAConfiguration config = ACRA.getNewDefaultConfig(app);
			config.setFormUri(parameters.getString(PARAM_URL));
			// Only these fields are collected, which limits what AcraSender can read from each
			// report.
			config.setCustomReportContent(new ReportField[]{
					ReportField.ANDROID_VERSION,
					ReportField.APP_VERSION_CODE,
					ReportField.APP_VERSION_NAME,
					ReportField.FILE_PATH,
					ReportField.PACKAGE_NAME,
					ReportField.USER_IP,
					ReportField.REPORT_ID,
					ReportField.PHONE_MODEL,
					ReportField.CUSTOM_DATA
			});
			config.setSendReportsInDevMode(true);
			// The timeout is in milliseconds, so this is one second.
			config.setConnectionTimeout(1000);
			config.setReportType(HttpSender.Type.JSON);
			config.setHttpMethod(HttpSender.Method.POST);
			try {
				// A configuration exception here is only printed, and initialization continues.
				config.setMode(ReportingInteractionMode.SILENT);
			} catch (ACRAConfigurationException e) {
				e.printStackTrace();
			}
			ACRA.setConfig(config);
			ACRA.init(app, config);

			// A missing soft-crash key means true, and missing title, message or icon keys read as
			// 0. setReportSender makes AcraSender the sender for crash reports.
			AcraSender sender = new AcraSender(app,parameters.getBoolean(PARAM_SOFT_CRASH, true));
			sender.setUrl(parameters.containsKey(PARAM_URL) ? parameters.getString(PARAM_URL) : null);
			sender.setNotificationTitle(parameters.getInt(PARAM_TITLE));
			sender.setNotificationMessage(parameters.getInt(PARAM_MESSAGE));
			sender.setNotificationDrawable(parameters.getInt(PARAM_ICON));
			ACRA.getErrorReporter().setReportSender(sender);
		}
	}
}
