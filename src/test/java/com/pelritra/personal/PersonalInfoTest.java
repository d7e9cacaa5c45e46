/*
 * Tests the profile screen of a logged-in user. It covers the fields shown, changing the avatar
 * through the camera or gallery and the crop step, editing real name, gender and birth date in
 * PersonalInforModifyActivity, failed saves, and logging out. setUp logs in and opens the screen
 * through Centre, so every test starts on it. Robolectric only records activities started for a
 * result, so the results of the camera, gallery, crop and editor screens are passed back by hand
 * with receiveResult. userInfo() reads the USER_INFO preferences the app writes.
 */
package com.pelritra.personal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.pelritra.AppHost;
import com.pelritra.account.OwnUser;
import com.pelritra.activity.LoginActivity;
import com.pelritra.activity.PersonalInfoActivity;
import com.pelritra.activity.PersonalInforModifyActivity;
import com.pelritra.application.MyLoderApplication;
import com.pelritra.fragment.PersonalCenterFragment;
import com.pelritra.tea.R;

import stubserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class PersonalInfoTest {

	private JSONObject user;
	private PersonalInfoActivity info;

	@Before
	public void setUp() throws Exception {
		AppHost.start();
		user = OwnUser.logIn();
		info = new Centre().open(R.id.personalinfoentance, PersonalInfoActivity.class);
	}

	private String text(int id) {
		return ((TextView) info.findViewById(id)).getText().toString();
	}

	private static SharedPreferences userInfo() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("USER_INFO", 0);
	}

	@Test
	public void profileShowsTheUserAndACameraOrGalleryPhotoBecomesTheAvatar() throws Exception {
		assertEquals(user.getString("uname"), text(R.id.uname));
		assertEquals(user.getString("phone"), text(R.id.uphone));
		// These are the expected values for a fresh account made by OwnUser: gender shown as male,
		// this birth date, and no email bound.
		assertEquals("男", text(R.id.ugender));
		assertEquals("1990-1-1", text(R.id.ubirth));
		assertEquals("未绑定", text(R.id.uemail));

		// Clears the static flag first, so a true value seen later can only come from this upload.
		PersonalCenterFragment.isUpdated = false;
		info.findViewById(R.id.personalphotolayout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.camtext).performClick();
		IntentForResult camera = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The camera is asked to write to the file named in EXTRA_OUTPUT. The test writes a
		// 300x200 JPEG there itself so the crop step has a real file to work on.
		File shot = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		shot.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(shot)) {
			Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// A RESULT_OK from the camera makes the screen ask for a crop of that same file.
		shadowOf(info).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
		IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(Uri.fromFile(shot), crop.intent.getData());
		Bitmap cropped = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		// The crop result carries the bitmap in the "data" extra, and that bitmap is what gets
		// uploaded.
		shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

		// The upload counts as done once head_img is no longer empty in the preferences. It must
		// then match the url the server recorded for the user.
		AppHost.waitFor("the upload", () -> !userInfo().getString("head_img", "").isEmpty());
		assertEquals(user.getString("head_img"), userInfo().getString("head_img", null));
		assertTrue(PersonalCenterFragment.isUpdated);
		// The served image is compared byte for byte with the crop compressed as PNG at quality
		// 100, so the upload is expected to send exactly that encoding.
		ByteArrayOutputStream uploaded = new ByteArrayOutputStream();
		cropped.compress(Bitmap.CompressFormat.PNG, 100, uploaded);
		try (InputStream served = new URL(user.getString("head_img")).openStream()) {
			assertArrayEquals(uploaded.toByteArray(), served.readAllBytes());
		}

		info.findViewById(R.id.personalphotolayout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.albumtext).performClick();
		IntentForResult gallery = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		// On the gallery path, the crop is asked for on the picked content uri itself; no file is
		// written first.
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(info).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
		crop = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(picked, crop.intent.getData());

		// The refusal is queued only after the crop was requested, so only the upload meets it.
		// The earlier head_img must survive.
		ShopServer.start().failNext.put("user_info/actUploadHeadImg", 3);
		shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		AppHost.waitFor("the refusal told", () -> "测试失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(user.getString("head_img"), userInfo().getString("head_img", null));
	}

	/** Opens the row's editor, lets change() edit it, saves, and hands the result back. */
	private void edit(int row, java.util.function.Consumer<PersonalInforModifyActivity> change) throws Exception {
		info.findViewById(row).performClick();
		IntentForResult started = shadowOf(info).getNextStartedActivityForResult();
		PersonalInforModifyActivity modify = Robolectric.buildActivity(PersonalInforModifyActivity.class,
				started.intent).setup().get();
		change.accept(modify);
		modify.findViewById(R.id.savetext).performClick();
		AppHost.waitFor("saved", modify::isFinishing);
		// Passes the editor's own result code and intent back to the info screen, as the system
		// would when the editor finishes. That result is what refreshes the shown row.
		shadowOf(info).receiveResult(started.intent, shadowOf(modify).getResultCode(),
				shadowOf(modify).getResultIntent());
	}

	@Test
	public void realNameGenderAndBirthAreSaved() throws Exception {
		edit(R.id.realnamelayout, m -> ((EditText) m.findViewById(R.id.contentedit)).setText("王小茶"));
		edit(R.id.genderlayout, m -> m.findViewById(R.id.femaleradio).performClick());
		edit(R.id.birthlayout, m -> {
			m.findViewById(R.id.datetext).performClick();
			AlertDialog pick = ShadowAlertDialog.getLatestAlertDialog();
			((DatePicker) shadowOf(pick).getView()).updateDate(1988, 4, 6);
			pick.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Runs whatever the dialog click posted to the main looper, so the chosen date is on
			// the editor before it saves.
			shadowOf(Looper.getMainLooper()).idle();
		});

		assertEquals("王小茶", text(R.id.urealname));
		assertEquals("女", text(R.id.ugender));
		assertEquals("1988-5-6", text(R.id.ubirth));
		// The user JSON is expected to hold the saved values as well. Female is stored as sex "2",
		// and the same code lands in the preferences.
		assertEquals("王小茶", user.getString("realname"));
		assertEquals("2", user.getString("sex"));
		assertEquals("1988-5-6", user.getString("birth"));
		assertEquals("2", userInfo().getString("sex", null));
	}

	@Test
	public void aFailedSaveIsToldAndTheEditorStays() throws Exception {
		info.findViewById(R.id.realnamelayout).performClick();
		PersonalInforModifyActivity modify = Robolectric.buildActivity(PersonalInforModifyActivity.class,
				shadowOf(info).getNextStartedActivityForResult().intent).setup().get();
		// The failure is queued after the editor is built, so only its save meets it.
		ShopServer.start().failNext.put("user_info/updateUserinfo", 500);
		modify.findViewById(R.id.savetext).performClick();
		AppHost.waitFor("the failure told", () -> "无法连接到网络".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// A failed save leaves the editor open with its dialog closed.
		assertFalse(modify.isFinishing());
	}

	@Test
	public void logOutForgetsTheUser() throws Exception {
		info.findViewById(R.id.logoutbutton).performClick();
		// Logging out starts LoginActivity, finishes the info screen, clears loginstate and sets
		// the static uid to null.
		assertEquals(LoginActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
		assertTrue(info.isFinishing());
		assertFalse(userInfo().getBoolean("loginstate", false));
		assertNull(MyLoderApplication.uid);
	}
}
