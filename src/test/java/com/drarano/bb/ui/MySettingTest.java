/*
 * Tests the profile settings screen, with the test itself acting as the host's gallery, camera,
 * crop app and media store. Media is a content provider registered before each test. It maps each
 * inserted URI to a temporary file through a static list, so the camera and crop output URIs the
 * screen creates can be written to. crop copies a picture into the crop output and checks the
 * upload. The first test then submits sex, birthday, area and QQ and reads them back after a new
 * login; the second uses the camera, an equal province and city, and a dropped session.
 */
package com.drarano.bb.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;

import com.drarano.bb.AppTestBase;
import com.drarano.bb.R;
import com.drarano.bb.constant.Constant;
import com.drarano.bb.response.UserInfoResponse;
import com.drarano.bb.util.SharedPreferencesUtil;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 16: profile settings; the host's gallery, camera and crop apps are played by the test. */
public class MySettingTest extends AppTestBase {

	/** The host's media store: each new picture is a file, its path in the DATA column. */
	public static class Media extends ContentProvider {
		static final List<File> files = new ArrayList<File>();

		static File file(Uri uri) {
			// The URI's id is used as an index into the list, so the first inserted URI maps to
			// element 0.
			return files.get((int) ContentUris.parseId(uri));
		}

		public boolean onCreate() {
			return true;
		}

		public Uri insert(Uri uri, ContentValues values) {
			// Each insert makes a new temp .png path, and its id is the list size minus one: the
			// first insert gets 0, the second 1.
			File file = new File(System.getProperty("java.io.tmpdir"), "media" + System.nanoTime() + ".png");
			file.deleteOnExit();
			files.add(file);
			return ContentUris.withAppendedId(uri, files.size() - 1);
		}

		public Cursor query(Uri uri, String[] columns, String s, String[] a, String o) {
			// Returns one row whose only value is the file's path, whatever selection is passed,
			// so only a single requested column such as DATA gets a value.
			MatrixCursor cursor = new MatrixCursor(columns);
			cursor.addRow(new Object[] { file(uri).getPath() });
			return cursor;
		}

		public String getType(Uri uri) {
			return null;
		}

		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String s, String[] a) {
			return 0;
		}
	}

	@Before
	public void mediaStore() {
		// Registers the provider under the authority "media" before each test so the screen's
		// inserts and queries reach it.
		Robolectric.setupContentProvider(Media.class, "media");
	}

	private MySettingActivity open(MainActivity main) throws Exception {
		// The row with id tv_message on the 我 tab opens the settings screen.
		myTab(main).findViewById(R.id.tv_message).performClick();
		return follow(MySettingActivity.class);
	}

	/** Picks the row showing the text in the area list. */
	private static void choose(Activity area, String text) {
		ListView list = (ListView) area.findViewById(R.id.area_list);
		for (int i = 0; i < list.getCount(); i++) {
			// Clicks the first list item equal to the text; if none matches, nothing is clicked.
			if (text.equals(list.getItemAtPosition(i))) {
				list.performItemClick(null, i, i);
				return;
			}
		}
	}

	private void area(MySettingActivity setting, String province, String city) {
		click(setting, R.id.addressLayout);
		SelectAreaActivity area = follow(SelectAreaActivity.class);
		// The province is picked first, then the city from the list that follows; the area screen
		// finishes after the city.
		choose(area, province);
		choose(area, city);
		assertTrue(area.isFinishing());
		// The finished area screen's result is handed back to the settings screen.
		returnResult(setting, area);
	}

	/** The crop app: writes the cropped picture where it is asked to and returns. */
	private Uri crop(MySettingActivity setting) throws Exception {
		Intent crop = nextStarted();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// A drawable from the project's resources serves as the cropped picture so its bytes can
		// be compared after the upload.
		Path cropped = Paths.get("src/main/res/drawable/home_banner1.png");
		// Writes into the file behind the crop's EXTRA_OUTPUT URI, looked up through Media.
		Files.copy(cropped, Media.file(out).toPath(), StandardCopyOption.REPLACE_EXISTING);
		shadowOf(setting).receiveResult(crop, Activity.RESULT_OK, new Intent());
		waitFor("the upload", () -> "上传成功！".equals(toast()));
		// The upload sets Constant.headImg to a URL under the server's upload/ path, and the bytes
		// served there must equal the copied file.
		assertTrue(Constant.headImg.startsWith(Constant.HTTPCLIENT_URL + "upload/"));
		assertArrayEquals(Files.readAllBytes(cropped), new URL(Constant.headImg).openStream().readAllBytes());
		final ImageView head = (ImageView) setting.findViewById(R.id.image_head);
		waitFor("the head image", () -> head.getDrawable() != null);
		// Returns the URI the crop was asked to work on, so callers can check it is the picked or
		// photographed picture.
		return crop.getData();
	}

	@Test
	public void theChangedProfileIsSubmittedStoredAndReturnedByTheServer() throws Exception {
		String phone = newPhone("138");
		register(phone, "abc123");
		MainActivity main = login(phone, "abc123");
		final MySettingActivity setting = open(main);
		assertEquals(phone, text(setting, R.id.phone));

		click(setting, R.id.sexLayout);
		Dialog sex = ShadowDialog.getLatestDialog();
		// Checking box 2 then box 1 and pressing ok leaves 男; opening the dialog again and closing
		// it after checking box 2 keeps 男.
		sex.findViewById(R.id.checkBox2).performClick();
		sex.findViewById(R.id.checkBox1).performClick();
		sex.findViewById(R.id.sex_ok).performClick();
		assertEquals("男", text(setting, R.id.sex));
		click(setting, R.id.sexLayout);
		Dialog closed = ShadowDialog.getLatestDialog();
		closed.findViewById(R.id.checkBox2).performClick();
		closed.findViewById(R.id.sex_close).performClick();
		assertEquals("男", text(setting, R.id.sex));

		click(setting, R.id.birthLayot);
		Dialog date = ShadowDialog.getLatestDialog();
		((DatePicker) date.findViewById(R.id.datePickerStart)).updateDate(1990, 0, 5);
		date.findViewById(R.id.button2).performClick();
		assertEquals("1990-1-5", text(setting, R.id.birthday));

		area(setting, "广东", "深圳");
		// Province and city are joined without a separator: 广东 and 深圳 give 广东深圳.
		assertEquals("广东深圳", text(setting, R.id.address));
		type(setting, R.id.qqnumber, "12345");

		click(setting, R.id.setHeadLayout);
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_xc).performClick();
		// A cancelled gallery pick starts no crop, so no next screen is started.
		shadowOf(setting).receiveResult(nextStarted(), Activity.RESULT_CANCELED, null);
		assertNull(nextStarted());
		click(setting, R.id.setHeadLayout);
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_xc).performClick();
		Intent gallery = nextStarted();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		Uri picked = Uri.fromFile(new File("src/main/res/drawable/home_banner2.png"));
		shadowOf(setting).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		// The crop is started on the URI the gallery returned.
		assertEquals(picked, crop(setting));
		// The uploaded head URL is kept so that after a new login the value restored from the
		// server can be compared with it.
		String head = Constant.headImg;

		click(setting, R.id.setting_ok);
		waitFor("the submission", setting::isFinishing);
		UserInfoResponse stored = new Gson().fromJson(
				SharedPreferencesUtil.getInstance(app).getSharedString("SHAREDPREFERENCES_USER_INFO"), UserInfoResponse.class);
		// The stored sex is 1 for 男 and the other fields are stored as shown.
		assertEquals("1|1990-1-5|广东深圳|12345", stored.getSex() + "|" + stored.getBirthDay() + "|" + stored.getAddress()
				+ "|" + stored.getQq());

		logout(main);
		// Clearing headImg before logging in again shows that the reopened settings fill it from
		// the server.
		Constant.headImg = null;
		MySettingActivity again = open(login(phone, "abc123"));
		assertEquals(head, Constant.headImg);
		assertEquals("男", text(again, R.id.sex));
		assertEquals("1990-1-5", text(again, R.id.birthday));
		assertEquals("广东深圳", text(again, R.id.address));
		assertEquals("12345", text(again, R.id.qqnumber));
	}

	@Test
	public void cameraPictureEqualProvinceAndCityAndAnEndedSession() throws Exception {
		String phone = newPhone("189");
		register(phone, "abc123");
		final MySettingActivity setting = open(login(phone, "abc123"));
		// A second MySettingActivity is built and recreated on its own; the rest of the test keeps
		// using setting.
		Robolectric.buildActivity(MySettingActivity.class).setup().recreate();
		area(setting, "北京", "北京");
		// With province and city both 北京, only one 北京 is shown.
		assertEquals("北京", text(setting, R.id.address));

		click(setting, R.id.setHeadLayout);
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_pz).performClick();
		Intent camera = nextStarted();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The photo is written into the file behind the camera's EXTRA_OUTPUT URI, and the camera
		// returns no data intent.
		Files.copy(Paths.get("src/main/res/drawable/home_banner3.png"), Media.file(photo).toPath());
		shadowOf(setting).receiveResult(camera, Activity.RESULT_OK, null);
		// The crop works on the same URI the camera wrote to.
		assertEquals(photo, crop(setting));

		// Sessions are dropped before submitting, so the submission has to log in again and still
		// finish the screen.
		server.forgetSessions();
		click(setting, R.id.setting_ok);
		waitFor("the submission after logging in again", setting::isFinishing);
		assertEquals("北京", new Gson().fromJson(SharedPreferencesUtil.getInstance(app)
				.getSharedString("SHAREDPREFERENCES_USER_INFO"), UserInfoResponse.class).getAddress());
	}
}
